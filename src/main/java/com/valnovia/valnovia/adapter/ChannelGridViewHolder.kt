/*
 * Looks up a grid cell's widgets once from an inflated view, so the adapter can bind the title,
 * description, logo, lock, favorite star and loading layout without repeating findViewById. Every
 * lookup is cast to a non-null type, so a null view or a layout missing any listed id throws
 * during construction.
 */
package com.valnovia.valnovia.adapter

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import col.tvpatodos.tvpatodos.R

internal class ChannelGridViewHolder(v: View?) {
    val title: TextView = v?.findViewById<TextView>(R.id.txtTitulo) as TextView
    val description: TextView = v?.findViewById<TextView>(R.id.txtDescripcion) as TextView
    val logo: ImageView = v?.findViewById<ImageView>(R.id.imgLogo) as ImageView
    val lockedIcon: ImageView = v?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
    /**
     * The password layout, field and continue button are looked up but kept private, and nothing
     * in this class reads them.
     */
    private val confirmPasswordLayout: RelativeLayout = v?.findViewById<RelativeLayout>(R.id.lytConfirmarContrasena) as RelativeLayout
    private val passwordField: EditText = v?.findViewById<EditText>(R.id.txtContrasena) as EditText
    private val continueButton: TextView = v?.findViewById<TextView>(R.id.txtContinuar) as TextView
    val favoriteIcon: ImageView = v?.findViewById<ImageView>(R.id.imgFavorito) as ImageView
    val loadingLayout: RelativeLayout = v?.findViewById<RelativeLayout>(R.id.lytCargandoCanalI) as RelativeLayout


}
