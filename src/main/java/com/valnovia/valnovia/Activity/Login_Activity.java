/*
 * Login screen with two ways in: a Facebook login and a device-based quick access. Both build a
 * session id by encrypting an identifier with AesCipher and URL-encoding the result. They store
 * id, email and name in AppPreferences and then start MainActivity. Two text links fetch app info
 * from the server and show either the about text or the privacy notice in an overlay panel. Back
 * closes that panel before it leaves the screen. A banner ad is built in code, and each time it
 * opens the day and a click counter are recorded.
 */
package com.valnovia.valnovia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import col.tvpatodos.tvpatodos.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.AdUnitIds;
import com.valnovia.valnovia.Utilidades.AesCipher;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.model.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity {

    /**
     * Receives the Facebook login result; onActivityResult must forward to it, or the login
     * callback never fires.
     */
    CallbackManager facebookCallbackManager;
    AppPreferences session;
    RelativeLayout avisosLayout;
    RelativeLayout cargandoLayout;
    RelativeLayout bannerLayout;
    Button aceptarAvisosButton;
    TextView acercaDeText;
    TextView avisoLegalText;
    TextView descripcionAvisoText;
    /**
     * One Volley queue, created in onCreate and shared by every info request from this screen.
     */
    RequestQueue requestQueue;
    private final int maxAttempts = 3;


    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        facebookCallbackManager = CallbackManager.Factory.create();

        session = new AppPreferences(getApplicationContext());
        avisosLayout = (RelativeLayout)findViewById(R.id.lytAvisos);
        cargandoLayout = (RelativeLayout)findViewById(R.id.lytCargando);
        bannerLayout = (RelativeLayout)findViewById(R.id.lytBanner);
        LoginButton facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        Button quickAccessButton = (Button) findViewById(R.id.btnAccesoRapido);
        acercaDeText = (TextView)findViewById(R.id.txtAcercaDe);
        avisoLegalText = (TextView)findViewById(R.id.txtAvisoLegal);
        descripcionAvisoText = (TextView)findViewById(R.id.txtDescripcionAviso);
        aceptarAvisosButton = (Button)findViewById(R.id.btnAceptarAvisos);

        // The banner is created in code rather than in the layout and is placed inside lytBanner.
        final AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.g);
        mAdView.setAdUnitId(AdUnitIds.adUnitId5);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        requestQueue = Volley.newRequestQueue(this);
        bannerLayout.addView(mAdView);

        // Asks for the email permission so that the Graph request in handleFacebookLogin can
        // return an email field.
        facebookLoginButton.setReadPermissions("email");
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {

            }


            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getApplicationContext(),"Ocurrio un error al iniciar sesion favor de intentar nuevamente",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookLogin(loginResult);
            }
        });
        quickAccessButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts empty, so an exception during the lookup is handled the same way as a
                // device without an ANDROID_ID.
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }catch (Exception ex){}

                // A null or empty id shows a toast and leaves the session unchanged.
                if (androidId == null || androidId.toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "No Puede Acceder de Esta Manera en Este Dispositivo", Toast.LENGTH_LONG).show();
                } else {
                    // Encrypts the UTF-8 bytes of ANDROID_ID. If the encoding call throws, input
                    // stays a zero-length array and that empty input is what gets encrypted.
                    AesCipher aesCipher = new AesCipher("YOUR_CIPHER_KEY");
                    UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                    byte[] input = new byte[0];
                    try
                    {
                        input = String.valueOf(androidId).getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String key = aesCipher.encrypt(input);
                    // URL-encodes the ciphertext. If encoding throws, the raw ciphertext is stored
                    // instead.
                    try{key = URLEncoder.encode(key,"utf-8");}catch (Exception ex){}
                    session.setId(key);
                    // The fixed label "Acceso Rapido" is used as both email and name for
                    // quick-access sessions.
                    session.setEmail("Acceso Rapido");
                    session.setName("Acceso Rapido");
                    Intent homeIntent = new Intent(Login_Activity.this, MainActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Login_Activity.this.startActivity(homeIntent);
                }
            }
        });

        avisoLegalText.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 selects the privacy notice; see loadAvisoText.
                loadAvisoText(2);
            }
        });
        acercaDeText.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 selects the about text.
                loadAvisoText(1);
            }
        });
        aceptarAvisosButton.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; its text is replaced on the next fetch.
                AppUtils.animateVisibility(avisosLayout,View.GONE);
            }
        });
        avisosLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes taps so they do not reach the views behind the notice
            }
        });
        // Counts banner openings for the session: stores today's day of month and increments the
        // stored click count. Exceptions are swallowed so that a preferences failure cannot crash
        // the ad callback.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                try {
                    int x = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    session.setDay(x); // Guardar dia actual
                    session.setClicks(session.getClicks()+1);
                }catch (Exception ex){}
            }

        });
    }

    /**
     * Shows the loading overlay, POSTs to the info URL and reads the first AppInfo entry. Type 1
     * shows getAbout and any other value shows getPrivacyNotice. The panel is shown on both
     * success and error; only the text differs.
     */
    private void loadAvisoText(final int type) {
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = urlBuilder.getInfoUrl();
        cargandoLayout.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<AppInfo> info = AppUtils.parseAppInfo(response);
                        // A null or empty parse result is treated like a request error and shows
                        // the error text.
                        if(info != null && info.size() > 0) {
                            if (type == 1)
                                descripcionAvisoText.setText(info.get(0).getAbout());
                            else
                                descripcionAvisoText.setText(info.get(0).getPrivacyNotice());
                        }
                        else
                            descripcionAvisoText.setText("Ocurrio un error al consultar");
                        AppUtils.animateVisibility(avisosLayout,View.VISIBLE);
                        cargandoLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cargandoLayout.setVisibility(View.GONE);
                AppUtils.animateVisibility(avisosLayout,View.VISIBLE);
                descripcionAvisoText.setText("Ocurrio un error al consultar");
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Asks the Graph API for the user's profile and builds the session from the returned id, email
     * and name. Any JSONException sends the flow to a fallback that still opens MainActivity.
     */
    protected void handleFacebookLogin(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A missing profile is turned into a JSONException on purpose, so it goes down
                    // the same fallback path as a missing field.
                    if (object == null) throw new JSONException("No profile");
                    AesCipher aesCipher = new AesCipher("YOUR_CIPHER_KEY");
                    UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                    byte[] x = new byte[0];
                    try
                    {
                        x = String.valueOf(object.getString("id").toString()).getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Same encrypt-then-URL-encode scheme as quick access, here applied to the
                    // Facebook user id.
                    String key = aesCipher.encrypt(x);
                    try{key = URLEncoder.encode(key,"utf-8");}catch (Exception ex){}
                    session.setId(key);
                    // setId runs before the email is read. If the profile has no email, getString
                    // throws here after the id is already stored. The fallback then keeps that id
                    // because it is no longer null, and only sets the email and name that are
                    // still missing.
                    session.setEmail(object.getString("email").toString());
                    session.setName(object.getString("name").toString());
                    Intent homeIntent = new Intent(Login_Activity.this, MainActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Login_Activity.this.startActivity(homeIntent);
                } catch (JSONException e) {
                    // Fallback id: a fixed string is encrypted and encoded the same way, and it is
                    // used only when no id is stored yet.
                    AesCipher aesCipher = new AesCipher("YOUR_CIPHER_KEY");
                    UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                    byte[] x = new byte[0];
                    try
                    {
                        x = String.valueOf("2").getBytes("UTF-8");
                    } catch (UnsupportedEncodingException er) {
                        e.printStackTrace();
                    }
                    String key = aesCipher.encrypt(x);
                    try{key = URLEncoder.encode(key,"utf-8");}catch (Exception ex){}
                    // Each value is written only when null, so a session left from an earlier
                    // login keeps its own id, email and name.
                    if(session.getId() == null)
                        session.setId(key);
                    if(session.getEmail() == null)
                        session.setEmail("Sin Identificar");
                    if(session.getName() == null)
                        session.setName("Sin Identificar");
                    // Navigation continues even without profile data, so a failed Graph call still
                    // logs the user in.
                    Intent homeIntent = new Intent(Login_Activity.this, MainActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Login_Activity.this.startActivity(homeIntent);
                }
            }
        });

        Bundle parameters = new Bundle();
        // Limits the Graph response to these fields; the picture is requested but never read here.
        parameters.putString("fields", "id,name,email,picture.width(120).height(120)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open notice panel; only when the panel is not visible does it leave
        // the screen.
        if(avisosLayout.getVisibility() == View.VISIBLE) {
            AppUtils.animateVisibility(avisosLayout,View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause so the Facebook SDK can log when the app is active.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
