package com.valnovia.valnovia.adapter

import android.view.View

import com.a.a.p

import org.json.JSONObject

/**
 * Hides the row's loading view on success; the response body is ignored.
 */
internal class ChannelLoadListener(private val holder: ChannelListViewHolder) : p.b_2<JSONObject> {
    override fun a(response: JSONObject?) {
        holder.loadingLayout.visibility = View.GONE
    }
}
