/*
 * Reads a raw resource fully as text, closing the stream and reader, and returns null after
 * passing any thrown exception to kb.b.
 */
package com.chartboost.sdk.impl

import android.content.res.Resources

class zf (private val resources: Resources){
    fun a(resId: Int): String? {
        return try {
            resources.openRawResource(resId).use { inputStream ->
                inputStream.bufferedReader().use { reader ->
                    reader.readText()
                }
            }
        } catch (e: Exception) {
            kb.b("Raw resource file exception", e)
            null
        }
    }
}
