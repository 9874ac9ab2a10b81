/*
 * Buffers log lines in memory and appends them to a text file in internal storage, doing the work
 * in order on one lowest-priority background thread. Callers post messages: add puts a timestamped
 * item in the batch, save writes the batch out and empties it, clear deletes the file. One looper
 * handles them in order, so a save sees every add posted before it. Writing, clearing and the
 * public copy share fileLock, so a copy made on the caller's thread never interleaves with a
 * write.
 */
package io.torverel.commons.android.logs

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogsHandler(private val context: Context) :
        Handler(initLooper()) {

    private var logsBatch: MutableList<LogItem> = mutableListOf()
    private val fileLock = Any()
    /**
     * Markers for blank-line separators; 0 means nothing has been written since this instance was
     * created.
     */
    private var previousLogTime5Sec = 0L
    private var previousLogTime5Min = 0L
    private var versionName: String? = null
    private var appWith10MBAttachmentLimitInstalled = false
    private var deviceWithLowRAM = false

    init {
        versionName = appVersionName(context)
        appWith10MBAttachmentLimitInstalled = appClientWith10MBAttachmentLimitInstalled()
        deviceWithLowRAM = deviceWithLowRam()
    }

    private fun appClientWith10MBAttachmentLimitInstalled(): Boolean {
        // True when either of the two mail client packages is found; a failed lookup leaves that
        // flag at 0.
        val pm = context.packageManager ?: return false
        var outlookInstalled = 0
        var zohoMailInstalled = 0

        // Outlook
        try {
            pm.getPackageInfo("com.microsoft.office.outlook", PackageManager.GET_ACTIVITIES)
            outlookInstalled = 1
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }

        // Zoho Mail
        try {
            pm.getPackageInfo("com.zoho.mail", PackageManager.GET_ACTIVITIES)
            zohoMailInstalled = 1
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }

        return outlookInstalled != 0 || zohoMailInstalled != 0
    }

    private fun appVersionName(context: Context): String? {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName
        } catch (e: Exception) {
        }
        return null
    }

    private fun clearLogsFile() {
        synchronized(fileLock) {
            try {
                val logsFile: File = getInternalLogsFile()
                logsFile.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun deviceWithLowRam(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(mi)
        // Total bytes divided by 2^30 gives GiB; a 1.5 GiB device falls under the 2 GiB threshold
        // and counts as low RAM.
        val totalGiB = mi.totalMem.toFloat() / 0x40000000L
        val lowRAMThreshold = 2f
        return totalGiB < lowRAMThreshold
    }

    private fun getInternalLogsFile(): File {
        return File(context.filesDir, LOGS_FILE)
    }

    private fun saveLogsIntoFile() {
        synchronized(fileLock) {
            if (logsBatch.isNotEmpty()) {
                try {
                    val logsFile = getInternalLogsFile()

                    // check the max file size
                    val maxSize =
                            if (appWith10MBAttachmentLimitInstalled || deviceWithLowRAM) 9500000 else 18000000

                    // trim the file once it grows past maxSize
                    if (logsFile.length() > maxSize) {
                        // About one megabyte goes per save, so an oversized file shrinks
                        // gradually: 18,000,500 bytes drop to about 17,001,000 before the batch is
                        // appended.
                        FileUtils.delete1MB(logsFile)
                    }

                    val logsWriter = BufferedWriter(FileWriter(logsFile, true))
                    // The first save of this instance writes two blank lines to set this session
                    // apart and seeds both markers with the first item's time.
                    if (previousLogTime5Sec == 0L) {
                        previousLogTime5Sec = logsBatch[0].createdAt
                        previousLogTime5Min = previousLogTime5Sec
                        logsWriter.newLine()
                        logsWriter.newLine()
                    }
                    for (logItem in logsBatch) {
                        val logTime = logItem.createdAt
                        // A gap of over 5 seconds adds one blank line, over 5 minutes three more;
                        // items at 0s, 3s and 9s put a blank line before the third and move the
                        // marker to 9s.
                        if (logTime - previousLogTime5Sec > 5000) {
                            previousLogTime5Sec = logTime
                            logsWriter.newLine()
                        }

                        if (logTime - previousLogTime5Min > 5 * 60 * 1000) {
                            previousLogTime5Min = logTime
                            logsWriter.newLine() // add 3 lines
                            logsWriter.newLine()
                            logsWriter.newLine()
                        }
                        logsWriter.write(logItem.toString())
                    }
                    logsWriter.close()
                    // The batch is cleared only after a successful write; on an exception the
                    // items stay for the next save.
                    logsBatch.clear()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun addLogMessage(tag: String, level: String, messageText: String) {
        val message = obtainMessage()
        message.what = WHAT_ADD_LOG
        // The time is taken on the calling thread, and the tag gets the version name appended,
        // null if that lookup failed.
        message.obj = LogItem(System.currentTimeMillis(), "$tag $versionName", messageText, level)
        sendMessage(message)
    }

    /**
     * Only the file is deleted; the pending batch and the markers are kept, so the next save adds
     * no leading blank lines.
     */
    fun clearLogs() {
        val message = Message()
        message.what = WHAT_CLEAR_LOGS
        sendMessage(message)
    }

    /**
     * Runs on the caller's thread and copies only saved content, not the pending batch; the
     * external file is returned even when copying failed.
     */
    fun getPublicLogsFile(): File? {
        synchronized(fileLock) {
            val logsFile = getInternalLogsFile()
            val publicLogsFile = File(context.getExternalFilesDir(null), LOGS_FILE)
            try {
                FileUtils.copy(logsFile, publicLogsFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return publicLogsFile
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            WHAT_SAVE_LOGS -> saveLogsIntoFile()
            WHAT_ADD_LOG -> logsBatch.add(msg.obj as LogItem)
            WHAT_CLEAR_LOGS -> clearLogsFile()
            else -> return
        }
    }

    fun saveLogs() {
        val message = Message()
        message.what = WHAT_SAVE_LOGS
        sendMessage(message)
    }

    data class LogItem(
            var createdAt: Long,
            var tag: String,
            var message: String,
            var level: String
    ) {

        companion object {
            // MM-DD HH:MM:SS
            val DATE_FORMAT =
                    SimpleDateFormat("MM-dd HH:mm:ss", Locale.US)
        }

        /**
         * One line of date, time, level/tag and message, ending in a newline so entries in the
         * file stay on separate lines.
         */
        override fun toString(): String {
            return "${DATE_FORMAT.format(Date(createdAt))} $level/$tag: $message\n"
        }
    }

    companion object {

        const val LEVEL_ERROR = "ERROR"
        const val LEVEL_INFO = "i"

        private const val TAG = "LogsHandler"
        private const val LOGS_FILE = "CrashLogs.txt"
        private const val WHAT_SAVE_LOGS = 1
        private const val WHAT_ADD_LOG = 2
        private const val WHAT_CLEAR_LOGS = 3

        @SuppressLint("StaticFieldLeak") // we use applicationContext
        private var instance: LogsHandler? = null

        /**
         * Synchronized so concurrent first calls create just one handler and one worker thread.
         */
        @Synchronized fun getInstance(context: Context): LogsHandler {
            if (instance == null) {
                instance =
                        LogsHandler(context.applicationContext)
            }
            return instance!!
        }

        fun initLooper() : Looper {
            val handlerThread = HandlerThread("LogsWorkerThread", Process.THREAD_PRIORITY_LOWEST)
            handlerThread.start()
            return handlerThread.looper
        }
    }

}
