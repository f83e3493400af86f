/*
 * Shows a three-level drill-down list (channels, then episodes, then chapters) fetched with Volley
 * POST requests, while a timer checks every second whether an interstitial ad is ready to show.
 * onCreate reads the launching intent's extras, starts the ad load and the timer, then calls
 * loadChannels. Tapping a row in ChannelAdapter picks the next loader from that item's level, and
 * a level-3 tap opens ReproductorActivity. Every loader replaces the shared items list and the
 * list's adapter, and sets mode, which onBackPressed reads to reload the previous level instead of
 * closing. Each request sends the user id encrypted with AesCipher.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import col.tvpatodos.tvpatodos.R;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnovia.valnovia.Utilidades.AdUnitIds;
import com.valnovia.valnovia.Utilidades.AesCipher;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.model.Server;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends Activity {

    /**
     * The one list view reused by all three levels; each successful load swaps in a new adapter.
     */
    ListView channelList;
    /**
     * Shown while an episode or chapter request runs and hidden on success or error; loadChannels
     * never shows it.
     */
    RelativeLayout loadingLayout;
    ImageButton backButton;
    InterstitialAd interstitialAd;
    /**
     * Started in onCreate to run tryShowAd every 1000 ms; cancelled once the ad is shown or in
     * onDestroy.
     */
    Timer refreshTimer;
    String channelUrl="";
    /**
     * Encrypted server id of the level-1 row last tapped; onBackPressed uses it to reload episodes
     * from mode 3, and the level-3 tap decrypts it for the player.
     */
    String selectedId="";
    int categoryId=0;
    int channelCode=0;
    int type=0;
    String logoUrl="";
    String title="";
    /**
     * Taken from the "Numero" extra and sent encrypted as IdS by loadChannels; stays 0 when the
     * intent has no extras.
     */
    int number = 0;
    /**
     * Replaced by each parsed response; when parsing yields null the list keeps its previous
     * adapter.
     */
    ArrayList<Server> items = new ArrayList<>();
    /* List level shown, used by onBackPressed:
    *   1: after loadChannels
    *   2: after loadEpisodes
    *   3: after loadChapters
    * */
    int mode = 1;
    private AdView adView;
    /**
     * Name of the tapped level-1 row; used as the title of level-2 rows and passed to the player
     * as "Descripcion".
     */
    String seasonTitle="";
    /**
     * Name of the tapped level-2 row; used as the title of level-3 rows.
     */
    String chapterTitle="";


    RequestQueue requestQueue;

    /**
     * The listener callbacks do nothing, so readiness is not pushed from here; tryShowAd polls
     * isLoaded instead.
     */
    private InterstitialAd createAd(){
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AdUnitIds.adUnitId4);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitial;
    }

    /**
     * Needs interstitialAd already set by createAd, which onCreate does just before calling this.
     */
    private void requestAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on the UI thread on each timer tick and does nothing until the ad has loaded.
     * Cancelling the timer after the first show means the ad appears at most once per activity
     * instance.
     */
    private void tryShowAd(){
        if(interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
            this.refreshTimer.cancel();
        }
    }

    /**
     * Posts the encrypted user id with the server id exactly as received, then shows the result as
     * level 2. On error only the spinner is hidden, so the list and mode stay as they were.
     */
    private void loadEpisodes(String serverID){
        AppPreferences session = new AppPreferences(this);
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = urlBuilder.getEpisodesUrl();
        AesCipher aesCipher = new AesCipher("CIPHER_KEY_PLACEHOLDER");
        // Starts empty; the UTF-8 conversion below replaces it with the bytes of the user id's
        // decimal text, e.g. id 42 gives the two bytes of "42".
        byte[] url2EncBytes = new byte[0];
        try {
            url2EncBytes = String.valueOf(session.getUserId()).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encryptedText = aesCipher.encrypt(url2EncBytes);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("UsuarioidS", encryptedText);
            jsonRequest.put("IdS", serverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonRequest2 = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                items = AppUtils.parseServers(response.toString());
                if(items!=null){
                    ChannelAdapter adapter = new ChannelAdapter(SeriesActivity.this,items);
                    channelList.setAdapter(adapter);
                }
                // mode changes only after a successful response, so a failed request leaves back
                // navigation at the current level.
                mode = 2;
                loadingLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonRequest2);
    }

    /**
     * Same flow as loadEpisodes but against the chapters URL, and it moves to mode 3.
     */
    private void loadChapters(String chapterId){
        AppPreferences session = new AppPreferences(this);
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = urlBuilder.getChaptersUrl();
        AesCipher aesCipher = new AesCipher("CIPHER_KEY_PLACEHOLDER");
        byte[] url2EncBytes = new byte[0];
        try {
            url2EncBytes = String.valueOf(session.getUserId()).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encryptedText = aesCipher.encrypt(url2EncBytes);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("UsuarioidS", encryptedText);
            jsonRequest.put("IdS", chapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonRequest2 = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                items = AppUtils.parseServers(response.toString());
                if(items!=null){
                    ChannelAdapter adapter = new ChannelAdapter(SeriesActivity.this,items);
                    channelList.setAdapter(adapter);
                }
                mode = 3;
                loadingLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonRequest2);
    }

    /**
     * Unlike the other loaders it also encrypts number and sends it as IdS, never toggles the
     * loading layout, and ignores errors.
     */
    private void loadChannels(){
        AppPreferences session = new AppPreferences(this);
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = urlBuilder.getChannelsUrl();
        AesCipher aesCipher = new AesCipher("CIPHER_KEY_PLACEHOLDER");
        byte[] conlright = new byte[0];
        byte[] conlrightNum = new byte[0];
        try {
            conlright = String.valueOf(session.getUserId()).getBytes("UTF-8");
            conlrightNum = String.valueOf(number).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encryptedText = aesCipher.encrypt(conlright);
        String encryptedNum = aesCipher.encrypt(conlrightNum);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("UsuarioidS", encryptedText);
            jsonRequest.put("IdS", encryptedNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest2 = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                items = AppUtils.parseServers(response.toString());
                if(items!=null){
                    ChannelAdapter adapter = new ChannelAdapter(SeriesActivity.this,items);
                    channelList.setAdapter(adapter);
                }
                // Back at the top level, so the next back press closes the activity.
                mode=1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(jsonRequest2);
    }

    /**
     * From mode 2 it reloads channels and from mode 3 it reloads the episodes of selectedId; only
     * mode 1 leaves the activity. Because mode updates only when a reload succeeds, a failed
     * reload keeps the level and the next back press retries it.
     */
    @Override
    public void onBackPressed() {
        if(mode==1){
            super.onBackPressed();
        }else if(mode==2){
            loadChannels();
        }else if(mode==3){
            loadEpisodes(selectedId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        channelList = (ListView) findViewById(R.id.lstTemporadaSerie);
        loadingLayout = (RelativeLayout) findViewById(R.id.lytCargando);
        backButton = (ImageButton) findViewById(R.id.imgBack);
        // The on-screen back button finishes at once, whatever level is shown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        requestQueue= Volley.newRequestQueue(this);

        // When extras exist, the three int keys must be present: casting a missing value to int
        // unboxes null and throws NullPointerException.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            channelUrl = (String)extras.get("UrlCanal");
            categoryId = (int)extras.get("CategoriaLiveID");
            channelCode = (int)extras.get("CodCanal");
            type = (int)extras.get("Tipo");
            number = (int)extras.get("Numero");
            logoUrl = (String)extras.get("Logo");
            title = (String)extras.get("Titulo");
        }
        // The ad is created and its load requested before the timer starts polling it.
        this.interstitialAd = createAd();
        requestAd();
        refreshTimer =new Timer();
        // Delay 0 and period 1000 ms; runOnUiThread is needed because TimerTask runs on the
        // timer's own thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryShowAd();
                    }
                });

            }
        }, 0, 1000);
        // First list load; it sets mode 1 when it succeeds.
        loadChannels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no further tryShowAd calls are posted after the activity is
        // destroyed.
        refreshTimer.cancel();
    }

    /**
     * Builds rows for every level: the title comes from the activity field for the item's level,
     * and the description is the item's name.
     */
    class ChannelAdapter extends ArrayAdapter<Server> {

        List<Server> items = new ArrayList<>();
        Context context;
        public ChannelAdapter(Context con, List<Server> list){
            super(con, R.layout.item_layaut_canales, list);
            this.context=con;
            this.items=list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View _row = inflater.inflate(R.layout.item_layaut_canales, parent,false);
            TextView txtTitle = (TextView) _row.findViewById(R.id.txtTitulo);
            TextView txtDesc = (TextView) _row.findViewById(R.id.txtDescripcion);
            ImageView imgLogo = (ImageView) _row.findViewById(R.id.imgLogo);
            ImageView imgFav = (ImageView) _row.findViewById(R.id.imgFavorito);
            imgFav.setVisibility(View.GONE);
            // Items whose level is not 1, 2 or 3 keep the layout's default title text.
            if(items.get(position).getLevel()==1){
                txtTitle.setText(title);
            }else if(items.get(position).getLevel()==2){
                txtTitle.setText(seasonTitle);
            }else if(items.get(position).getLevel()==3){
                txtTitle.setText(chapterTitle);
            }
            txtDesc.setText(items.get(position).getName());

            // Every row at every level shows the same logo from the intent, resized to 50x50; the
            // placeholder is used when the URL is empty or loading throws.
            if(!logoUrl.equals("")){
                try {
                    Picasso.with(context).load(logoUrl).resize(50, 50).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
                }catch (Exception e){
                    Picasso.with(context).load(R.drawable.placeholder).resize(50, 50).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
                }

            }else{
                Picasso.with(context).load(R.drawable.placeholder).resize(50, 50).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
            }

            _row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // seasonTitle and selectedId are stored before loading, since later back
                    // navigation and the level-3 player launch read them.
                    if(items.get(position).getLevel()==1){
                        seasonTitle = items.get(position).getName();
                        selectedId = items.get(position).getServerId();
                        loadEpisodes(items.get(position).getServerId());
                    }else if(items.get(position).getLevel()==2){
                        chapterTitle = items.get(position).getName();
                        loadChapters(items.get(position).getServerId());
                    }else if(items.get(position).getLevel()==3){
                        // Both ids arrive encrypted; each is decrypted and parsed as an int, so a
                        // decrypted value that is not a whole number throws NumberFormatException.
                        AesCipher aesCipher = new AesCipher("CIPHER_KEY_PLACEHOLDER");
                        int server = Integer.parseInt(aesCipher.decrypt(items.get(position).getServerId()));
                        int channel = Integer.parseInt(aesCipher.decrypt(selectedId));
                        Intent intent = new Intent(getApplicationContext(), ReproductorActivity.class);
                        intent.putExtra("CodCanal", server);
                        intent.putExtra("Titulo",items.get(position).getName());
                        intent.putExtra("Descripcion",seasonTitle);
                        intent.putExtra("UrlCanal",items.get(position).getCmd());
                        // The player receives the decrypted level-1 id as its category and type 3.
                        intent.putExtra("CategoriaLiveID",channel);
                        intent.putExtra("Tipo",3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }
            });
            return _row;
        }
    }
}
