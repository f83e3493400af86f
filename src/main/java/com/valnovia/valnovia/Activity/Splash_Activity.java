/*
 * Startup screen that, after a two-second wait, asks a service for a base URL, then checks the app
 * version and either moves on or shows an update panel. The chain runs timerThread, then
 * registerUser, then checkUpdate, which calls goToNextScreen (main screen if a session id is
 * stored, login otherwise) or reveals versionInfoLayout. From that panel one button downloads the
 * new APK with DownloadApkTask after write permission is granted, checks that its signing
 * certificates match the installed app, and opens the installer; another opens the download URL in
 * a browser. onCreate also resets a daily click counter, subscribes to a messaging topic and
 * stores the push token.
 */
package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import col.tvpatodos.tvpatodos.R;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.AesCipher;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.PlatformTrust;
import com.valnovia.valnovia.Utilidades.UrlBuilder;
import com.valnovia.valnovia.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Splash_Activity extends Activity {

    RelativeLayout versionInfoLayout;
    Button acceptButton;
    Button checkButton;
    Button downloadButton;

    RequestQueue requestQueue;
    AppPreferences session;
    ProgressDialog progressDialog;
    /**
     * The version this build compares with the server's first record; any difference shows the
     * update panel.
     */
    Number expectedVersion = 19;
    private static String TAG="Splash_Activity";
    private final int initialState = 1;

    /**
     * Set by checkUpdate when the versions differ, then used by both the in-app download and the
     * browser link; empty until then.
     */
    String downloadUrl = "";

    private void openLink(String link){
        Uri webpage = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Stores the showAds flag from the first record, then either shows the update panel or moves
     * on; an empty or unparseable response also moves on. On any network error the same request is
     * sent again at once, so the screen waits until some response arrives.
     */
    private void checkUpdate(){
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = urlBuilder.getVersionUrl();
        StringRequest updateRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<AppInfo> data = AppUtils.parseAppInfo(response);
                if(data!=null && data.size()>0){
                    session.setShowAds(data.get(0).getShowAds());
                    if(data.get(0).getVersion()!=expectedVersion){
                        downloadUrl = data.get(0).getUrlApk();
                        AppUtils.animateVisibility(versionInfoLayout,View.VISIBLE);
                    }else{
                        goToNextScreen();
                    }
                }else{
                    goToNextScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkUpdate();
            }
        });
        requestQueue.add(updateRequest);
    }

    /**
     * A non-empty response is saved as the service URL; checkUpdate runs next on both success and
     * error, so startup continues either way.
     */
    private void registerUser(){
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = "http://service-host.example/Usuario/dgasdyqwetahsdha";
        StringRequest updateRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response!=null && !response.equals("")){
                    session.setServiceUrl(response);
                }
                checkUpdate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkUpdate();
            }
        });
        requestQueue.add(updateRequest);
    }

    /**
     * Posts to a fixed test URL and shows the decrypted response in a toast; errors are ignored.
     */
    private void testChannel(){
        PlatformTrust.useDefaultTrustManagers();
        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
        String url = "http://test-host.example/Canal/ConsultarCanalPrueba?id=12";
        StringRequest updateRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AesCipher aesCipher = new AesCipher("TEST_CIPHER_KEY_PLACEHOLDER");
                String clear = aesCipher.decrypt(response);
                Toast.makeText(getApplicationContext(),clear,Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(updateRequest);
    }

    /**
     * A stored session id leads to MainActivity; otherwise the id, user id and name are cleared
     * before opening the login screen. finish() keeps the splash out of the back stack.
     */
    private void goToNextScreen(){
        Intent goTo = null;
        if(session.getId()!=null){
            goTo = new Intent(getApplicationContext(), MainActivity.class);
        }else{
            session.setId(null);
            session.setUserId(0);
            session.setName(null);
            goTo = new Intent(getApplicationContext(), Login_Activity.class);
        }
        goTo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goTo);
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        versionInfoLayout = (RelativeLayout) findViewById(R.id.lytInformacionVercion);
        acceptButton = (Button)findViewById(R.id.btnAceptarDescarga);
        checkButton = (Button)findViewById(R.id.btnConsultar);
        downloadButton = (Button)findViewById(R.id.btnSoloDescargar);
        session = new AppPreferences(getApplicationContext());
        requestQueue = Volley.newRequestQueue(this);
        // Reset the daily counter when the day of month changes
        try {
            int currdate = Calendar.getInstance().get(Calendar.DATE);
            if(session.getDay()!=currdate){
                // Fewer than two clicks recorded on the previous day turns the info flag on before
                // the counter restarts at 0.
                if(session.getClicks()<2){
                    session.setShowInfo(true);
                }
                session.setDay(currdate);
                session.setClicks(0);
            }
        }catch (Exception e){
        }

        // The two-second wait runs off the UI thread; Volley delivers the responses that follow on
        // the main thread.
        Thread timerThread = new Thread(){
            public void run(){
                try {
                    sleep(2000);
                    registerUser();
                } catch (Exception e) {

                }
            }
        };
        timerThread.start();

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 here must match the case handled in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Splash_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Splash_Activity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    DownloadApkTask downloadTask = new DownloadApkTask();
                    downloadTask.execute();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(downloadUrl);
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testChannel();
            }
        });
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String msg = getString(R.string.msg_subscribed);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token read here is stored as is, whatever value the messaging library returns at
        // this moment.
        session.setToken(token);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The download starts only when the first result is a grant; a denial or an empty
                // result array shows a toast instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadApkTask downloadTask = new DownloadApkTask();
                    downloadTask.execute();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Se Necesitan Permisos de Escritura Para Actualizar Versión",Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * onPreExecute shows a progress dialog; doInBackground streams the APK into the Download
     * folder, reports percentages, verifies the signature and starts the installer; the progress
     * and result callbacks forward to onProgressStep and onDownloadResult.
     */
    class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean result = false;
            try {

                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // Fixed byte count treated as 100 percent: after 715846 bytes the reported value
                // is 715846*100/1431692 = 50.
                int total = 1431692;

                String PATH = "";

                PATH = Environment.getExternalStorageDirectory() + "/Download/";

                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "updatetvpato.apk");
                // Removes a file left by an earlier download before writing the new one.
                if(outputFile.exists()){
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0, step=0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                    step+=len1;
                    publishProgress(step*100/total);
                }
                fos.close();
                is.close();

                // The installer is started only when the signatures match; otherwise the file is
                // deleted and the task reports false.
                if(!hasSameSignature(outputFile)){
                    outputFile.delete();
                    return result;
                }
                installApk(PATH, outputFile);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error al Actualizar: " + e.getMessage());
            }
            return result;
        }

        /**
         * Arrays.equals requires both signature arrays to have the same length and equal entries
         * in the same order. Missing package info, an empty signature list or any exception counts
         * as no match.
         */
        private boolean hasSameSignature(File apk) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || installed == null || installed.signatures == null) {
                    return false;
                }
                return Arrays.equals(archive.signatures, installed.signatures);
            } catch (Exception e) {
                return false;
            }
        }

        void installApk(String PATH, File outputFile) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            // From Android N on, a content URI from FileProvider with a read grant is used,
            // because passing a file URI to another app there throws FileUriExposedException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "col.tvpatodos.tvpatodos.fileProvider", outputFile);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(i);
        }

        /**
         * result is true only when the download, the signature check and the installer launch all
         * succeeded.
         */
        protected void onDownloadResult(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result){
                Toast.makeText(getApplicationContext(),"Descargada Correctamente, Favor de Actualizar",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(getApplicationContext(),"Error al Actualizar",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The first update switches the dialog from indeterminate to a 0-100 bar; values above 99,
         * including any above 100 when the file is larger than the fixed total, show the finishing
         * text.
         */
        protected void onProgressStep(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
            String stat;
            if(values[0]>99){
                stat = "Finalizando... ";
            }
            else{
                stat = "Descargando... " + values[0]+"%";
            }
            progressDialog.setMessage(stat);

        }

        /**
         * Forwards to onDownloadResult, which dismisses the dialog and reports the result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadResult(result);
        }

        /**
         * The dialog is stored in the activity field the later callbacks use; it can't be
         * cancelled, so it stays until the task ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Splash_Activity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Forwards each published percentage to onProgressStep.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressStep(values);
        }

    }
}
