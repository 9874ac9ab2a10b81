/*
 * Handles broadcasts whose arguments extra holds a JSON string, passing log messages found in it
 * to MM_LogsHelper.
 */
package io.torverel.commons.android.logs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONException
import org.json.JSONObject

class LogsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val args = intent.getStringExtra("arguments")
            if (args != null) {
                val argsJson = JSONObject(args)
                // Only the mm_commons_log-message action is handled; a missing extra, other
                // actions and other log levels are ignored.
                val action = argsJson.getString("action")
                if (action == "mm_commons_log-message") {
                    val logLevel = argsJson.getInt("log_level")
                    // Levels 0 and 1 go to the plain log path and level 2 to the error path.
                    when (logLevel) {
                        0, 1 -> {
                            val tag = argsJson.getString("tag")
                            val message = argsJson.getString("message")
                            MM_LogsHelper.addLogMessage(context, tag, message)
                        }
                        2 -> {
                            val tag = argsJson.getString("tag")
                            val message = argsJson.getString("message")
                            MM_LogsHelper.addErrorLogMessage(context, tag, message)
                        }
                        else -> {}
                    }
                }
            }
        } catch (e: JSONException) {
            // Missing keys or malformed JSON throw JSONException, which is only printed, so that
            // broadcast is dropped.
            e.printStackTrace()
        }
    }
}
