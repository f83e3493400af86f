/*
 * Click listener with an empty onClick, so taps on its view do nothing.
 */
package com.valnovia.valnovia

import android.view.View

object InfoPanelClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Intentional no-op.
    }
}
