/*
 * Shows a list of Channel items as grid cells. Each cell gets the channel's name, synopsis, lock
 * and favorite state, and a logo loaded with Picasso; the placeholder drawable is used when the
 * logo string is empty or the load call throws. A tap opens SeriesActivity for type 3 and
 * ReproductorActivity for every other type, passing the channel's fields as intent extras. A long
 * press shows the same fields in a PlayerFragment dialog instead. Tapping the star flips
 * isFavorite in the shared list, swaps the icon, and posts the encrypted user and channel ids with
 * Volley while the cell's loading layout is visible.
 */
package com.valnovia.valnovia.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import col.tvpatodos.tvpatodos.R
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso
import com.valnovia.valnovia.Activity.ReproductorActivity
import com.valnovia.valnovia.Activity.SeriesActivity
import com.valnovia.valnovia.Utilidades.AesCipher
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.UrlBuilder
import com.valnovia.valnovia.fragment.PlayerFragment
import com.valnovia.valnovia.model.Channel
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

/**
 * The long-press handler always casts context to Activity, and the tap handler does too when
 * finishOnSelect is true, so in those cases context must be an Activity.
 */
internal class ChannelGridAdapter
(private val context: Context, listaCanales: ArrayList<Channel>, private val finishOnSelect: Boolean) : BaseAdapter() {

    private val inflater: LayoutInflater
    // This is the same list object the caller passed in, not a copy, so favorite toggles written
    // into its Channel items are visible to the caller.
    private val channels: ArrayList<Channel>

    init {
        this.inflater = LayoutInflater.from(context)
        this.channels = listaCanales
    }

    override fun getCount(): Int {
        return channels.size
    }

    override fun getItem(i: Int): Any {
        return channels[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    // Inflates a new cell and holder on every call and binds channel i into it. The listeners
    // capture i and read channels[i] only when they fire, so they see the list as it is at that
    // moment.
    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val customer = AppPreferences(context)
        val view = inflater.inflate(R.layout.item_layaut_canalesgrid, parent, false)
        val holder = ChannelGridViewHolder(view)
        view.tag = holder

        holder.title.text = channels[i].name
        holder.description.text = channels[i].synopsis

        // The lock icon is changed only for unblocked channels, which hide it; blocked channels
        // keep the visibility the layout gives.
        if (!channels[i].isBlocked) {
            holder.lockedIcon.visibility = android.view.View.GONE
        }

        // An icon is set here only for favorites, so a non-favorite cell keeps the layout's own
        // image.
        if (channels[i].isFavorite) {
            holder.favoriteIcon.setImageResource(R.drawable.stary)
        }

        // Primero intentamos descargar el logo desde la url devuelta por el servidor
        var success = true
        val logoUrl = channels[i].logo

        // An empty logo string goes straight to the fallback. Picasso's error() covers failed
        // downloads, so the catch only sees exceptions thrown synchronously while the request is
        // being set up.
        if (!logoUrl.equals("")) {
            try {
                Picasso.with(context)
                        .load(logoUrl)
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(holder.logo)
            } catch (exception: Exception) {
                success = false
            }

        } else {
            success = false
        }

        // Sino ponemos el logo por defecto
        if (!success) {
            Picasso.with(context)
                    .load(R.drawable.placeholder)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.logo)
        }

        // Both activities get the id, title, synopsis, cmd, category id and type. Series also get
        // Logo and Numero. Every channel then gets the player URL, number, refer, extension, page
        // URL and password.
        view.setOnClickListener {

            val intent: Intent
            if (channels[i].type == 3) {
                intent = Intent(context, SeriesActivity::class.java)
                intent.putExtra("CodCanal", channels[i].channelId)
                intent.putExtra("Titulo", channels[i].name)
                intent.putExtra("Descripcion", channels[i].synopsis)
                intent.putExtra("UrlCanal", channels[i].cmd)
                intent.putExtra("CategoriaLiveID", channels[i].categoryId)
                intent.putExtra("Tipo", channels[i].type)
                intent.putExtra("Logo", channels[i].logo)
                intent.putExtra("Numero", channels[i].number)
            } else {
                intent = Intent(context, ReproductorActivity::class.java)
                intent.putExtra("CodCanal", channels[i].channelId)
                intent.putExtra("Titulo", channels[i].name)
                intent.putExtra("Descripcion", channels[i].synopsis)
                intent.putExtra("UrlCanal", channels[i].cmd)
                intent.putExtra("CategoriaLiveID", channels[i].categoryId)
                intent.putExtra("Tipo", channels[i].type)
            }
            intent.putExtra("Ureproductor", channels[i].urlReproductor)
            intent.putExtra("Number", channels[i].number)
            intent.putExtra("Refer", channels[i].refer)
            intent.putExtra("Extencion", channels[i].extension)
            intent.putExtra("UrlPage", channels[i].urlPage)
            intent.putExtra("Contrasena", channels[i].password)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

            if (finishOnSelect) {
                // Finalizamos el actividad para mostrar la nueva seleccionada
                (context as Activity).finish()
            }

        }


        // Sends the same channel data as the tap, but with every value converted to a string in a
        // Bundle for a PlayerFragment shown over the current activity. Returning true marks the
        // long press as consumed, so the click listener does not also fire.
        view.setOnLongClickListener {

            val fm = (context as Activity).fragmentManager
            val fh = PlayerFragment()
            val bundle = Bundle()


            bundle.putString("CodCanal", channels[i].channelId.toString())
            bundle.putString("Titulo", channels[i].name)
            bundle.putString("Descripcion", channels[i].synopsis)
            bundle.putString("UrlCanal", channels[i].cmd)
            bundle.putString("CategoriaLiveID", channels[i].categoryId.toString())
            bundle.putString("Tipo", channels[i].type.toString())
            bundle.putString("Ureproductor", channels[i].urlReproductor)
            bundle.putString("Number", channels[i].number.toString())
            bundle.putString("Refer", channels[i].refer)
            bundle.putString("Extencion", channels[i].extension)
            bundle.putString("UrlPage", channels[i].urlPage)
            bundle.putString("Contrasena", channels[i].password)


            fh.arguments = bundle
            fh.show(fm, "simple dialog")


            true
        }


        // The flag and icon are updated locally before the request is sent. The request's
        // listeners only hide the loading layout and never read the response.
        holder.favoriteIcon.setOnClickListener {

            if (channels[i].isFavorite) {
                channels[i].isFavorite = false
                holder.favoriteIcon.setImageResource(R.drawable.starg)
            } else {
                channels[i].isFavorite = true
                holder.favoriteIcon.setImageResource(R.drawable.stary)
            }

            sendFavorite(channels[i].channelId, holder)

        }



        return view
    }

    // The body carries only the two encrypted ids, not the new favorite state. A new RequestQueue
    // is created on each call.
    private fun sendFavorite(channelId: Int, channelHolder: ChannelGridViewHolder) {


        val queue = Volley.newRequestQueue(context)
        val url = UrlBuilder(context).getChannelDetailUrl()

        val customer = AppPreferences(context)
        var usuario: String

        val aes = AesCipher("YOUR_ENCRYPTION_KEY")
        var encriptado: String

        var BytesID = ByteArray(0)
        var BytesId2 = ByteArray(0)


        // UTF-8 is a charset every JVM must support, so this catch is not expected to run. If it
        // did, the arrays would stay empty.
        try {
            BytesID = customer.getUserId().toString().toByteArray(charset("UTF-8"))
            BytesId2 = channelId.toString().toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }



        // Both ids go through the same AesCipher instance, each as the UTF-8 bytes of its decimal
        // text. For example, channel 42 becomes the bytes of "42".
        usuario = aes.encrypt(BytesID)
        encriptado = aes.encrypt(BytesId2)

        // Preparamos el cuerpo de la consulta con el id del usuario y el id del canal
        val bodyData = JSONObject()
        try {
            bodyData.put("ChannelidS", encriptado)
            bodyData.put("UsuarioidS", usuario)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Mostramos el indicador de carga antes de hacer la llamada
        channelHolder.loadingLayout.visibility = android.view.View.VISIBLE


        // Each listener keeps a reference to the holder, so the response hides the indicator on
        // the cell that started the request, even if that view has since left the screen.
        val responseListener = HideLoadingOnSuccessListener(channelHolder)
        val errorListener = HideLoadingOnErrorListener(channelHolder)
        // 1 = metodo POST
        val jsonRequest = JsonObjectRequest(1, url, bodyData, responseListener, errorListener)

        queue.add(jsonRequest)
    }

    // Ignores the response body and only hides the holder's loading layout.
    private class HideLoadingOnSuccessListener(private val holder: ChannelGridViewHolder) : Response.Listener<JSONObject> {

        override fun onResponse(response: JSONObject) {

            holder.loadingLayout.visibility = android.view.View.GONE
        }
    }

    // Any Volley error just hides the loading layout, and the favorite change already shown stays
    // in place.
    private class HideLoadingOnErrorListener(private val holder: ChannelGridViewHolder) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {

            holder.loadingLayout.visibility = android.view.View.GONE
        }
    }
}
