/*
 * Shows the user's categories as rows whose text button blocks or unblocks each one. getView binds
 * each Category to a recycled row holder. A click flips isBlocked in the shared list, restyles the
 * row at once, then calls sendBlockRequest to post the new value. That request shows the row's
 * loading overlay, and the success and error listeners only hide it again. The flag set by the
 * click stays as it is whatever the server answers.
 */
package com.valnovia.valnovia.Activity

import android.content.Context
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import col.tvpatodos.tvpatodos.R

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.UrlBuilder
import com.valnovia.valnovia.model.Category

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

/**
 * listaDatos is held by reference, so isBlocked changes made by the click handlers also show in
 * the caller's list.
 */
class CategoriaAdapter(private val context: Context, private val listaDatos: ArrayList<Category>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = listaDatos.size

    override fun getItem(position: Int): Any = listaDatos[position]

    /**
     * The row id is the position itself, not categoryId.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Envia la solicitud de bloqueo/desbloqueo de categoría al WebService.
     */
    private fun sendBlockRequest(categoryId: Int, blockValue: Int, holder: CategoryRowHolder) {
        val queue = Volley.newRequestQueue(context)

        val urlBuilder = UrlBuilder(context)
        val url = urlBuilder.userDataUrl

        val jsonObject = JSONObject()
        try {
            val prefs = AppPreferences(context)
            // The stored id is URL-decoded as UTF-8 before it is sent.
            jsonObject.put("Usuariofacebookid", URLDecoder.decode(prefs.id, "utf-8"))
            // Every request sends 0 for this field.
            jsonObject.put("Categoriabloqueadausuarioid", 0)
            jsonObject.put("Categorialiveid", categoryId)
            jsonObject.put("Usuarioid", prefs.userId)
            // blockValue comes from the click handler in getView: 1 when the item has just been
            // blocked, 0 when it has just been unblocked.
            jsonObject.put("Bloqueada", blockValue)
        } catch (e: JSONException) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were put before it.
            e.printStackTrace()
        }

        // The overlay is shown before queuing and stays up until Volley returns either a response
        // or an error, since both listeners hide it.
        holder.loadingLayout.visibility = View.VISIBLE
        // The listeners keep the holder, not the position. If the row is recycled before the
        // answer arrives, the overlay that gets hidden belongs to whichever item that holder now
        // shows.
        queue.add(JsonObjectRequest(Request.Method.POST, url, jsonObject, ToggleSuccessListener(holder), ToggleErrorListener(holder)))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: CategoryRowHolder

        // A row is inflated only when no recycled view is given. Its holder is kept in the tag so
        // later binds skip the findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_layaut_categoriabloqueada, parent, false)
            holder = CategoryRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as CategoryRowHolder
        }

        // Every bound field is set in both branches, because a recycled row may still show the
        // previous item's state.
        holder.titleText.text = listaDatos[position].name
        if (listaDatos[position].isBlocked) {
            holder.cardLayout.setBackgroundResource(R.drawable.bordercategoria)
            holder.lockIcon.visibility = View.VISIBLE
            holder.lockText.text = "Desbloquear"
        } else {
            holder.cardLayout.setBackgroundResource(R.drawable.bordercanal)
            holder.lockIcon.visibility = View.GONE
            holder.lockText.text = "Bloquear"
        }

        // The listener is replaced on each bind and captures this position and holder. Example:
        // clicking a blocked item sets isBlocked to false, puts on the bordercanal background,
        // hides the lock and sends a request with 0.
        holder.lockText.setOnClickListener {
            if (listaDatos[position].isBlocked) {
                listaDatos[position].isBlocked = false
                holder.cardLayout.setBackgroundResource(R.drawable.bordercanal)
                holder.lockIcon.visibility = View.GONE
                holder.lockText.text = "Bloquear"
                sendBlockRequest(listaDatos[position].categoryId, 0, holder)
            } else {
                listaDatos[position].isBlocked = true
                holder.cardLayout.setBackgroundResource(R.drawable.bordercategoria)
                holder.lockIcon.visibility = View.VISIBLE
                holder.lockText.text = "Desbloquear"
                sendBlockRequest(listaDatos[position].categoryId, 1, holder)
            }
        }

        return view
    }

    /**
     * Volley delivers this on the main thread. The response body is ignored and only the overlay
     * is hidden.
     */
    private class ToggleSuccessListener(private val holder: CategoryRowHolder) : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            holder.loadingLayout.visibility = View.GONE
        }
    }

    /**
     * On any error the overlay is hidden and nothing is rolled back, so the row and list keep the
     * state set by the click.
     */
    private class ToggleErrorListener(private val holder: CategoryRowHolder) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            holder.loadingLayout.visibility = View.GONE
        }
    }

    /**
     * view?.findViewById yields null for a null view or a missing id. The cast to a non-null type
     * then throws, so the row layout must contain all five ids.
     */
    class CategoryRowHolder(view: View?) {
        val cardLayout: CardView = view?.findViewById<CardView>(R.id.lytFondoCategoria) as CardView
        val loadingLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytCargandoItem) as RelativeLayout
        val titleText: TextView = view?.findViewById<TextView>(R.id.txtTitulo) as TextView
        val lockIcon: ImageView = view?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
        val lockText: TextView = view?.findViewById<TextView>(R.id.txtBloqueo) as TextView
    }
}
