/*
 * Plays one live TV channel full screen and offers a side list of other channels from the same
 * category. onCreate reads the channel from intent extras, builds an ExoPlayer, starts a
 * one-second poll for an interstitial ad and takes a wake lock. It then follows one of three
 * routes: a JSON server lookup for type 3, a decrypt-and-resolve of the URL extra when it is
 * non-empty, or a lookup by channel code. Each route decrypts a stream command; a purely numeric
 * result goes through fetchLoginData and PortalClient, and anything else goes through the choice
 * between the in-app player, a player selector and an external app. That choice reads preferences
 * and the externalPlayerAllowed flag, which the ad callbacks set, while streamUrl, userAgent,
 * playUrl and resolvedUrl are shared between the UI thread, background threads and Volley
 * callbacks.
 */
package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.valnovia.valnovia.Utilidades.AdUnitIds;
import com.valnovia.valnovia.Utilidades.AesCipher;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.PortalClient;
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.adapter.ChannelAdapter;
import com.valnovia.valnovia.model.Channel;
import com.valnovia.valnovia.model.Server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as ExoPlayer's video debug listener, registered in playStream and playStreamDirect; of
 * those callbacks only size changes are logged.
 */
public class ReproductorActivity extends AppCompatActivity implements VideoRendererEventListener {
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Kept so that error recovery and onRestart can prepare the same looping HLS source again
     * without rebuilding it.
     */
    private LoopingMediaSource mediaSource;
    RequestQueue requestQueue;
    AppPreferences prefs;
    /**
     * Starts as the encrypted command from the UrlCanal extra; resolveStream, loadChannelByCode
     * and loadChannelFromJson overwrite it with the decrypted or scraped URL.
     */
    String streamUrl = "";
    /**
     * Sent as the HTTP User-Agent by both the page scraper and ExoPlayer's data source; it is
     * decrypted in resolveStream and loadChannelByCode but left as the raw extra on the type 3
     * route.
     */
    String userAgent = "";
    int categoryId = 0;
    int channelCode = 0;
    /**
     * Route selector from the Tipo extra: 3 uses loadChannelFromJson, 4 and 5 scrape pageUrl and
     * default the scheme to http: or https:, and 2 always takes the ad branch in onCreate.
     */
    int streamType = 0;
    int channelNumber = 0;
    /**
     * Portal result cache: fetchLoginData calls PortalClient only while this is still empty, so a
     * second fetch in the same activity reuses the first result.
     */
    String resolvedUrl = "";
    String requestUrl = "";
    /**
     * URL finally handed to a player; the selector buttons and every ad callback read it, and the
     * ad callbacks open an external app only once it is non-empty.
     */
    String playUrl = "";
    Toolbar toolbar;
    RelativeLayout loadingLayout;
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    String referer = "";
    /**
     * Regular expression applied to the scraped page text; its capture groups provide the stream
     * URL.
     */
    String urlPattern = "";
    String pageUrl = "";
    String password = "";
    /**
     * true means the next toggle tap slides the channel list in, false means it slides it out.
     */
    boolean channelsVisible = true;
    /**
     * Gate for handing playback to the preferred external app: set in onCreate when no
     * interstitial is used, otherwise only after the ad closes, fails to load or opens.
     */
    boolean externalPlayerAllowed = false;
    ListView channelList;
    RelativeLayout selectorLayout;
    Button selectPlayerButton;
    Button appPlayerButton;
    Button alwaysAppButton;
    ImageView categoriesToggle;
    /**
     * Written by loadChannelList, loadChannelByCode and loadChannelFromJson's sibling paths and
     * read by the item-click handler by list position, so whichever response is parsed last is
     * what a tap indexes into.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    ArrayList<Server> jsonChannels = new ArrayList<>();
    /**
     * Drives the once-per-second ad poll started in onCreate; cancelled when the ad is shown and
     * in onDestroy.
     */
    Timer timer;
    PowerManager.WakeLock wakeLock;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Volley method code passed to every request built here; in Volley's Request.Method constants
     * 1 is POST.
     */
    final int requestMethod = 1;



