/*
 * Click listener whose onClick does nothing, so taps stop at its view.
 */
package com.valnovia.valnovia

import android.view.View

object AddChannelPanelClickListener : View.OnClickListener {
    override fun onClick(v: View) { }
}
