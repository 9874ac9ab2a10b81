package io.ktor.utils.io.jvm.javaio

import io.ktor.utils.io.ByteReadChannel

/**
 * Suspends until content is available for reading from this channel,
 * returning the result of [ByteReadChannel.awaitContent].
 */
internal suspend fun ByteReadChannel.awaitContentForInputStream(): Boolean =
    awaitContent()