    /**
     * Decrypts the command and user agent with the stream key, then decides how to reach a
     * playable URL. A decrypted value that parses as an int is treated as a portal reference and
     * goes to fetchLoginData; types 4 and 5 scrape a page for the URL; any other value is played
     * as it is through launchPlayback.
     */
    private void resolveStream(String streamUrl, String userAgent) {
        AesCipher aesCipher = new AesCipher("STREAM_KEY_PLACEHOLDER");
        this.streamUrl = aesCipher.decrypt(streamUrl);
        this.userAgent = aesCipher.decrypt(userAgent);

        if (isNumeric(this.streamUrl)) {
            fetchLoginData();
        } else {
            if (streamType == 4 || streamType == 5) {
                // Runs on a separate thread because jsoup performs blocking network I/O, which
                // Android does not allow on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            org.jsoup.Connection conn;
                            // With no password the request uses jsoup's default GET; otherwise the
                            // password is sent as a form field in a POST. Both use a 15 second
                            // timeout, follow redirects and send the stored referer.
                            if (password.equals("")) {
                                conn = Jsoup.connect(pageUrl)
                                        .ignoreContentType(true).userAgent(ReproductorActivity.this.userAgent).referrer(referer)
                                        .timeout(15000).followRedirects(true);

                            } else {
                                conn = Jsoup.connect(pageUrl)
                                        .ignoreContentType(true).userAgent(ReproductorActivity.this.userAgent).referrer(referer)
                                        .timeout(15000).followRedirects(true).data("password", password)
                                        .method(org.jsoup.Connection.Method.POST);
                            }

                            // ignoreContentType lets non-HTML responses be parsed too; the regex
                            // then runs over the document's serialized HTML, not the raw response
                            // bytes.
                            org.jsoup.nodes.Document resp = conn.execute().parse();
                            Pattern pt = Pattern.compile(urlPattern);
                            Matcher mt = pt.matcher(resp.toString());

                            // Every capture group of every match overwrites streamUrl in turn, so
                            // the last group of the last match wins; with no match streamUrl keeps
                            // its decrypted value.
                            while (mt.find()) {
                                System.out.println("Full match: " + mt.group(0));
                                for (int i = 1; i <= mt.groupCount(); i++) {
                                    ReproductorActivity.this.streamUrl = mt.group(i);
                                    // Single quotes are stripped because the captured text may
                                    // include the quotes around a script literal.
                                    ReproductorActivity.this.streamUrl = ReproductorActivity.this.streamUrl.replace("'", "");
                                    // The test is contains, not startsWith: a value with "http"
                                    // anywhere in any case, including https, is left alone, while
                                    // a scheme-relative value starting with // gains http: for
                                    // type 4 or https: for type 5.
                                    if (streamType == 4 && !ReproductorActivity.this.streamUrl.toUpperCase().contains("HTTP")) {
                                        ReproductorActivity.this.streamUrl = "http:" + ReproductorActivity.this.streamUrl;
                                    } else if (streamType == 5 && !ReproductorActivity.this.streamUrl.toUpperCase().contains("HTTP")) {
                                        ReproductorActivity.this.streamUrl = "https:" + ReproductorActivity.this.streamUrl;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                        }

                        // Reached after success and after an IOException alike, so launchPlayback
                        // always runs, back on the UI thread because it touches views and the
                        // player.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchPlayback();
                            }
                        });
                    }
                }).start();
            } else {
                // Types other than 4 and 5 use the decrypted value directly as the stream URL.
                launchPlayback();
            }
        }
    }

    /**
     * Accepts only values Integer.parseInt accepts: "123" and "-5" give true, while "12a", "",
     * null and "3000000000" (beyond int range) give false.
     */
    public static boolean isNumeric(String strNum) {
        try {
            Integer.parseInt(strNum);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds a looping HLS source for the URL and starts playback in the in-app player, showing
     * the loading overlay until the first player event hides it. An empty URL shows an error toast
     * and hides the overlay instead.
     */
    private void playStream(String streamUrl) {
        if (streamUrl.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Ocurrio un error al reproducir el canal", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        this.streamUrl = streamUrl;
        loadingLayout.setVisibility(View.VISIBLE);
        Uri mp4VideoUri = Uri.parse(streamUrl);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                userAgent, bandwidthMeter);
        new DefaultExtractorsFactory();
        // The third argument is the minimum retry count for failed loads; the source is wrapped in
        // LoopingMediaSource so that the timeline restarts when it ends.
        HlsMediaSource hlsMediaSource =
                new HlsMediaSource(mp4VideoUri, dataSourceFactory,1, null, null);
        mediaSource = new LoopingMediaSource(hlsMediaSource);
        player.prepare(mediaSource);
        // Every callback except the repeat-mode one hides the loading overlay, so the first event
        // of any kind clears it.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onRepeatModeChanged(int i) {
                Log.v("MainActivity", "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onLoadingChanged(boolean b) {
                Log.v("MainActivity", "Listener-onLoadingChanged...isLoading:" + b);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("MainActivity", "Listener-onPlayerStateChanged..." + playbackState);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("MainActivity", "Listener-onPlaybackParametersChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v("MainActivity", "Listener-onTimelineChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("MainActivity", "Listener-onTracksChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity() {
                Log.v("MainActivity", "Listener-onPositionDiscontinuity...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("MainActivity", "Listener-onPlayerError...");
                // Recovery restarts the same media source after stopping; there is no retry limit,
                // so a permanently failing stream keeps being prepared again.
                player.stop();
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
        player.setPlayWhenReady(true);
        // Registers this activity for video renderer events such as size changes.
        player.setVideoDebugListener(this);
    }

    /**
     * Same pipeline as playStream but leaves the loading overlay as it is, because fetchLoginData
     * has already shown it on the portal route that calls this.
     */
    private void playStreamDirect(String streamUrl) {
        if (streamUrl.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Ocurrio un error al reproducir el canal", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        this.streamUrl = streamUrl;

        Uri mp4VideoUri = Uri.parse(streamUrl);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                userAgent, bandwidthMeter);
        new DefaultExtractorsFactory();
        HlsMediaSource hlsMediaSource =
                new HlsMediaSource(mp4VideoUri, dataSourceFactory,1, null, null);
        mediaSource = new LoopingMediaSource(hlsMediaSource);
        player.prepare(mediaSource);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onRepeatModeChanged(int i) {
                Log.v("MainActivity", "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onLoadingChanged(boolean b) {
                Log.v("MainActivity", "Listener-onLoadingChanged...isLoading:" + b);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("MainActivity", "Listener-onPlayerStateChanged..." + playbackState);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("MainActivity", "Listener-onPlaybackParametersChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v("MainActivity", "Listener-onTimelineChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("MainActivity", "Listener-onTracksChanged...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity() {
                Log.v("MainActivity", "Listener-onPositionDiscontinuity...");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("MainActivity", "Listener-onPlayerError...");
                player.stop();
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
        player.setPlayWhenReady(true);
        player.setVideoDebugListener(this);
    }

    /**
     * Decides where a non-portal URL plays. With no preferred external app, the stored always-app
     * choice plays it in-app, or else the selector overlay is shown; with a preferred app, the
     * chooser is started only once externalPlayerAllowed is true.
     */
    private void launchPlayback() {
        // Stored before any branch so the selector buttons and the ad callbacks can use the URL
        // later.
        playUrl = streamUrl;

        if (prefs.getDefaultPlayer() == null ||  prefs.getDefaultPlayer().equals("")) {
            if (prefs.isAlwaysAppPlayer()) {
                playStream(streamUrl);
            } else {
                com.valnovia.valnovia.Utilidades.AppUtils.animateVisibility(selectorLayout, View.VISIBLE);
            }
        } else {
            // When the flag is still false nothing happens here; an ad callback then launches the
            // external app from playUrl once the ad closes, fails or opens.
            if (externalPlayerAllowed) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(playUrl), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Restricting the intent to the preferred package limits the chooser to that app,
                // and finish() leaves this screen once it is handed over.
                intent.setPackage(prefs.getDefaultPlayer());
                startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                finish();
            }
        }
    }

    /**
     * Creates the interstitial and attaches callbacks that finish any pending external-player
     * hand-off. Each of the three callbacks launches the preferred app when playUrl and a
     * preferred app are both set, then sets externalPlayerAllowed so later routes may go external
     * directly.
     */
    private com.google.android.gms.ads.InterstitialAd createInterstitialAd() {
        com.google.android.gms.ads.InterstitialAd iAd = new com.google.android.gms.ads.InterstitialAd(this);
        iAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);
        iAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Fires when the user dismisses the ad; the hand-off waits until then so the ad is
            // seen before leaving the activity.
            @Override public void onAdClosed() {
                SimpleExoPlayer player = ReproductorActivity.this.player;

                if (!playUrl.equals("") &&  ( prefs.getDefaultPlayer() != null) && !prefs.getDefaultPlayer().equals("")) {
                    if (!playUrl.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(playUrl), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(prefs.getDefaultPlayer());
                        startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                        finish();
                    }
                }
                // Set even when no launch happened, for example when playUrl is still empty
                // because a portal lookup is in progress.
                externalPlayerAllowed = true;
            }

            // A failed load is treated like a closed ad, so a missing ad never blocks the external
            // hand-off.
            @Override public void onAdFailedToLoad(int i) {
                SimpleExoPlayer player = ReproductorActivity.this.player;

                if (!playUrl.equals("") &&  ( prefs.getDefaultPlayer() != null) && !prefs.getDefaultPlayer().equals("")) {
                    if (!playUrl.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(playUrl), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(prefs.getDefaultPlayer());
                        startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                        finish();
                    }
                }
                externalPlayerAllowed = true;
            }

            // Unlike the other two callbacks this one acts only when the player exists, which is
            // the case once onCreate has run.
            @Override public void onAdOpened() {
                if (player != null) {
                    if (!playUrl.equals("") &&  ( prefs.getDefaultPlayer() != null) && !prefs.getDefaultPlayer().equals("")) {
                        if (!playUrl.equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(playUrl), "video/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(prefs.getDefaultPlayer());
                            startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                            finish();
                        }
                    }
                    externalPlayerAllowed = true;
                }
            }
        });

        return iAd;
    }

    /**
     * Shows the interstitial as soon as it has loaded. It is called every second by the timer, so
     * the first tick after loading shows it; without an ad object the poll keeps running until
     * onDestroy.
     */
    private void showAdIfReady() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Stops the poll so the timer shows the ad at most once; cancelling an already
                // cancelled Timer has no effect.
                timer.cancel();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after createInterstitialAd, since it loads into the interstitialAd field.
     */
    private void loadAdRequest() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Handles the portal route: fetches the credentials for channelNumber, resolves the stream on
     * a background thread through PortalClient, then plays in-app or hands off externally. The
     * loading overlay is shown first and is hidden only by a network error or by a player event.
     */
    private void fetchLoginData(){
        loadingLayout.setVisibility(View.VISIBLE);
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        requestUrl = urlBuilder.getChannelsByProviderUrl(channelNumber);
        StringRequest stringRequest = new StringRequest(requestMethod,
                requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    // Expects the credentials under a Data object with Mac, Login, Portal and
                    // Image keys; a missing key throws JSONException, which the catch below logs,
                    // leaving the overlay visible.
                    JSONObject jObj = new JSONObject(response).getJSONObject("Data");

                    final String mac = jObj.get("Mac").toString();
                    final String login = jObj.get("Login").toString();
                    final String portal = jObj.get("Portal").toString();
                    final String image = jObj.get("Image").toString();

                    // An empty Mac ends the route here with no playback and the overlay still
                    // showing.
                    if (mac != null && !mac.equals("")) {
                        // A separate thread is used because PortalClient.resolveStream is called
                        // synchronously and may block on the network.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop body runs at most once, with a equal to 1, and only
                                // while resolvedUrl is empty.
                                for (int a = 1; ( resolvedUrl.isEmpty() &&  a < 2); a++) {
                                    resolvedUrl = PortalClient.resolveStream(streamUrl, mac, login, portal, userAgent, image);

                                }

                                playUrl = resolvedUrl;

                                // Unlike launchPlayback, this path does not consult the always-app
                                // setting or the selector: with no preferred app, portal streams
                                // go straight to the in-app player.
                                if (prefs.getDefaultPlayer() == null ||  prefs.getDefaultPlayer().equals("")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Posted to the UI thread because playStreamDirect
                                                // changes views and drives the player; an empty
                                                // resolvedUrl reaches its empty check and shows the
                                                // error toast.
                                                playStreamDirect(resolvedUrl);
                                            }
                                            catch (Exception e){
                                            }
                                        }
                                    });

                                } else {
                                    // With a preferred app but the ad flow still pending, nothing
                                    // starts here; playUrl is already set, so an ad callback
                                    // performs the hand-off later.
                                    if (externalPlayerAllowed) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(playUrl), "video/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setPackage(prefs.getDefaultPlayer());
                                        startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                        finish();
                                    }
                                }
                            }
                        }).start();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only hides the overlay; no message is shown.
                loadingLayout.setVisibility(View.GONE);
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Loads the channels of categoryId for the side list; the response parse also replaces the
     * channels field used by the item-click handler. Errors are ignored, so the list simply stays
     * empty and the toggle reports that channels were not loaded.
     */
    private void loadChannelList(){
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String requestUrl = urlBuilder.channelsByCategoryUrl(categoryId, prefs.getId());
        StringRequest stringRequest = new StringRequest(requestMethod,
                requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                channels = AppUtils.parseChannels(response);

                if (channels != null) {
                    ChannelAdapter channelAdapter = new ChannelAdapter(ReproductorActivity.this, channels, true);
                    channelList.setAdapter(channelAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Looks the channel up by channelCode when no URL came with the intent. The code is encrypted
     * with the request key for the query, and the first returned channel's command and user agent
     * are decrypted with the stream key, then routed like resolveStream's non-scraping cases.
     */
    private void loadChannelByCode(){
        AesCipher aesCipher = new AesCipher("REQUEST_KEY_PLACEHOLDER");
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String channelCodeEncrypted = "";
        byte[] channelCodeBytes = new byte[0];

        try {
            // The code is sent as its decimal text, so for example 42 becomes the two UTF-8 bytes
            // of "42" before encryption.
            channelCodeBytes = String.valueOf(channelCode).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        channelCodeEncrypted = aesCipher.encrypt(channelCodeBytes);

        try {
            // URL-encoded so that any reserved characters in the ciphertext survive as query text;
            // if encoding fails the raw ciphertext is used.
            channelCodeEncrypted = URLEncoder.encode(channelCodeEncrypted,"utf-8");
        }
        catch(Exception ex){}

        String requestUrl = urlBuilder.getChannelByChannelIdUrl(channelCodeEncrypted, prefs.getId());
        loadingLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(requestMethod,
                requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                channels = AppUtils.parseChannels(response);

                if (channels != null) {
                    // An empty or unparseable response does nothing further, leaving the loading
                    // overlay shown.
                    if (channels.size() > 0) {
                        AesCipher aesCipher = new AesCipher("STREAM_KEY_PLACEHOLDER");
                        streamUrl = aesCipher.decrypt(channels.get(0).getCmd());
                        userAgent = aesCipher.decrypt(channels.get(0).getUrlReproductor());

                        // A numeric command marks a portal channel and goes to fetchLoginData, as
                        // in resolveStream.
                        if (isNumeric(streamUrl)){
                            fetchLoginData();
                        }
                        else {
                            playUrl = streamUrl;

                            // Same three-way choice as launchPlayback, repeated inline: in-app
                            // when always-app is set, the selector otherwise, or the external app
                            // once the ad flow allows it.
                            if (prefs.getDefaultPlayer() == null ||  prefs.getDefaultPlayer().equals("")) {
                                if (prefs.isAlwaysAppPlayer()) {
                                    playStream(streamUrl);
                                } else {
                                    AppUtils.animateVisibility(selectorLayout, View.VISIBLE);
                                }
                            } else {
                                if (externalPlayerAllowed) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(playUrl), "video/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage(prefs.getDefaultPlayer());
                                    startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                    finish();
                                }
                            }
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Type 3 route: posts the user id and channel code, each encrypted with the request key, as a
     * JSON body to the servers URL and plays the first returned server. Only the command is
     * decrypted; userAgent stays as the raw intent extra.
     */
    private void loadChannelFromJson(){
        AppPreferences preferences = new AppPreferences(this);
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String requestUrl = urlBuilder.getServersUrl();
        AesCipher aesCipher = new AesCipher("REQUEST_KEY_PLACEHOLDER");
        String userId = "";
        String jsonId = "";
        byte[] userIdBytes = new byte[0];
        byte[] jsonIdBytes = new byte[0];

        try {
            // Both ids are encrypted as their decimal UTF-8 text, matching loadChannelByCode's
            // encoding of the code.
            userIdBytes = String.valueOf(preferences.getUserId()).getBytes("UTF-8");
            jsonIdBytes = String.valueOf(channelCode).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        userId = aesCipher.encrypt(userIdBytes);
        jsonId = aesCipher.encrypt(jsonIdBytes);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("UsuarioidS", userId);
            jsonBody.put("IdS", jsonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(requestMethod,
                requestUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The JSON reply is serialized back to text because AppUtils.parseServers takes a
                // string.
                jsonChannels = AppUtils.parseServers(response.toString());

                if (jsonChannels != null) {
                    if (jsonChannels.size() > 0) {
                        AesCipher aesCipher = new AesCipher("STREAM_KEY_PLACEHOLDER");
                        streamUrl = aesCipher.decrypt(jsonChannels.get(0).getCmd());

                        // Numeric commands go through the portal lookup; anything else is routed
                        // like launchPlayback.
                        if (isNumeric(streamUrl)){
                            fetchLoginData();
                        }
                        else {
                            playUrl = streamUrl;

                            if (prefs.getDefaultPlayer() == null ||  prefs.getDefaultPlayer().equals("")) {
                                if (prefs.isAlwaysAppPlayer()) {
                                    playStream(streamUrl);
                                } else {
                                    AppUtils.animateVisibility(selectorLayout, View.VISIBLE);
                                }
                            } else {
                                if (externalPlayerAllowed) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(playUrl), "video/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage(prefs.getDefaultPlayer());
                                    startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                    finish();
                                }
                            }
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Renderer debug callbacks arrive because of setVideoDebugListener; dropped frames are not
     * acted on.
     */
    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs) {

    }

    /**
     * Every orientation case is a no-op, so only the superclass handling has any effect.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
            default:
                break;
        }
    }

    /**
     * Reads the channel extras, wires the views and buttons, sets up ads, the poll timer, the wake
     * lock and the player, and finally starts one of the three loading routes. The player has to
     * exist before any route runs, because each route can reach playStream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, otherwise Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(col.tvpatodos.tvpatodos.R.layout.activity_reproductor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs = new AppPreferences(getApplicationContext());

        // Keys must match the ones the item-click handler below puts, since this activity
        // relaunches itself to switch channels.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            streamUrl = (String) bundle.get("UrlCanal");
            categoryId = (int) bundle.get("CategoriaLiveID");
            channelCode = (int) bundle.get("CodCanal");
            streamType = (int) bundle.get("Tipo");
            userAgent = (String) bundle.get("Ureproductor");
            channelNumber = bundle.getInt("Number");
            referer = (String) bundle.get("Refer");
            urlPattern = (String) bundle.get("Extencion");
            pageUrl = (String) bundle.get("UrlPage");
            password = (String) bundle.get("Contrasena");
        }

        categoriesToggle = findViewById(col.tvpatodos.tvpatodos.R.id.imgCategorias);
        channelList = findViewById(col.tvpatodos.tvpatodos.R.id.lstcanalescategoria);
        selectorLayout = findViewById(col.tvpatodos.tvpatodos.R.id.lytReproductorSelect);
        selectPlayerButton = findViewById(col.tvpatodos.tvpatodos.R.id.btnSeleccionarReproductor);
        appPlayerButton = findViewById(col.tvpatodos.tvpatodos.R.id.btnReproductorAplicacion);
        alwaysAppButton = findViewById(col.tvpatodos.tvpatodos.R.id.btnReproductorAplicacionSiempre);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        toolbar = findViewById(col.tvpatodos.tvpatodos.R.id.toolbarr);
        setSupportActionBar(toolbar);
        loadingLayout = findViewById(col.tvpatodos.tvpatodos.R.id.lytCargando);

        categoriesToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfReady();
            }
        });

        // Plays the URL chosen earlier in the app just this once and hides the selector.
        appPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playStream(playUrl);
                com.valnovia.valnovia.Utilidades.AppUtils.animateVisibility(selectorLayout, View.GONE);
            }
        });

        // Saves the always-app choice, so later non-portal routes skip the selector and play in
        // the app directly.
        alwaysAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setAlwaysAppPlayer(true);
                playStream(playUrl);
                com.valnovia.valnovia.Utilidades.AppUtils.animateVisibility(selectorLayout, View.GONE);
            }
        });

        // Offers every video-capable app, not only the preferred one, and keeps this activity
        // open.
        selectPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(playUrl), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
            }
        });

        // An empty click listener makes the overlay consume taps so they do not reach the player
        // view behind it.
        selectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Switching channels starts a fresh instance of this activity with the tapped channel's
        // still-encrypted command as UrlCanal, which the new instance decrypts in resolveStream,
        // and finishes the current one.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent channelIntent = new Intent(getApplicationContext(), ReproductorActivity.class);
                channelIntent.putExtra("CodCanal", channels.get(position).getChannelId());
                channelIntent.putExtra("Titulo", channels.get(position).getName());
                channelIntent.putExtra("Descripcion", channels.get(position).getSynopsis());
                channelIntent.putExtra("UrlCanal", channels.get(position).getCmd());
                channelIntent.putExtra("CategoriaLiveID", channels.get(position).getCategoryId());
                channelIntent.putExtra("Tipo", channels.get(position).getType());
                channelIntent.putExtra("Ureproductor", channels.get(position).getUrlReproductor());
                channelIntent.putExtra("Number", channels.get(position).getNumber());
                channelIntent.putExtra("Refer", channels.get(position).getRefer());
                channelIntent.putExtra("Extencion", channels.get(position).getExtension());
                channelIntent.putExtra("UrlPage", channels.get(position).getUrlPage());
                channelIntent.putExtra("Contrasena", channels.get(position).getPassword());
                startActivity(channelIntent);
                finish();
            }
        });

        // An interstitial is used only for non-premium users who have under two clicks, are on
        // type 2, or have ads switched on; for example clicks 5, type 1 and ads off skip the ad
        // and allow external hand-off at once.
        if ( prefs.getClicks() < 2 || streamType == 2 || prefs.getShowAds() == 1) {
            if (prefs.getPremium() == 0) {
                interstitialAd = createInterstitialAd();
                loadAdRequest();
            }else{
                externalPlayerAllowed = true;
            }
        }else{
            externalPlayerAllowed = true;
        }

        loadingLayout.setVisibility(View.VISIBLE);
        // Polls every 1000 ms starting immediately; TimerTask runs on a timer thread, so the check
        // hops to the UI thread.
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAdIfReady();
                            }
                        });
                    }
                }, 0, 1000);

        // The wake lock is taken only if the permission is already granted; otherwise the request
        // result with code 1 acquires it in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {

            //We don't have the WAKE_LOCK permission.
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WAKE_LOCK },
                    1);

        } else {

            //We have the WAKE_LOCK permission, so we can keep the CPU on.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "no sleep");
            wakeLock.acquire();
        }

        // The adaptive selector uses the bandwidth meter to choose among HLS variants.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player =
                ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, 2), trackSelector, loadControl);

        // Bind the player to the view.
        playerView = new SimpleExoPlayerView(this);
        playerView = findViewById(col.tvpatodos.tvpatodos.R.id.vvReproductor);
        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);
        // Hides the status bar; the toolbar is set as the action bar above but hidden here for
        // full-screen playback.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        toolbar.setVisibility(View.GONE);

        // Replaces the listener set on the same view earlier, since a view keeps only one click
        // listener.
        categoriesToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelsVisible) {
                    // The list can open only after loadChannelList has filled channels; otherwise
                    // a toast explains why nothing happens.
                    if (channels.size() > 0) {
                        channelsVisible = false;
                        categoriesToggle.setImageResource(col.tvpatodos.tvpatodos.R.drawable.ic_arrowrightbox);
                        slideUp(channelList);
                    } else {
                        Toast.makeText(getApplicationContext(), "Los canales no fueron cargados", Toast.LENGTH_LONG).show();
                    }
                } else {
                    channelsVisible = true;
                    categoriesToggle.setImageResource(col.tvpatodos.tvpatodos.R.drawable.ic_viewheadline);
                    slideDown(channelList);
                }
            }
        });

        // Type 3 channels have no category list, so the toggle is hidden and only the JSON lookup
        // runs.
        if (streamType == 3) {
            categoriesToggle.setVisibility(View.GONE);
            loadChannelFromJson();
        }else {
            loadChannelList();
            // A non-empty URL extra is decrypted and resolved directly; an empty one triggers the
            // lookup by channel code.
            if(!streamUrl.equals("")) {
                resolveStream(streamUrl, userAgent);
            }else{
                loadChannelByCode();
            }
        }
    }

    /**
     * Logs the decoded size for diagnosis; the view handles scaling.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("MainActivity", "onVideoSizeChanged [ width: "+ width + " height: " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onStop stops the player, which needs prepare again before it can play, so the saved source
     * is prepared and playback resumes when the activity returns.
     */
    @Override
    protected void onRestart() {
        if (player != null && mediaSource != null) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
        super.onRestart();
    }

    /**
     * Releases the player, stops the ad poll and lets the CPU sleep again by releasing the wake
     * lock if it is held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("MainActivity", "onDestroy()...");
        if (player != null) {
            player.release();
        }
        timer.cancel();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Stopping instead of pausing frees the stream while the screen is hidden; onRestart prepares
     * it again.
     */
    @Override
    protected void onStop() {

        if (player != null) {
            player.stop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        SimpleExoPlayer player = ReproductorActivity.this.player;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the WAKE_LOCK request in onCreate; other codes are ignored.
        switch (requestCode) {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //We now have the WAKE_LOCK permission, so we can keep the CPU on.
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "no sleep");
                    wakeLock.acquire();

                }
                return;
            }
        }
    }

    /**
     * Animates the list sideways by a distance equal to its height over 500 ms, keeping the end
     * position, and marks it GONE at once so it no longer takes space in the layout.
     */
    public void slideDown(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,    // fromXDelta
                view.getHeight(),  // toXDelta
                0,               // fromYDelta
                0);                // toYDelta

        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);

        view.setVisibility(View.GONE);
    }

    // slide the view in horizontally from one width to its right
    public void slideUp(View view){
        // The view is made visible before the animation starts so that there is something to draw;
        // if it has never been laid out, getWidth() returns 0 and the slide covers no distance.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                view.getWidth(),  // fromXDelta
                0,    // toXDelta
                0,               // fromYDelta
                0);                 // toYDelta

        animate.setDuration(500);
        animate.setFillAfter(true);

        view.startAnimation(animate);
    }
}
