/*
 * Caches the five subviews of a menu row that MenuAdapter binds, found once when the row is
 * inflated and then kept in the row's tag.
 */
package com.valnovia.valnovia

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import col.tvpatodos.tvpatodos.R

/**
 * Each cast throws if view is null or the layout lacks that id, as holds for the item_layaut_menu
 * rows MenuAdapter builds.
 */
class MenuItemHolder(view: View?) {
    val categoryText: TextView = view?.findViewById<TextView>(R.id.txtCategoria) as TextView
    val categoryIcon: ImageView = view?.findViewById<ImageView>(R.id.imgCategoria) as ImageView
    val lockIcon: ImageView = view?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
    val settingsLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytAjustes) as RelativeLayout
    val categoriesLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytCategorias) as RelativeLayout
}
