package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteWriteChannel

/**
 * Flushes all pending data to the underlying [ByteWriteChannel].
 *
 */
internal suspend fun ByteWriteChannel.flushOutputStreamChannel() {
    // Backs OutputStream.flush: buffered bytes are pushed toward the reader here.
    flush()
}
