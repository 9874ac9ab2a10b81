/*
 * Decides whether to ask for the Android notification permission, and keeps request bookkeeping in
 * a private shared preferences file: the launch count at which the next request is allowed, and
 * the set of permissions judged permanently denied. checkNotificationsPermission either answers
 * the listener at once, or stores it and calls requestPermissions. The host activity must forward
 * the result to onRequestPermissionsResult, which records permanent denials and then answers and
 * clears the stored listener. Only one listener is held, so a second request made before a result
 * arrives replaces the first. Below API 33 the permission counts as granted.
 */
package com.symenia.android

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Size
import androidx.core.content.ContextCompat
import com.android.SystemUtils
import com.torverel.ivorysdk.core.Ivory_Java

object PermissionsUtils {

    private const val REQUEST_CODE_NOTIFICATIONS_PERMISSION = 1
    private const val PREF_PERMANENTLY_DENIED_PERMISSIONS = "PREF_PERMANENTLY_DENIED_PERMISSIONS"
    private const val PREF_NEXT_NOTIFICATION_PERMISSION_REQUEST_APP_SESSION = "PREF_NEXT_NOTIFICATION_PERMISSION_REQUEST_APP_SESSION"
    private var listener: SystemUtils.PermissionResultListener? = null

    // MARK: - Public functionality
    @JvmStatic
    @SuppressLint("InlinedApi")
    fun checkNotificationsPermission(activity: Activity, listener: SystemUtils.PermissionResultListener) {
        if (hasNotificationsPermission(activity)) {
            listener.onResult(true)
        } else {
            // Request the permission at most once every 5 app sessions, and not again once it is
            // permanently denied unless a rationale should be shown.
            val appSession = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)
            val nextRequestAppSession = getNextNotificationPermissionRequestAppSession(activity)

            // Example: the stored value starts at 0, so at launch 3 a request is made and the next
            // allowed launch becomes 8, and launches 4 to 7 answer false. Even after that, a
            // recorded permanent denial answers false unless the system says a rationale should be
            // shown.
            if (appSession < nextRequestAppSession ||
                !(shouldShowRationale(activity, Manifest.permission.POST_NOTIFICATIONS) ||
                    !somePermissionPermanentlyDenied(activity, Manifest.permission.POST_NOTIFICATIONS))) {
                // Not asked in this session, so no result will come: the listener is answered now.
                listener.onResult(false)
            } else {
                // Stored for onRequestPermissionsResult, which answers it.
                this.listener = listener

                // Written before the system dialog appears, so the five-launch gap holds even if
                // no result is ever delivered.
                setNextNotificationPermissionRequestAppSession(activity, appSession + 5L)

                activity.requestPermissions(
                    arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS),
                        REQUEST_CODE_NOTIFICATIONS_PERMISSION
                )
            }
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Pairs each grant result with its permission and groups the pairs by result, so each list
        // below holds pairs whose second item is the permission name.
        val results = grantResults.zip(permissions).groupBy { it.first }
        val grantedPermissions = results[PackageManager.PERMISSION_GRANTED] ?: emptyList()
        val deniedPermissions = results[PackageManager.PERMISSION_DENIED] ?: emptyList()
        // A denied permission for which the system no longer asks for a rationale is treated as
        // permanently denied.
        val permanentlyDeniedPermissions = deniedPermissions
            .map { it.second }
            .filter { !activity.shouldShowRequestPermissionRationale(it) }

        if (permanentlyDeniedPermissions.isNotEmpty()) {
            addPermanentlyDeniedPermission(activity, *permanentlyDeniedPermissions.toTypedArray())
        }

        // Answered from a fresh permission check rather than from grantResults, then cleared so
        // that a later result does not answer the same listener again.
        listener?.onResult(hasNotificationsPermission(activity))
        listener = null
    }

    @JvmStatic
    fun hasNotificationsPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }

    // MARK: - Private functionality
    private fun getNextNotificationPermissionRequestAppSession(context: Context): Long {
        // Returns the default 0 when nothing has been stored yet, so the first check never waits
        // on the launch count.
        return getPreferences(context).getLong(PREF_NEXT_NOTIFICATION_PERMISSION_REQUEST_APP_SESSION, 0L)
    }

    private fun setNextNotificationPermissionRequestAppSession(context: Context, session: Long) {
        getPreferences(context).edit().putLong(PREF_NEXT_NOTIFICATION_PERMISSION_REQUEST_APP_SESSION, session).apply()
    }

    private fun shouldShowRationale(activity: Activity, @Size(min = 1) vararg permissions: String): Boolean {
        return permissions.any { activity.shouldShowRequestPermissionRationale(it) }
    }

    private fun somePermissionPermanentlyDenied(context: Context, @Size(min = 1) vararg permissions: String): Boolean {
        val prefs = getPermanentlyDeniedPermissions(context)
        // Compared with true so that a null stored set counts as not denied.
        return permissions.any { prefs?.contains(it) == true }
    }

    private fun hasPermissions(context: Context, @Size(min = 1) vararg permissions: String): Boolean {
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    private fun addPermanentlyDeniedPermission(context: Context, @Size(min = 1) vararg permissions: String) {
        // Merges new names into the stored set, and because it is a set, repeated denials leave
        // one entry per permission.
        val prefs = getPermanentlyDeniedPermissions(context) ?: HashSet()
        prefs.addAll(permissions.toList())
        setPermanentlyDeniedPermissions(context, prefs)
    }

    private fun setPermanentlyDeniedPermissions(context: Context, permissions: Set<String>) {
        getPreferences(context).edit().putStringSet(PREF_PERMANENTLY_DENIED_PERMISSIONS, permissions).apply()
    }

    private fun getPermanentlyDeniedPermissions(context: Context): MutableSet<String>? {
        // An absent key yields an empty set rather than null.
        return getPreferences(context).getStringSet(PREF_PERMANENTLY_DENIED_PERMISSIONS, LinkedHashSet())
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.symenia.android.permissions_preferences", Context.MODE_PRIVATE)
}
