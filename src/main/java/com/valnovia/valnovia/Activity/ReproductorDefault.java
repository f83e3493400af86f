/*
 * Lets the user choose a default player. The server's list of player names is matched with
 * AppUtils.getInstalledApps, and the result is shown in a ListView. The flow is loadReproductores,
 * then the POST response, then setItems, then populateList. populateList replaces reproductores,
 * which the item-click handler indexes by list position to store or clear the default player in
 * AppPreferences. Non-premium users get the same polled one-shot interstitial as the category
 * screen, a banner loads for everyone, and the accept button closes the activity.
 */
package com.valnovia.valnovia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import col.tvpatodos.tvpatodos.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnovia.valnovia.Utilidades.AdUnitIds;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.ChannelItem;
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.model.NamedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class ReproductorDefault extends AppCompatActivity {

    private Timer timer;
    private InterstitialAd interstitialAd;

    public AdView adView;
    /**
     * Starts empty and is replaced by populateList. Click positions index into it, so it must be
     * the same list the current adapter was built from.
     */
    private ArrayList<ChannelItem> reproductores = new ArrayList();
    /**
     * Player names parsed from the server response, kept so that the adapter can be rebuilt after
     * a click.
     */
    private ArrayList<NamedItem> items = new ArrayList();

    /**
     * Builds the rows from AppUtils.getInstalledApps, given the server names, and binds a new
     * adapter holding both lists.
     */
    private final void populateList(ArrayList<NamedItem> items) {
        this.reproductores = AppUtils.getInstalledApps(true,this.getApplicationContext(),items);
        ListView listView = (ListView)this.findViewCached(R.id.lstReproductores);
        ReproductorAdapter adapter = new ReproductorAdapter(this,this.reproductores,listView,items);

        listView.setAdapter(adapter);
    }

    public final ArrayList<ChannelItem> getReproductores() {
        return this.reproductores;
    }

    public final ArrayList<NamedItem> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<NamedItem> items) {
        this.items = items;
    }

    /**
     * Interstitial for adUnitId2 with empty callbacks, so a failed load just leaves the timer
     * polling.
     */
    private final InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd((Context) this);
        ad.setAdUnitId(AdUnitIds.adUnitId2);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return ad;
    }

    private HashMap viewCache;

    /**
     * Shows the interstitial on the first timer tick after it has loaded, then cancels the timer,
     * so it appears at most once.
     */
    private final void showInterstitialIfReady() {
        InterstitialAd ad = interstitialAd;

        if(ad != null && ad.isLoaded()) {
            ad.show();
            timer.cancel();
        }
    }

    /**
     * Shows the loading overlay and POSTs to the players URL. Success parses the names and fills
     * the list; either outcome hides the overlay.
     */
    private final void loadReproductores() {
        AppPreferences prefs = new AppPreferences(this.getApplicationContext());
        RequestQueue requestQueue = Volley.newRequestQueue((Context) this);
        UrlBuilder urlBuilder = new UrlBuilder(this.getApplicationContext());
        String url = urlBuilder.getPlayersUrl();
        RelativeLayout progressRelativeLayout = (RelativeLayout)this.findViewCached(R.id.lytCargando);
        progressRelativeLayout.setVisibility(View.VISIBLE);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed names are stored first and then read back through getItems, so
                // loadedItems is the same list that was just set.
                ArrayList<NamedItem> names = AppUtils.parseNames(response.toString());
                ReproductorDefault.this.setItems(names);
                ReproductorDefault activity = ReproductorDefault.this;
                ArrayList<NamedItem> loadedItems = ReproductorDefault.this.getItems();

                ReproductorDefault.bindItemsAfterLoad(activity, loadedItems);
                RelativeLayout loadingLayout = (RelativeLayout) ReproductorDefault.this.findViewCached(R.id.lytCargando);
                loadingLayout.setVisibility(View.GONE);
            }
        };
        // On failure the list keeps whatever it had; on first load that is nothing, and no message
        // is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                RelativeLayout loadingLayout = (RelativeLayout)ReproductorDefault.this.findViewCached(R.id.lytCargando);
                loadingLayout.setVisibility(View.GONE);
            }
        };
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,null,responseListener,errorListener);
        requestQueue.add(jsonRequest);
    }

    private final void loadInterstitialRequest() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Static bridge from the timer's main-thread Runnable to the private show method.
     */
    public static final void onAdTimerTick(ReproductorDefault activity) {
        activity.showInterstitialIfReady();
    }

    /**
     * Caches views by id. A null lookup result is stored, but because get then returns null, the
     * next call looks it up again.
     */
    public View findViewCached(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i),view);
        }

        return view;
    }

    /**
     * Static bridge that the response listener uses to reach the private populateList.
     */
    public static final void bindItemsAfterLoad(ReproductorDefault activity, ArrayList items) {
        activity.populateList(items);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reproductordefault);
        this.setSupportActionBar((Toolbar)this.findViewCached(R.id.toolbar));
        // Declared final so the click listener below can use it.
        final AppPreferences prefs = new AppPreferences(this.getApplicationContext());
        ((Button)this.findViewCached(R.id.btnAceptar)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ReproductorDefault.this.finish();
            }
        });
        // Only a premium value of 0 gets the interstitial and its one-second polling timer.
        if(prefs.getPremium() == 0) {
            this.interstitialAd = this.createInterstitialAd();
            this.loadInterstitialRequest();
            this.timer = new Timer();

            // Checks every second whether the interstitial is ready to be shown
            this.timer.schedule(new TimerTask() {
                // Runs on the Timer's background thread and posts each check to the main thread.
                public void run() {
                    ReproductorDefault.this.runOnUiThread(new Runnable() {
                        public final void run() {
                            ReproductorDefault.onAdTimerTick(ReproductorDefault.this);
                        }
                    });
                }
            }, 0L, 1000L);
        }
        ((ListView)this.findViewCached(R.id.lstReproductores)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A zero count stores that row's subtitle as the default player; any other count
            // clears it to null. For example, tapping a row whose count is 2 stores null. Before
            // the load completes the list has no rows, so no click can index into the empty
            // reproductores.
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ChannelItem> reproductorList = ReproductorDefault.this.getReproductores();

                if (reproductorList.get(position).count == 0) {
                    prefs.setDefaultPlayer(ReproductorDefault.this.getReproductores().get(position).subtitle);
                } else {
                    prefs.setDefaultPlayer((String) null);
                }

                ListView listView = (ListView) ReproductorDefault.this.findViewCached(R.id.lstReproductores);
                ArrayList<NamedItem> currentItems = ReproductorDefault.this.getItems();

                // Rebinds a new adapter over the same lists so that the rows redraw for the
                // default player that was just changed.
                ReproductorAdapter adapter = new ReproductorAdapter(ReproductorDefault.this, reproductorList, listView, currentItems);
                listView.setAdapter(adapter);
            }
        });

        View foundView = this.findViewById(R.id.adView);
        this.adView = (AdView)foundView;
        AdRequest adRequest = (new AdRequest.Builder()).build();

        this.adView.loadAd(adRequest);
        // The load starts last, after the click listener is in place; the overlay covers the list
        // until the response arrives.
        this.loadReproductores();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The timer is null for premium users. Cancelling it stops the polling once the activity
        // is destroyed.
        if(this.timer != null) {
            this.timer.cancel();
        }
    }
}
