/*
 * Volley error listener that ignores every error it receives.
 */
package com.valnovia.valnovia

import com.android.volley.Response
import com.android.volley.VolleyError

object SilentStatusErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {}
}
