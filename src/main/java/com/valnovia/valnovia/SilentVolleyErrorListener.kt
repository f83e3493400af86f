/*
 * Volley error listener that discards any request error without reporting it.
 */
package com.valnovia.valnovia

import com.android.volley.Response
import com.android.volley.VolleyError

object SilentVolleyErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {}
}
