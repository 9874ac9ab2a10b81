/*
 * Reports online only when the active network has a cellular or Wi-Fi transport; any other
 * transport counts as offline.
 */
package io.torverel.commons.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object MM_ConnectionUtils {
    fun isOnline(context: Context): Boolean {
        // A missing connectivity service gives false instead of throwing.
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = connMgr.activeNetwork
        if (network != null) {
            val networkCapabilities = connMgr.getNetworkCapabilities(network)
            // Null capabilities fail both checks.
            if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true || networkCapabilities?.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                ) == true
            ) {
                return true
            }
        }
        return false
    }
}
