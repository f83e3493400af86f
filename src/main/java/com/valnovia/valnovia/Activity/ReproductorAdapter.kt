/*
 * Lists ChannelItem entries as player choices and lets the user mark one as the default, stored in
 * AppPreferences.defaultPlayer as the item's subtitle. getView compares each subtitle with the
 * stored default to style the row, and writes count as 1 for the default and 0 otherwise. The
 * click handler reads count back to decide whether to set or clear the default. After each change,
 * reloadList builds a fresh adapter from AppUtils.getInstalledApps and gives it to
 * lstReproductors, replacing this one.
 */
package com.valnovia.valnovia.Activity

import android.content.Context
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import col.tvpatodos.tvpatodos.R

import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ChannelItem
import com.valnovia.valnovia.model.NamedItem

/**
 * lstReproductors is the ListView that reloadList gives the new adapter to. listaReproductores is
 * passed on unchanged to getInstalledApps and to the next adapter.
 */
class ReproductorAdapter(private val context: Context, private val listaDatos: ArrayList<ChannelItem>, private val lstReproductors: ListView, private val listaReproductores: ArrayList<NamedItem>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = listaDatos.size

    override fun getItem(position: Int): Any = listaDatos[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Preferences are read on every bind, so the comparison below always uses the current
        // stored default.
        val prefs = AppPreferences(context)
        val view: View
        val holder: PlayerRowHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_layaut_reproductordefault, parent, false)
            holder = PlayerRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as PlayerRowHolder
        }


        holder.titleText.text = listaDatos[position].title
        // A null icon leaves the logo untouched, so a recycled row keeps whatever image it showed
        // before.
        if (listaDatos[position].icon != null) {
            // Any exception from setting the drawable is swallowed, and the rest of the row is
            // still bound.
            try {
                holder.logo.setImageDrawable(listaDatos[position].icon)
            } catch (ignored: Exception) {
            }

        }

        if (listaDatos[position].subtitle == prefs.defaultPlayer) {
            holder.cardLayout.setBackgroundResource(R.drawable.bordercategoria)
            holder.lockIcon.visibility = View.VISIBLE
            holder.lockText.text = "Quitar"

            // count serves here as a selected flag that the click handler reads back.
            listaDatos[position].count = 1
        } else {
            holder.cardLayout.setBackgroundResource(R.drawable.bordercanal)
            holder.lockIcon.visibility = View.GONE
            holder.lockText.text = "Seleccionar"

            listaDatos[position].count = 0
        }

        // The whole card takes the click. Example: for a row with count 0 its subtitle becomes the
        // default. For the current default (count 1) the default is set to null, so no player is
        // selected.
        holder.cardLayout.setOnClickListener {
            var nuevoDefault: String? = null
            if (listaDatos[position].count == 0) {
                nuevoDefault = listaDatos[position].subtitle
            }
            prefs.defaultPlayer = nuevoDefault

            reloadList(holder)
        }

        return view
    }

    /**
     * Recarga la lista de reproductores instalados.
     */
    private fun reloadList(holder: PlayerRowHolder) {
        // The overlay is shown and hidden within this one synchronous call from the click
        // listener.
        holder.loadingLayout.visibility = View.VISIBLE

        // A null result from getInstalledApps throws at the !! assertion. Setting a new adapter
        // re-runs getView for every row, so each row's style follows the new default.
        val aplicaciones = AppUtils.getInstalledApps(true, context, listaReproductores)
        val adapter = ReproductorAdapter(context, aplicaciones!!, lstReproductors, listaReproductores)
        lstReproductors.adapter = adapter

        holder.loadingLayout.visibility = View.GONE
    }

    private class PlayerRowHolder(view: View?) {
        val cardLayout: CardView = view?.findViewById<CardView>(R.id.lytFondoCategoria) as CardView
        val loadingLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytCargandoItem) as RelativeLayout
        val titleText: TextView = view?.findViewById<TextView>(R.id.txtTitulo) as TextView
        val lockIcon: ImageView = view?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
        val lockText: TextView = view?.findViewById<TextView>(R.id.txtBloqueo) as TextView
        /**
         * Like the other fields, this cast throws if the row layout lacks imgLogo.
         */
        val logo: ImageView = view?.findViewById<ImageView>(R.id.imgLogo) as ImageView
    }
}
