/*
 * Hides a channel row's loading view when its favorite request fails, ignoring the error details.
 */
package com.valnovia.valnovia.adapter

import android.view.View

import com.android.volley.Response
import com.android.volley.VolleyError

internal class ChannelErrorListener(private val holder: ChannelListViewHolder) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        holder.loadingLayout.visibility = View.GONE
    }
}
