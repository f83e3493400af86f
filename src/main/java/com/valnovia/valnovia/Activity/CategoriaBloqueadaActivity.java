/*
 * Shows a list of categories fetched from the server in one POST request, and closes when the
 * accept button is tapped. onCreate sets up the toolbar and starts the category load. For users
 * whose stored premium flag is 0, it also creates an interstitial ad and a one-second timer that
 * shows the ad once it has loaded. A banner ad loads for every user. findViewCached keeps a
 * per-activity map of looked-up views, and onDestroy stops the timer.
 */
package com.valnovia.valnovia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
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
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class CategoriaBloqueadaActivity extends AppCompatActivity {

    /**
     * Created only on the non-premium path in onCreate, so it stays null for premium users, which
     * onDestroy checks for.
     */
    private Timer timer;
    /**
     * Set together with the timer in onCreate; showInterstitialIfReady checks for null before
     * using it.
     */
    private InterstitialAd interstitialAd;

    public AdView adView;

    /**
     * Builds the interstitial for adUnitId2. Its listener callbacks are empty, so a failed load is
     * not reported and the timer simply keeps polling.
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

    /**
     * Maps a view id (as an Integer) to the View found for it; created lazily on the first
     * findViewCached call.
     */
    private HashMap viewCache;

    /**
     * Runs on every timer tick. Before the ad reports loaded, a tick does nothing. On the first
     * tick after it loads, the ad is shown and the timer is cancelled, so the interstitial appears
     * at most once per activity.
     */
    private final void showInterstitialIfReady() {
        InterstitialAd ad = interstitialAd;

        if(ad != null && ad.isLoaded()) {
            ad.show();
            timer.cancel();
        }
    }

    /**
     * Needs createInterstitialAd to have run first, because interstitialAd is dereferenced without
     * a check.
     */
    private final void loadInterstitialRequest() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        interstitialAd.loadAd(adRequest);
    }

    private final void loadCategorias() {
        AppPreferences prefs = new AppPreferences(this.getApplicationContext());
        RequestQueue requestQueue = Volley.newRequestQueue((Context) this);
        UrlBuilder urlBuilder = new UrlBuilder(this.getApplicationContext());
        // The request URL is built from the stored user id plus the interstitialAdUnitId constant.
        String url = urlBuilder.categoriesUrl(prefs.getId(), AdUnitIds.interstitialAdUnitId);
        RelativeLayout progressRelativeLayout = (RelativeLayout)this.findViewCached(R.id.lytCargando);
        // The loading overlay stays visible until one of the two listeners below hides it.
        progressRelativeLayout.setVisibility(View.VISIBLE);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The JSON response is turned back into a string because AppUtils.parseCategories
                // takes text.
                ArrayList<Category> categories = AppUtils.parseCategories(response.toString());
                CategoriaAdapter adapter = new CategoriaAdapter((Context)CategoriaBloqueadaActivity.this,categories);
                ListView categoriasListView = (ListView)CategoriaBloqueadaActivity.this.findViewCached(R.id.lstCategorias);
                categoriasListView.setAdapter((ListAdapter)adapter);
                RelativeLayout progressRelativeLayout = (RelativeLayout)CategoriaBloqueadaActivity.this.findViewCached(R.id.lytCargando);
                progressRelativeLayout.setVisibility(View.GONE);
            }
        };
        // On failure only the overlay is hidden, so the list stays empty and no message is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                RelativeLayout progressRelativeLayout = (RelativeLayout) CategoriaBloqueadaActivity.this.findViewCached(R.id.lytCargando);
                progressRelativeLayout.setVisibility(View.GONE);
            }
        };
        // POST with a null body; all parameters travel in the URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,null,responseListener,errorListener);
        requestQueue.add(jsonRequest);
    }

    /**
     * Static entry point that the timer's main-thread Runnable uses to reach the private show
     * method.
     */
    public static final void onAdTimerTick(CategoriaBloqueadaActivity activity) {
        activity.showInterstitialIfReady();
    }

    /**
     * Looks up a view once and reuses it after that. If findViewById returns null, null is stored,
     * and because get then returns null, the next call searches again.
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_categoriabloqueada);
        this.setSupportActionBar((Toolbar)this.findViewCached(R.id.toolbar));
        AppPreferences prefs = new AppPreferences(this.getApplicationContext());
        // Runs before the ad setup; the response comes back later through Volley's main-thread
        // listeners.
        this.loadCategorias();
        ((Button)this.findViewCached(R.id.btnAceptar)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CategoriaBloqueadaActivity.this.finish();
            }
        });
        // Only a premium value of exactly 0 gets the interstitial and the polling timer.
        if(prefs.getPremium() == 0) {
            this.interstitialAd = this.createInterstitialAd();
            this.loadInterstitialRequest();
            this.timer = new Timer();

            // Checks every second whether the interstitial is ready to be shown
            this.timer.schedule(new TimerTask() {
                // TimerTask runs on the Timer's own background thread, so the check is posted to
                // the main thread before it touches the ad.
                public void run() {
                    CategoriaBloqueadaActivity.this.runOnUiThread(new Runnable() {
                        public final void run() {
                            CategoriaBloqueadaActivity.onAdTimerTick(CategoriaBloqueadaActivity.this);
                        }
                    });
                }
            }, 0L, 1000L);
        }

        // The banner loads whatever the premium flag is.
        View foundView = this.findViewById(R.id.adView);
        this.adView = (AdView)foundView;
        AdRequest adRequest = (new AdRequest.Builder()).build();

        this.adView.loadAd(adRequest);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The timer is null for premium users. Cancelling it stops the polling from running after
        // the activity is gone.
        if(this.timer != null) {
            this.timer.cancel();
        }
    }
}
