package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully

/**
 * Writes [length] bytes of [bs] starting at [offset] to this channel.
 */
internal suspend fun ByteWriteChannel.writeOutputStreamBytes(bs: ByteArray, offset: Int, length: Int) {
    // The third argument is an end index: offset 2, length 3 writes bs[2..4].
    writeFully(bs, offset, offset + length)
}
