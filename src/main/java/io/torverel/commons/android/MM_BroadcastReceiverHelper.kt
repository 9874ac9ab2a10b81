/*
 * Registers a broadcast receiver using the call form that suits the running Android version, and
 * offers a Context extension that forwards to the same logic.
 */
package io.torverel.commons.android

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MM_BroadcastReceiverHelper {
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @JvmStatic
    @JvmOverloads
    fun registerReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter,
        flags: Int = 0
    ) {
        // From API 34, RECEIVER_NOT_EXPORTED is always OR-ed into the caller's flags, so the
        // receiver gets no broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // 14 Android 34
            context.registerReceiver(receiver, filter, flags or Context.RECEIVER_NOT_EXPORTED)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8 Android 26
            context.registerReceiver(receiver, filter, flags)
        } else {
            // Below API 26, any flags passed in are ignored.
            context.registerReceiver(receiver, filter)
        }
    }

    @JvmOverloads
    fun Context.safeRegisterReceiver(
        receiver: BroadcastReceiver,
        filter: IntentFilter,
        flags: Int = 0
    ) {
        MM_BroadcastReceiverHelper.registerReceiver(this, receiver, filter, flags)
    }

}
