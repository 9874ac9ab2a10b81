package io.torverel.commons.android.logs

import android.content.Context
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Writes an uncaught exception with its stack trace to the crash logs, then hands it on to the
 * handler that was installed before, so the usual crash handling and process exit still happen.
 * The logs are written on their own worker thread, so the crashing thread waits a short while for
 * the write to finish before the process goes down.
 */
class MM_CrashHandler(
    context: Context,
    private val previousHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    // The application context, so the handler does not keep an Activity alive.
    private val context: Context = context.applicationContext ?: context

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            MM_LogsHelper.addErrorLogMessage(context, TAG, "Fatal crash in thread ${thread.name}", throwable)
            MM_LogsHelper.saveLogs(context)
            waitForLogsSaved()
        } catch (e: Throwable) {
            // Logging must never keep the crash from reaching the previous handler.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable)
        } else {
            // What the runtime does when no default handler is set.
            System.err.print("Exception in thread \"${thread.name}\" ")
            throwable.printStackTrace()
        }
    }

    /**
     * The logs worker handles its messages in order, so once a message posted after saveLogs has
     * run, the crash is in the file. A crash on the worker thread itself cannot wait for it.
     */
    private fun waitForLogsSaved() {
        if (!LogPreferences.isLogsEnabled(context)) {
            return
        }
        val logsHandler = LogsHandler.getInstance(context)
        if (logsHandler.looper == Looper.myLooper()) {
            return
        }
        val saved = CountDownLatch(1)
        logsHandler.post { saved.countDown() }
        saved.await(SAVE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
    }

    companion object {
        private const val TAG = "MM_CrashHandler"
        private const val SAVE_TIMEOUT_MS = 2000L
    }
}
