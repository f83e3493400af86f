package com.valnovia.valnovia.adapter

import android.view.View

import com.a.a.p
import com.a.a.u

/**
 * Hides the row's loading view on failure and leaves the favorite state as toggled.
 */
internal class ChannelErrorListener(private val holder: ChannelListViewHolder) : p.a_2 {
    override fun a(error: u?) {
        holder.loadingLayout.visibility = View.GONE
    }
}
