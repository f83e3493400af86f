/*
 * Volley response listener that ignores every JSON response it receives.
 */
package com.valnovia.valnovia

import com.android.volley.Response

import org.json.JSONObject

object SilentStatusResponseListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {}
}
