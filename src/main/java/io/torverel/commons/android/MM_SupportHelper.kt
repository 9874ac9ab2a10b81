/*
 * Builds and launches a support e-mail. contactSupport does its work on one background thread: it
 * decides the recipient and subject from the priority status, builds a metadata text from package
 * and device details, writes a longer copy of that text to a file, optionally saves logs, and
 * collects every attachment as a content URI. The finished intent is posted to the main looper,
 * where a chooser is started. getSupportMessageMetadata supplies the text shared by the message
 * body and the attached file.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.core.content.FileProvider

import io.torverel.commons.android.logs.LogPreferences
import io.torverel.commons.android.logs.LogsHandler
import io.torverel.commons.android.logs.MM_LogsHelper

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.Executors

object MM_SupportHelper {

    /**
     * Becomes the recipient only when the caller gives no usable override and the bundle metadata
     * shows a logged-in user with an active subscription.
     */
    private const val PRIORITY_SUPPORT_EMAIL_APP_BUNDLES = "prioritysupport@helpdesk.example"

    @JvmStatic
    @JvmOverloads
    fun contactSupport(
        context: Context,
        email: String,
        metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata? = null,
        forcePrioritySupport: Boolean = false,
        overridePrioritySupportEmail: String? = null,
        additionalMetadata: String? = null,
        attachmentFilesList: List<Uri>? = null,
        openingMessage: String? = "Reason for contacting support:",
        attachCrashLogs: Boolean = true,
    ) {
        // Reassigned inside the worker lambda, so the final recipient is settled on the background
        // thread before the intent is built.
        var supportEmail = email
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // A null appBundlesMetadata counts as not priority. forcePrioritySupport can raise the
            // priority status but never selects the built-in priority address.
            val isActualPrioritySupport = appBundlesMetadata?.let {
                it.isLoggedIn && it.hasActiveSubscription
            } ?: false
            val isPrioritySupport = isActualPrioritySupport || forcePrioritySupport
            var overridePrioritySupportEmailFinal = overridePrioritySupportEmail
            // A blank override is treated like no override. For example, forced priority with no
            // override and no subscription leaves this null, so the mail goes to the plain email
            // argument under a Priority subject.
            if (overridePrioritySupportEmailFinal.isNullOrBlank()) {
                overridePrioritySupportEmailFinal = if (isActualPrioritySupport) {
                    PRIORITY_SUPPORT_EMAIL_APP_BUNDLES
                } else {
                    null
                }
            }
            if (isPrioritySupport && !overridePrioritySupportEmailFinal.isNullOrBlank()) {
                supportEmail = overridePrioritySupportEmailFinal
            }
            val metadataString = getSupportMessageMetadata(context, metadata, appBundlesMetadata, isPrioritySupport)
            val supportMessage = getSupportMessage(openingMessage, metadataString)
            val supportSubject = if (isPrioritySupport) {
                "${metadata.appName} Priority Support Android"
            } else {
                "${metadata.appName} Support Android"
            }
            val attachmentFiles = ArrayList<Uri>()
            // When writing fails this is null, and the metadata file is simply left off the
            // attachment list.
            val metadataFile = getSupportMetadataFile(context, metadataString, metadata.torveRelId, additionalMetadata)
            metadataFile?.let {
                // FileProvider turns the private file into a content URI that the mail app can
                // read once the read-permission flag below is added.
                val uri = FileProvider.getUriForFile(
                    /* context = */ context,
                    /* authority = */ MM_FileProvider.getAuthority(context),
                    /* file = */ it,
                )
                attachmentFiles.add(uri)
            }
            if (attachCrashLogs && LogPreferences.isLogsEnabled(context)) {
                // Logs are saved first so that the public logs file exists and is current before
                // it is checked.
                MM_LogsHelper.saveLogs(context)
                val publicLogsFile = LogsHandler.getInstance(context).getPublicLogsFile()
                if (publicLogsFile?.exists() == true) {
                    val uri = FileProvider.getUriForFile(
                        /* context = */ context,
                        /* authority = */ MM_FileProvider.getAuthority(context),
                        /* file = */ publicLogsFile,
                    )
                    attachmentFiles.add(uri)
                }
            }
            // Caller URIs go after the generated ones, so the order is metadata file, logs, then
            // the caller's files.
            attachmentFilesList?.let {
                if (it.isNotEmpty()) {
                    attachmentFiles.addAll(it)
                }
            }
            val emailIntent = Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
                .putExtra(Intent.EXTRA_SUBJECT, supportSubject)
                .putExtra(Intent.EXTRA_TEXT, supportMessage)
            // With no attachments the plain SENDTO mailto intent is used. With attachments the
            // action becomes SEND_MULTIPLE, which carries EXTRA_STREAM, and the data is cleared.
            if (attachmentFiles.isNotEmpty()) {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentFiles)
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                emailIntent.action = Intent.ACTION_SEND_MULTIPLE
                emailIntent.data = null
                // The mailto selector keeps the chooser limited to e-mail apps when sending attachments
                emailIntent.selector = Intent(Intent.ACTION_SENDTO).also {
                    it.data = Uri.parse("mailto:")
                }
            }
            // The activity is started on the main thread; the worker thread only prepares the
            // intent.
            Handler(Looper.getMainLooper()).post {
                val intent = Intent.createChooser(emailIntent, null)
                // Starting an activity from a non-Activity context needs the new-task flag.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
        // The worker thread ends once the message is built.
        executor.shutdown()
    }

    /**
     * Returns the full display size in pixels as width x height, for example 1080x2400, with no
     * system decorations subtracted.
     */
    private fun getScreenResolution(context: Context): String {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        return "${point.x}x${point.y}"
    }

    /**
     * A null opening message gives an empty first line, followed by blank lines and then the
     * metadata.
     */
    private fun getSupportMessage(openingMessage: String?, supportMetadata: String): String {
        return buildString {
            append(openingMessage.orEmpty())
            append("\n\n")
            append("\n\n")
            append(supportMetadata)
        }
    }

    private fun getSupportMessageMetadata(
        context: Context,
        metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata?,
        isPrioritySupport: Boolean,
    ): String {
        // If the package lookup fails, packageInfo is null and the version line shows null.
        val packageInfo: PackageInfo? = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (nameNotFound: PackageManager.NameNotFoundException) {
            nameNotFound.printStackTrace()
            null
        }
        // Sorting keeps the order stable, so [b, a] becomes "a, b". A null or empty list shows
        // "No".
        val inAppProducts = metadata.inAppPurchases
            ?.sorted()
            ?.joinToString(separator = ", ")
            ?.takeIf { it.isNotEmpty() } ?: "No"
        val activeSubscriptions = metadata.activeSubscriptions
            ?.sorted()
            ?.joinToString(separator = ", ")
            ?.takeIf { it.isNotEmpty() } ?: "No"
        val supportMetadata = buildString {
            append("App ID: ${context.packageName}")
            append("\n")
            append("Platform: Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT}")
            append("\n")
            append("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            append("\n")
            append("App version: ${packageInfo?.versionName}")
            append("\n")
            append("IAP: $inAppProducts")
            append("\n")
            append("Subscriptions: $activeSubscriptions")
            // The bundle section is added only when the caller passes bundle metadata.
            if (appBundlesMetadata != null) {
                append("\n\n")
                append("AppBundles Logged in: ${appBundlesMetadata.isLoggedIn}")
                append("\n")
                append("AppBundles Active Subscription: ${appBundlesMetadata.hasActiveSubscription}")
            }
            // The priority line is written only when priority applies, so it always reads true.
            if (isPrioritySupport) {
                append("\n\n")
                append("Priority Support: $isPrioritySupport")
            }
        }
        return supportMetadata
    }

    private fun getSupportMetadataFile(
        context: Context,
        primaryMetadata: String,
        torveRelId: String?,
        additionalMetadata: String?,
    ): File? {
        // Starts from the same text as the message body, then adds the display size. The id and
        // the extra text are added, each on its own line, only when they are non-empty.
        val supportMetadata = buildString {
            append(primaryMetadata)
            append("\n\n")
            append("Display: ${getScreenResolution(context)}")
            torveRelId
                ?.takeIf { it.isNotEmpty() }
                ?.let { uid ->
                    append("\n")
                    append("Maple Media ID: $uid")
                }
            additionalMetadata
                ?.takeIf { it.isNotEmpty() }
                ?.let { info ->
                    append("\n")
                    append(info)
                }
        }
        try {
            // Each call overwrites the same file in the app's private files directory.
            val file = File(context.filesDir, "Metadata.txt")
            FileWriter(file).apply {
                append(supportMetadata)
                flush()
                close()
            }
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Both flags must be true for real priority support.
     */
    data class MM_SupportAppBundlesMetadata(
        val isLoggedIn: Boolean,
        val hasActiveSubscription: Boolean,
    )

    /**
     * Both lists are shown sorted in the metadata. appName feeds the subject line, and torveRelId
     * appears only in the attached file.
     */
    data class MM_SupportMetadata(
        val appName: String,
        val inAppPurchases: List<String>?,
        val activeSubscriptions: List<String>?,
        val torveRelId: String?,
    )
}
