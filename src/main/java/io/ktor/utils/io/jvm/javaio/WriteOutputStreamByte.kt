/*
 * Writes an Int's low eight bits to the channel as one byte.
 */
package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeByte

internal suspend fun ByteWriteChannel.writeOutputStreamByte(value: Int) {
    writeByte(value.toByte())
}
