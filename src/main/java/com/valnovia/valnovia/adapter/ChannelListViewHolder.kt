/*
 * Looks up the same widget ids as the grid holder, but for a list cell, so those views can be
 * bound without repeated searches. Each lookup is cast to a non-null type, so a null view or a
 * layout missing any listed id throws as soon as the holder is built.
 */
package com.valnovia.valnovia.adapter

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import col.tvpatodos.tvpatodos.R

internal class ChannelListViewHolder(v: View?) {
    val title: TextView = v?.findViewById<TextView>(R.id.txtTitulo) as TextView
    val description: TextView = v?.findViewById<TextView>(R.id.txtDescripcion) as TextView
    val logo: ImageView = v?.findViewById<ImageView>(R.id.imgLogo) as ImageView
    val lockedIcon: ImageView = v?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
    /**
     * The password layout, field and continue button are kept private, and nothing in this class
     * reads them.
     */
    private val confirmPasswordLayout: RelativeLayout = v?.findViewById<RelativeLayout>(R.id.lytConfirmarContrasena) as RelativeLayout
    private val passwordField: EditText = v?.findViewById<EditText>(R.id.txtContrasena) as EditText
    private val continueButton: TextView = v?.findViewById<TextView>(R.id.txtContinuar) as TextView
    val favoriteIcon: ImageView = v?.findViewById<ImageView>(R.id.imgFavorito) as ImageView
    val loadingLayout: RelativeLayout = v?.findViewById<RelativeLayout>(R.id.lytCargandoCanalI) as RelativeLayout

}
