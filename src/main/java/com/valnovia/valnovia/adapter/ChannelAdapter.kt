/*
 * Shows a list of Channel objects as Android list rows and reacts to taps on them. Each row shows
 * the channel's name, synopsis, lock and favorite icons, and a logo loaded with Picasso. A tap
 * opens SeriesActivity for type 3 and ReproductorActivity for any other type, passing the
 * channel's fields as intent extras. A long press opens a PlayerFragment dialog with the same
 * fields as string arguments. Tapping the star flips the favorite flag and sends a Volley request,
 * during which the row's loading view stays visible.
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
 * finishOnClick decides whether the host activity closes after a row tap. The list is kept by
 * reference, so favorite toggles change the caller's Channel objects.
 */
class ChannelAdapter(
    context: Context,
    listaCanales: ArrayList<Channel>,
    private val finishOnClick: Boolean
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val channels: ArrayList<Channel> = listaCanales
    private val context: Context = context

    override fun getCount(): Int = channels.size
    override fun getItem(position: Int): Any = channels[position]
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * convertView is ignored and a new row is inflated on every call, so each row gets its own
     * holder and listeners bound to its position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val preferences = AppPreferences(context)

        val view = inflater.inflate(R.layout.item_layaut_canales, parent, false)
        val holder = ChannelListViewHolder(view)
        view.tag = holder

        holder.title.text = channels[position].name
        holder.description.text = channels[position].synopsis

        // Only unblocked channels hide the lock icon. Because the row is freshly inflated, blocked
        // channels keep the layout's default icon state.
        if (!channels[position].isBlocked) {
            holder.lockedIcon.visibility = View.GONE
        }

        // Non-favorite channels keep the layout's default star image; starg is only set later,
        // when the user toggles the star off.
        if (channels[position].isFavorite) {
            holder.favoriteIcon.setImageResource(R.drawable.stary)
        }

        // Falls back to the placeholder when there is no logo or loading it fails
        var thumbnailLoaded = false
        // An empty logo string skips straight to the placeholder branch below.
        if (!channels[position].logo.equals("", false)) {
            try {
                Picasso.with(context)
                    .load(channels[position].logo)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.logo)
                // This is reached only if the Picasso call chain does not throw. A download that
                // fails later is covered by error(), not by this flag.
                thumbnailLoaded = true
            } catch (e: Exception) {
            }
        }

        if (!thumbnailLoaded) {
            Picasso.with(context)
                .load(R.drawable.placeholder)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.logo)
        }

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent
                // Type 3 routes to SeriesActivity, which also receives Logo and Numero; every
                // other type goes to ReproductorActivity.
                if (channels[position].type == 3) {
                    intent = Intent(context, SeriesActivity::class.java)
                    intent.putExtra("CodCanal", channels[position].channelId)
                    intent.putExtra("Titulo", channels[position].name)
                    intent.putExtra("Descripcion", channels[position].synopsis)
                    intent.putExtra("UrlCanal", channels[position].cmd)
                    intent.putExtra("CategoriaLiveID", channels[position].categoryId)
                    intent.putExtra("Tipo", channels[position].type)
                    intent.putExtra("Logo", channels[position].logo)
                    intent.putExtra("Numero", channels[position].number)
                } else {
                    intent = Intent(context, ReproductorActivity::class.java)
                    intent.putExtra("CodCanal", channels[position].channelId)
                    intent.putExtra("Titulo", channels[position].name)
                    intent.putExtra("Descripcion", channels[position].synopsis)
                    intent.putExtra("UrlCanal", channels[position].cmd)
                    intent.putExtra("CategoriaLiveID", channels[position].categoryId)
                    intent.putExtra("Tipo", channels[position].type)
                }

                // These extras are added for both target activities.
                intent.putExtra("Ureproductor", channels[position].urlReproductor)
                intent.putExtra("Number", channels[position].number)
                intent.putExtra("Refer", channels[position].refer)
                intent.putExtra("Extencion", channels[position].extension)
                intent.putExtra("UrlPage", channels[position].urlPage)
                intent.putExtra("Contrasena", channels[position].password)

                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)

                // The cast requires the context to be an Activity whenever finishOnClick is true.
                if (finishOnClick) (context as Activity).finish()
            }
        })

        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // The long press also casts the context to Activity to reach its fragment manager.
                val fragmentManager = (context as Activity).fragmentManager
                val dialogFragment = PlayerFragment()

                val args = Bundle()
                // Every argument is stored as a string, with numbers converted by toString. For
                // example, channelId 42 becomes "42", so the dialog reads each value with
                // getString.
                args.putString("CodCanal", channels[position].channelId.toString())
                args.putString("Titulo", channels[position].name)
                args.putString("Descripcion", channels[position].synopsis)
                args.putString("UrlCanal", channels[position].cmd)
                args.putString("CategoriaLiveID", channels[position].categoryId.toString())
                args.putString("Tipo", channels[position].type.toString())
                args.putString("Ureproductor", channels[position].urlReproductor)
                args.putString("Number", channels[position].number.toString())
                args.putString("Refer", channels[position].refer)
                args.putString("Extencion", channels[position].extension)
                args.putString("UrlPage", channels[position].urlPage)
                args.putString("Contrasena", channels[position].password)

                dialogFragment.arguments = args
                dialogFragment.show(fragmentManager, "simple dialog")
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true
            }
        })

        holder.favoriteIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The model and the icon change locally before the request is sent. The response
                // and error listeners only hide the loading view, so the server's reply never
                // changes this state.
                if (channels[position].isFavorite) {
                    channels[position].isFavorite = false
                    holder.favoriteIcon.setImageResource(R.drawable.starg)
                } else {
                    channels[position].isFavorite = true
                    holder.favoriteIcon.setImageResource(R.drawable.stary)
                }
                sendFavoriteRequest(channels[position].channelId, holder)
            }
        })

        return view
    }

    // Posts the encrypted channel and user ids, showing the loading view until the reply arrives
    private fun sendFavoriteRequest(channelId: Int, holder: ChannelListViewHolder) {
        // A new request queue is created on every toggle.
        val requestQueue = Volley.newRequestQueue(context)
        val url = UrlBuilder(context).channelDetailUrl
        val preferences = AppPreferences(context)
        val cipher = AesCipher("CIPHER_KEY_PLACEHOLDER")

        val userId = preferences.userId.toString()
        // If UTF-8 encoding throws, the ids fall back to these empty arrays.
        var userIdBytes = ByteArray(0)
        var channelIdBytes = ByteArray(0)
        try {
            userIdBytes = userId.toByteArray(charset("UTF-8"))
            channelIdBytes = channelId.toString().toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val encryptedUserId = cipher.encrypt(userIdBytes)
        val encryptedChannelId = cipher.encrypt(channelIdBytes)

        // The server receives the two encrypted ids under the keys ChannelidS and UsuarioidS.
        val payload = JSONObject()
        try {
            payload.put("ChannelidS", encryptedChannelId)
            payload.put("UsuarioidS", encryptedUserId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The loading view shown here is hidden by ChannelLoadListener on success or by
        // ChannelErrorListener on failure.
        holder.loadingLayout.visibility = View.VISIBLE

        // 1 = POST
        val request = JsonObjectRequest(1, url, payload,
            ChannelLoadListener(holder),
            ChannelErrorListener(holder))

        // Volley delivers the reply on the main thread, so the listeners can change the holder's
        // views directly.
        requestQueue.add(request)
    }
}
