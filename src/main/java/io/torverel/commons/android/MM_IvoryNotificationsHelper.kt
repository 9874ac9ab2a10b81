/*
 * Turns push message JSON into notification data, posts it on the app's general channel, and later
 * opens the deeplink carried back in a tapped intent. The string overload of
 * showIvoryNotificationMessage parses with parseIvoryNotificationData and passes the result to the
 * data-class overload. That overload stores click_action and deeplink as extras on the click
 * intent. handleIvoryNotificationDeeplink reads the deeplink extra back, builds a VIEW intent with
 * getIvoryNotificationDeeplinkIntent and starts it. The channel id comes from the package name, so
 * channel creation and the builder agree.
 */
package io.torverel.commons.android

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object MM_IvoryNotificationsHelper {

    /**
     * Deeplinks whose URI scheme is in this list produce no intent, so
     * handleIvoryNotificationDeeplink returns false for them.
     */
    private val IGNORED_DEEP_LINKS_SCHEMAS = listOf(
        "trumpet",
    )

    /**
     * Any field may be null; parseIvoryNotificationData sets each one to null when its key is
     * missing.
     */
    data class MM_IvoryNotificationData(
        val title: String?,
        val body: String?,
        val clickAction: String?,
        val deeplink: String?,
    )

    /**
     * Called before every notification; re-creating a channel with the same id does not add a
     * second one.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getNotificationChannelId(context),
                "General",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "General notifications"
            }

            // Register the channel with the system.
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun getIvoryNotificationDeeplinkIntent(context: Context, deeplink: String): Intent? {
        val deeplinkUri = Uri.parse(deeplink) ?: return null
        if (IGNORED_DEEP_LINKS_SCHEMAS.contains(deeplinkUri.scheme)) {
            return null
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    private fun getNotificationChannelId(context: Context): String =
        "${context.packageName}.notification.channel.general"

    @JvmStatic
    fun handleIvoryNotificationDeeplink(context: Context, intent: Intent?): Boolean {
        val deeplink = intent?.getStringExtra("deeplink")
        if (deeplink != null && deeplink.isNotBlank()) {
            val deeplinkIntent = getIvoryNotificationDeeplinkIntent(context, deeplink)
                if (deeplinkIntent != null) {
                    with (deeplinkIntent) {
                        // The extra is removed before starting, so a second call with the same
                        // intent finds no deeplink and returns false; it stays removed even if the
                        // start below fails.
                        intent?.removeExtra("deeplink")
                        try {
                            context.startActivity(this)
                        } catch (error: Exception) {
                            return false
                        }
                    }
                    return true
                }
        }
        return false
    }

    @JvmStatic
    fun parseIvoryNotificationData(messageDataJson: String?): MM_IvoryNotificationData? {
        if (messageDataJson == null || messageDataJson.isBlank()) {
            return null
        }
        try {
            val jsonObject = JSONObject(messageDataJson)
            val info = jsonObject.getString("info")
            val infoJsonObject = JSONObject(info)
            // Only a missing or malformed info string or notification object makes the whole
            // result null; data and each field inside fall back to null on their own.
            val notificationJsonObject = infoJsonObject.getJSONObject("notification")
            val dataJsonObject = try {
                infoJsonObject.getJSONObject("data")
            } catch (error: Exception) {
                null
            }
            val title: String? = try {
                notificationJsonObject.getString("title")
            } catch (error: Exception) {
                null
            }
            val body: String? = try {
                notificationJsonObject.getString("body")
            } catch (error: Exception) {
                null
            }
            val clickAction: String? = try {
                notificationJsonObject.getString("click_action")
            } catch (error: Exception) {
                null
            }
            val deeplink: String? = try {
                dataJsonObject?.getString("deeplink")
            } catch (error: Exception) {
                null
            }
            return MM_IvoryNotificationData(
                title = title,
                body = body,
                clickAction = clickAction,
                deeplink = deeplink,
            )
        } catch (error: Exception) {
            return null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showIvoryNotificationMessage(
        context: Context,
        notificationData: MM_IvoryNotificationData,
        @DrawableRes notificationSmallIconRes: Int,
        @ColorInt notificationColor: Int,
        notificationClickIntent: Intent,
        notificationId: Int = 1
    ) {
        // Push notifications permission check (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasPostNotificationsPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED
            val areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            // On Android 13 and later this returns without posting when POST_NOTIFICATIONS is not
            // granted or notifications are turned off; on older versions no check runs.
            if (!hasPostNotificationsPermission || !areNotificationsEnabled) {
                return
            }
        }
        // Create channel (only for Android 8+)
        createNotificationChannel(context)
        // Intent setup
        notificationClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Extras are added only for non-blank values, and the caller's intent object is changed in
        // place, including the NEW_TASK flag above.
        if (!notificationData.clickAction.isNullOrBlank()) {
            notificationClickIntent.putExtra("click_action", notificationData.clickAction)
        }
        if (!notificationData.deeplink.isNullOrBlank()) {
            notificationClickIntent.putExtra("deeplink", notificationData.deeplink)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means click intents that match apart from extras
        // share one PendingIntent whose extras are replaced by the latest call, so older
        // notifications open with the newest click_action and deeplink.
        val clickPendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                notificationClickIntent,
                MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT),
            )
        // Notification setup
        val builder = NotificationCompat.Builder(context, getNotificationChannelId(context))
            .setContentTitle(notificationData.title)
            .setContentText(notificationData.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(clickPendingIntent)
            .setSmallIcon(notificationSmallIconRes)
            .setColor(notificationColor)
            .setAutoCancel(true)
        // Notification display
        with(NotificationManagerCompat.from(context)) {
            // Posting again with the same id, 1 by default, replaces the shown notification rather
            // than adding another.
            notify(notificationId, builder.build())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showIvoryNotificationMessage(
        context: Context,
        messageDataJson: String?,
        @DrawableRes notificationSmallIconRes: Int,
        @ColorInt notificationColor: Int,
        notificationClickIntent: Intent,
        notificationId: Int = 1
    ) {
        // Blank or unparseable JSON ends here without posting anything.
        val notificationData = parseIvoryNotificationData(messageDataJson) ?: return
        showIvoryNotificationMessage(
            context, notificationData,
            notificationSmallIconRes,
            notificationColor,
            notificationClickIntent,
            notificationId,
        )
    }
}
