/*
 * Keeps one boolean, whether logging is enabled, in a private shared preferences file; it reads
 * false until set, and apply saves changes asynchronously.
 */
package io.torverel.commons.android.logs

import android.content.Context
import android.content.SharedPreferences

object LogPreferences {

    private const val PREFS_FILE = "logs"
    private const val LOGS_ENABLED = "enabled"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    }

    fun isLogsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(LOGS_ENABLED, false)
    }

    fun setLogsEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(LOGS_ENABLED, enabled).apply()
    }
}
