/*
 * On Android 12 and later, ORs FLAG_IMMUTABLE, or FLAG_MUTABLE when asked, into the given flags;
 * on older versions the flags come back unchanged.
 */
package io.torverel.commons.android

import android.app.PendingIntent
import android.os.Build
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MM_PendingIntentHelper {
    @JvmOverloads
    @JvmStatic
    fun appendMutabilityFlag(
        flags: Int,
        mutable: Boolean = false,
    ): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mutable) {
                flags or PendingIntent.FLAG_MUTABLE
            } else {
                flags or PendingIntent.FLAG_IMMUTABLE
            }
        } else {
            flags
        }
    }
}
