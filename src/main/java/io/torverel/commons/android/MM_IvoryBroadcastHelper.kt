/*
 * Broadcasts an event as one JSON string extra: send builds the text with newJsonMap and puts it
 * on an Intent with a fixed action.
 */
package io.torverel.commons.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object MM_IvoryBroadcastHelper {

    private const val ACTION = "com.torverel.ivorysdk.SEND"

    private const val EXTRA_ARGS = "arguments"
    private const val EXTRA_ACTION = "action"
    private const val EXTRA_PARAMETERS = "parameters"

    /**
     * Adds the parameters object only for a non-null, non-empty Bundle; for event "open" with no
     * Bundle the text is {"action":"open"}.
     */
    private fun newJsonMap(event: String, params: Bundle?): JSONObject {
        val json = JSONObject()
        json.put(EXTRA_ACTION, event)
        if (params != null && !params.isEmpty) {
            val parameters = JSONObject()
            params.keySet().forEach {
                parameters.put(it, JSONObject.wrap(params[it]))
            }
            json.put(EXTRA_PARAMETERS, parameters)
        }
        return json
    }

    /**
     * Sends an event broadcast.
     *
     * @param context Android context for broadcasting event.
     * @param event Event name.
     * @param params Event parameters (optional).
     */
    @JvmOverloads
    @JvmStatic
    fun send(context: Context, event: String, params: Bundle? = null) {
        with(Intent(ACTION)) {
            // The JSON goes out as plain text, so receivers must parse the string themselves.
            putExtra(EXTRA_ARGS, newJsonMap(event, params).toString())
            context.sendBroadcast(this)
        }
    }
}
