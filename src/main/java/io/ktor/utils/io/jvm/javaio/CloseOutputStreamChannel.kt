package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteWriteChannel

/**
 * Flushes and closes the underlying [ByteWriteChannel].
 *
 */
internal suspend fun ByteWriteChannel.closeOutputStreamChannel() {
    // Flush first so bytes still buffered reach the reader before the channel closes.
    flushAndClose()
}
