/*
 * Hides a channel row's loading view when its favorite request succeeds, ignoring the response
 * body.
 */
package com.valnovia.valnovia.adapter

import android.view.View

import com.android.volley.Response

import org.json.JSONObject

internal class ChannelLoadListener(private val holder: ChannelListViewHolder) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        holder.loadingLayout.visibility = View.GONE
    }
}
