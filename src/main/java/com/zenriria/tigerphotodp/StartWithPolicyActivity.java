/*
 * Start screen that settles ad consent, shows a privacy policy, opens the main flow and downloads
 * new frame files from a server. onCreate asks the consent SDK for the user's status; that answer,
 * or the choice made in the consent form, sets Global.nonPersonalizedAds, which AdsManager reads
 * when it starts StartApp. The frames button posts the publisher and package names with Volley and
 * parses the JSON reply into FrameItems held in the frames field. FrameDownloadTask then saves
 * each frame not already on disk under saveFolderPath while it holds a progress dialog and a
 * partial wake lock. newFrameCount is static, reset at the start of each download run and reported
 * when the run ends.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import common.ConnectionHelper;
import com.zenriria.tigerphotodp.util.ResponseReader;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartWithPolicyActivity extends Activity {


    /**
     * Built in showConsentForm and shown only once its load callback fires.
     */
    private ConsentForm consentForm;


    // for downloading frames

    public String saveFolderPath;
    /**
     * Filled by the response parser and read by the download task; the frames button replaces it
     * with an empty list before each request, so frames from an earlier reply are not queued
     * again.
     */
    ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    /**
     * Created by the frames button but shown only in the download task's onPreExecute, so a reply
     * with no frames never opens it.
     */
    ProgressDialog progressDialog;
    /**
     * Acquired in onPreExecute and released in onPostExecute of the download task.
     */
    private PowerManager.WakeLock wakeLock;
    ConnectionHelper connectionChecker = null;
    /**
     * Static count of frames saved by the latest download run.
     */
    public static int newFrameCount;
    // for volley string request
    public File appFolder;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The consent answer arrives later through the listener, after the layout below is
            // already set.
            requestConsentInfo();
            connectionChecker = new ConnectionHelper(StartWithPolicyActivity.this);
            // The three parts are joined with no separator added, so the folder_path resource must
            // supply its own slashes.
            saveFolderPath = Environment.getExternalStorageDirectory().toString()
                    + getResources().getString(R.string.folder_path) + this.getPackageName();

            // for volley string request
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            setContentView(R.layout.activity_start_policy);
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
            // setupViews is still attempted when any earlier setup step throws.
            setupViews();
        }
    }

    /**
     * Asks the consent SDK for the status tied to the publisher id resource, and maps the answer
     * onto both the stored status and Global.nonPersonalizedAds.
     */
    private void requestConsentInfo(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = { getResources().getString(R.string.a_PublisherID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener(){

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(logTag, "Showing Personalized ads");
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(logTag, "Showing Non-Personalized ads");
                        setNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(logTag, "Requesting Consent");
                        // The form is shown only when the request location is in the EEA or
                        // unknown; elsewhere an unknown status defaults to personalized ads.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalizedAds();
                        }
                        break;
                }

            }

            // A failed update changes nothing, so Global.nonPersonalizedAds keeps its previous
            // value.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }
    /**
     * Loading is asynchronous: the form offers both personalized and non-personalized options and
     * is displayed from onConsentFormLoaded, not right after load.
     */
    private void showConsentForm(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this,privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(logTag, "Requesting Consent: onConsentFormLoaded");
                        // Showing the form only after it has loaded keeps show from running on a
                        // form that is not ready.
                        displayConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(logTag, "Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(logTag, "Requesting Consent: onConsentFormClosed");
                        // An ad-free preference is only logged; neither the stored status nor the
                        // global flag is changed.
                        if (userPrefersAdFree) {
                            Log.d(logTag, "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(logTag, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedAds();
                                    break;
                                // A status still unknown after the form closes is treated as
                                // non-personalized.
                                case UNKNOWN:
                                    setNonPersonalizedAds();
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(logTag, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();

    }
    private void setPersonalizedAds() {
        ConsentInformation.getInstance(StartWithPolicyActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Mirrors the stored status into the flag that AdsManager hands to StartApp.
        Global.nonPersonalizedAds=false;
    }

    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(StartWithPolicyActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds=true;
    }

    private void displayConsentForm() {
        // A null form is only logged, and nothing is shown.
        if(consentForm == null){
            Log.d(logTag, "Consent form is null");
        }
        if(consentForm != null){
            Log.d(logTag, "Showing consent form");
            consentForm.show();
        }else{
            Log.d(logTag, "Not Showing consent form");
        }
    }



    private void setupViews() {

        // Set Start Process Logic
        findViewById(R.id.txt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The start button opens StartProcessOnDataActivity and finishes this one, so
                    // Back does not return here.
                    Intent i = new Intent(StartWithPolicyActivity.this, StartProcessOnDataActivity.class);
                    startActivity(i);
                    StartWithPolicyActivity.this.finish();
                    //Animate Activity Transaction
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // For Getting new frames
        findViewById(R.id.btn_get_frames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Connectivity is checked before any request; offline, only a toast appears.
                    boolean isConnecting = connectionChecker.isConnected();
                    if (isConnecting) {
                        progressDialog = new ProgressDialog(StartWithPolicyActivity.this);
                        progressDialog.setMessage("Please wait...While we check for new frames..");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        // A fresh list keeps frames from a previous reply out of the next download
                        // run.
                        frames = new ArrayList<FrameItem>();
                        fetchFrameList();
                    } else {
                        Toast.makeText(StartWithPolicyActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //Animate Get Frames
        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The bounce repeats forever to draw attention to the frames button.
        bounce.setRepeatCount(Animation.INFINITE);
        View btnGetFrames = findViewById(R.id.btn_get_frames);
        btnGetFrames.startAnimation(bounce);

        //#region ================privacy policy======================

        findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        // The GDPR button appears only for EEA or unknown locations and reopens the consent form.
        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConsentForm();
                }
            });
        }
        else
        {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
        }
        //#endregion ==========================================================



    }


    // for downloading Frames

    public void fetchFrameList(){

        try {
            // POST with pub_name and package_name from getParams; on network error the error
            // listener shows the error message.
            StringRequest getFramesReq = new StringRequest(Request.Method.POST,
                    Global.framesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            parseFrameResponse(response);
                        }

                        public void parseFrameResponse(String response) {
                            ResponseReader responseReader = new ResponseReader();
                            responseReader.setResponse(response);
                            JSONObject jsonObject;
                            JSONArray jsonArray;
                            try {
                                // The body passes through ResponseReader, and only its content is
                                // parsed as JSON.
                                jsonObject = new JSONObject(responseReader.getContent());
                                int success = jsonObject.getInt("success");
                                // Only 1 leads to a download and 0 to a message; any other value
                                // does nothing.
                                if (success == 1) {
                                    jsonArray = jsonObject.getJSONArray("frames");
                                    // An empty frames array starts no task, so no dialog or wake
                                    // lock is used.
                                    if (jsonArray != null && jsonArray.length() != 0) {
                                        // atleast 1 frame has been found
                                        int count = 0;
                                        JSONObject frameObject;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            frameObject = jsonArray.getJSONObject(i);
                                            FrameItem frameItem = new FrameItem();
                                            // A missing key throws JSONException, which skips the
                                            // task start and lands in the catch below, so a partly
                                            // bad reply downloads nothing.
                                            frameItem.setId(frameObject.getString("frame_id"));
                                            frameItem.setName(frameObject.getString("frame_name"));
                                            frameItem.setPath(frameObject.getString("frame_path"));
                                            frames.add(frameItem);
                                            count += 1;
                                        }
                                        if (count > 0) {
                                            // execute download frame inside aysnc
                                            new FrameDownloadTask().execute();
                                        }
                                    }
                                } else if (success == 0) {
                                    //Frames have not been found
                                    try {
                                        // With success 0, the server's msg is shown and the frames
                                        // button is hidden.
                                        String message = jsonObject.getString("msg");
                                        Toast.makeText(StartWithPolicyActivity.this, message, Toast.LENGTH_SHORT).show();
                                        findViewById(R.id.btn_get_frames).setVisibility(View.INVISIBLE);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures show a generic message; the progress dialog was
                            // never shown, so there is nothing to dismiss.
                            Toast.makeText(StartWithPolicyActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("package_name", getPackageName());
                    return params;
                }

            };
            // Volley delivers both listeners on the main thread, so the toasts and view changes
            // above run there.
            requestQueue.add(getFramesReq);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Downloads the queued frames off the main thread; the pre, progress and post callbacks run on
     * the main thread and own the dialog and wake lock.
     */
    private class FrameDownloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running if the screen turns off mid-download.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (frames != null) {
                    // The frame total is the denominator of every progress percentage.
                    int count = frames.size();
                    // mkdirs failure is not checked; createNewFile would then throw for each frame.
                    File dwldsPath = new File(saveFolderPath);
                    if (!dwldsPath.isDirectory()) {
                        dwldsPath.mkdirs();
                    }
                    // reset the newFramecount
                    newFrameCount = 0;
                    for (int i = 0; i < frames.size(); i++) {
                        String framename = frames.get(i).getName();
                        File file = new File(dwldsPath, framename);
                        // Names that would resolve outside the folder, such as ones containing
                        // "..", are skipped, as are files that already exist, so only new frames
                        // are fetched and counted.
                        if (isInsideFolder(dwldsPath, file) && !file.exists()) {
                            try {
                                // The empty file is created before downloading; a failed download
                                // deletes it below, so the frame is fetched again next time.
                                file.createNewFile();
                                // frame does not exists
                                String path = frames.get(i).getPath();
                                // decode the stored frame path
                                String decodedPath = new String(Global.pathDecoder.decode(path));
                                String link = Global.baseUrl + Global.framesPath + decodedPath.trim();
                                URL url = new URL(link);
                                URLConnection conection = url.openConnection();
                                conection.connect();
                                conection.getContentLength();
                                // Bytes are copied in 1024-byte chunks from an 8192-byte buffered
                                // stream until read returns -1; try-with-resources closes both
                                // streams even on failure.
                                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                                     OutputStream output = new FileOutputStream(file)) {
                                    byte data[] = new byte[1024];
                                    int length = 0;
                                    while ((length = input.read(data)) != -1) {
                                        output.write(data, 0, length);
                                    }
                                    output.flush();
                                }
                                // Counted only after the full copy finished without an exception.
                                newFrameCount += 1;
                            } catch (Exception e) {
                                // A failed frame leaves no file behind; the loop goes on with the
                                // next one.
                                e.printStackTrace();
                                file.delete();
                            }
                        }
                        // Reports progress once the item is done, e.g. 4 frames give 25, 50, 75,
                        // 100.
                        publishProgress(((i + 1) * 100) / count);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Canonical paths resolve ".." and links before comparing, and a separator is added to the
         * base so that /data/frames2/x does not pass as inside /data/frames.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // Messages switch between 41 and 79 and above 80; exactly 80, or 40 and below, keep
            // the current text. With 4 frames, 25 keeps the initial text, 50 and 75 show the first
            // message, and 100 shows the second.
            if (values[0] > 40 && values[0] < 80) {
                progressDialog.setMessage("Please wait...getting frames information..");
            }
            if (values[0] > 80) {
                progressDialog.setMessage("Please wait...checking available frames..");
            }
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Any exception in this cleanup is only logged.
                wakeLock.release();
                progressDialog.dismiss();
                // When nothing new was saved, the user is told so and the frames button is hidden.
                if (newFrameCount > 0) {
                    String new_frames_count = newFrameCount + " New Frames Downloaded.";
                    Toast.makeText(StartWithPolicyActivity.this, new_frames_count, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartWithPolicyActivity.this, "New frames not found , Stay tuned with us to get new frames in future", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.btn_get_frames).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the policy dialog from an HTML string resource; LinkMovementMethod makes the links in
     * it tappable.
     */
    private void showPrivacyPolicy() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout_Text = inflater.inflate(R.layout.privacy, null);
        //Read text from string resource
        TextView txtView = (TextView) layout_Text.findViewById(R.id.txtHTML);

        txtView.setText(Html.fromHtml(getResources().getString(R.string.licesense_one)));

        txtView.setMovementMethod(LinkMovementMethod.getInstance());

        //Create dialog builder && show
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Privacy Policy");
        dialog.setView(layout_Text);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = dialog.create();
        alert.show();
    }


    /**
     * Tag shared by every consent log line in this class.
     */
    public static String logTag = "GDPR";
}
