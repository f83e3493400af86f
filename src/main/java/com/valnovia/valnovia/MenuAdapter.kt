/*
 * Binds the navigation menu's categories to rows with a title, a lock marker and an icon.
 * Positions 0 to 3 are treated as fixed entries: 0 and 1 get ic_bloqueo, 2 and 3 get their own
 * icons, and 0 and 3 each show an extra sub-layout. From position 4 on, the icon is chosen by
 * categoryId. Every view field is set on each bind, so recycled rows never keep another item's
 * state.
 */
package com.valnovia.valnovia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import col.tvpatodos.tvpatodos.R

import com.valnovia.valnovia.model.Category

class MenuAdapter(private val context: Context, private val listaDatos: ArrayList<Category>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = listaDatos.size

    override fun getItem(position: Int): Any = listaDatos[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
    ): View {

        val view: View
        val holder: MenuItemHolder

        // Holders are cached in the view tag so recycled rows skip the lookups in MenuItemHolder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_layaut_menu, parent, false)
            holder = MenuItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as MenuItemHolder
        }

        holder.categoryText.text = listaDatos[position].name
        // Only blocked categories show the lock icon; the else branch clears it on recycled rows.
        if (listaDatos[position].isBlocked) {
            holder.lockIcon.visibility = View.VISIBLE
        } else {
            holder.lockIcon.visibility = View.GONE
        }
        // Position is checked before categoryId, so the first four rows take these icons whatever
        // their ids are.
        if (position == 0 || position == 1) {
            holder.categoryIcon.setImageResource(R.drawable.ic_bloqueo)
        } else {
            val categoryId = listaDatos[position].categoryId
            // Example: position 5 with categoryId 7 gives ic_deportes. Ids 10, 11 and 22 share
            // ic_usaespana, and any unlisted id falls back to ic_cine, the same icon as id 5.
            val iconRes = when {
                position == 2 -> R.drawable.ic_playcircle
                position == 3 -> R.drawable.ic_favoritos
                categoryId == 1 -> R.drawable.ic_premier
                categoryId == 2 -> R.drawable.ic_entretenimiento
                categoryId == 3 -> R.drawable.ic_infantil
                categoryId == 4 -> R.drawable.ic_mundoycultura
                categoryId == 5 -> R.drawable.ic_cine
                categoryId == 6 -> R.drawable.ic_series
                categoryId == 7 -> R.drawable.ic_deportes
                categoryId == 8 -> R.drawable.ic_noticias
                categoryId == 9 -> R.drawable.ic_musica
                categoryId == 10 || categoryId == 11 -> R.drawable.ic_usaespana
                categoryId == 12 -> R.drawable.ic_adultos
                categoryId == 21 -> R.drawable.ic_vchoras
                categoryId == 22 -> R.drawable.ic_usaespana
                categoryId == 46 -> R.drawable.ic_religion
                else -> R.drawable.ic_cine
            }
            holder.categoryIcon.setImageResource(iconRes)
        }

        // settingsLayout is shown only on row 0 and categoriesLayout only on row 3; both are reset
        // to GONE elsewhere for recycled rows.
        if (position == 0) {
            holder.settingsLayout.visibility = View.VISIBLE
        } else {
            holder.settingsLayout.visibility = View.GONE
        }
        if (position == 3) {
            holder.categoriesLayout.visibility = View.VISIBLE
        } else {
            holder.categoriesLayout.visibility = View.GONE
        }

        return view
    }
}
