package io.torverel.commons.android.logs

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import java.io.PrintWriter
import java.io.StringWriter

object MM_LogsHelper {

    /**
     * Logged at level "i", and only while logs are enabled; otherwise the message is dropped.
     */
    @JvmStatic
    fun addLogMessage(context: Context, tag: String, message: String) {
        if (LogPreferences.isLogsEnabled(context)) {
            LogsHandler.getInstance(context).addLogMessage(tag, LogsHandler.LEVEL_INFO, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun addErrorLogMessage(context: Context, tag: String, message: String = "Non-fatal crash", throwable: Throwable? = null) {
        if (LogPreferences.isLogsEnabled(context)) {
            // The stack trace goes after the message and ": ", so a null throwable leaves the
            // message unchanged.
            var errorMessage = message
            if (throwable != null) {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                errorMessage += ": $sw"
            }
            LogsHandler.getInstance(context).addLogMessage(tag, LogsHandler.LEVEL_ERROR, errorMessage)
        }
    }

    /**
     * Saves the logs. Does nothing if logs are disabled.
     */
    @JvmStatic
    fun saveLogs(context: Context) {
        if (LogPreferences.isLogsEnabled(context)) {
            LogsHandler.getInstance(context).saveLogs()
        }
    }

    /**
     * Clears the saved logs. Does nothing if logs are disabled.
     */
    @JvmStatic
    fun clearLogs(context: Context) {
        if (LogPreferences.isLogsEnabled(context)) {
            LogsHandler.getInstance(context).clearLogs()
        }
    }

    /**
     * Stores whether logs are enabled. When [enabled] is true, your [Thread.setDefaultUncaughtExceptionHandler]
     * will be replaced by [MM_CrashHandler] and a [LogsBroadcastReceiver] will be registered to listen to log share requests.
     */
    @JvmStatic
    @JvmOverloads
    fun setupCrashLogs(
        context: Context,
        enabled: Boolean,
        currentHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    ) {
        LogPreferences.setLogsEnabled(context, enabled)
        // Disabling only stores the flag. Each call with true wraps the current default handler
        // again and registers one more receiver.
        if (enabled) {
            // The default currentHandler is read when the call starts, before this replacement, so
            // it holds the previous handler.
            Thread.setDefaultUncaughtExceptionHandler(
                MM_CrashHandler(
                    context,
                    currentHandler,
                )
            )
            // This runs after setLogsEnabled because saveLogs does nothing unless logs are
            // enabled.
            saveLogs(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Solving an Android 13+ compatibility issue
                // From Android 13, receivers registered at runtime must declare whether they are
                // exported. Not exported, only this app can deliver the SEND broadcast.
                context.registerReceiver(LogsBroadcastReceiver(), IntentFilter("com.torverel.ivorysdk.SEND"), Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(LogsBroadcastReceiver(), IntentFilter("com.torverel.ivorysdk.SEND"))
            }
        }
    }
}
