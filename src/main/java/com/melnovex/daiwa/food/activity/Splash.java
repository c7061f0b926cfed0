/*
 * Starts the app. On create it clears saved background flyer data and, when online, queues three
 * independent POST requests at once, each behind its own non-cancelable progress dialog. Only the
 * version check leads anywhere: an accepted version starts a profile check by device id and saved
 * mobile number. An unknown profile goes to the tutorial after a delay. A known profile goes to a
 * download of up to four slider images and then to MainActivity. A stock code taken from the last
 * path segment of an opening app link is kept in a field and handed to MainActivity as an extra,
 * while offline starts, request errors and parse errors in the version and profile steps leave the
 * splash on screen.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    Function mFunction;
    Context context;
    Activity activity;
    /**
     * Delay in milliseconds (2500 = 2.5 s) that nextactivity waits before opening the tutorial;
     * homeactivity does not use it.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2500;

    /**
     * Last value read from the "mobileno" preference file by check_version or runHTTP; it is "Not
     * Available" when the key has never been saved.
     */
    String mobileno = "";

    /**
     * Stays null unless getAppLinkData or onNewIntent finds a data URI, and homeactivity forwards
     * whatever it holds, null included.
     */
    private String stockCodeFromFlyer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        activity = Splash.this;
        context = Splash.this;
        mFunction = new Function(activity);

        // Runs on every create, online or not, before any request below is queued.
        Function.clearBackgroundFlyerData(context);

        // The three calls only queue requests and return at once, so their responses can arrive in
        // any order while three progress dialogs are stacked on screen.
        if (mFunction.isOnline()) {
            load_state_list();
            product_category();
            check_version();
        } else {
            // Offline, no request is sent and nothing navigates onward, so the splash stays up.
            Toast.makeText(context, "Currently not connection", Toast.LENGTH_SHORT).show();
        }

        // Runs after the requests are queued but before any Volley response can be delivered on
        // this main thread, so stockCodeFromFlyer is already set when homeactivity later reads it.
        getAppLinkData();
    }

    /**
     * Asks the server whether this build's version is accepted. A success entry continues to
     * runHTTP; any other entry shows its message in a dialog whose OK button opens the entry's
     * url.
     */
    private void check_version() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        SharedPreferences getmobileno = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        mobileno = getmobileno.getString("mobileno", "Not Available");


        Map<String, String> map = new HashMap<>();

        map.put("function", "version");
        map.put("os", "android");
        // The version sent is a literal here, not read from the installed package, so the server
        // judges exactly this text.
        map.put("versionno", "2.0.13");



        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_VERSION, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonobject) {

                        pDialog.dismiss();
                        try {
                            // Every entry in "pagereturn" is acted on in order; with the usual
                            // single entry the branch below runs once.
                            JSONArray displaymessage = jsonobject.getJSONArray("pagereturn");

                            // Initialize the loop variable
                            int x = -1;

                            // WORKING WITH EACH JSON BLOCK
                            while (++x < displaymessage.length()) {
                                //Parse the JSON response array by order
                                JSONObject afterresponse = displaymessage.getJSONObject(x);
                                int success = afterresponse.getInt("success");
                                final String message = afterresponse.getString("message");

                                if (success == 1) {
                                    // Continues the chain; the version dialog is already closed,
                                    // and runHTTP shows its own.
                                    runHTTP();
                                } else {

                                    // Read only on failure; a failure entry without "url" throws
                                    // here, the empty catch drops the response, and no dialog
                                    // appears.
                                    final String url = afterresponse.getString("url");

                                    final Dialog dialogwarning = new Dialog(context);
                                    dialogwarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogwarning.setContentView(R.layout.custom_dialog_okay);
                                    Objects.requireNonNull(dialogwarning.getWindow()).setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Outside touches do not close it, which steers the user to
                                    // the OK button and the url it opens.
                                    dialogwarning.setCanceledOnTouchOutside(false);

                                    TextView titles;
                                    TextView txt;
                                    Button okbtn;

                                    //ASSIGN THE FIELD VALUE TO THE OBJECT

                                    titles = (TextView) dialogwarning.findViewById(R.id.dialog_title);
                                    txt = (TextView) dialogwarning.findViewById(R.id.dialog_message);

                                    okbtn =  dialogwarning.findViewById(R.id.dialogButtonOK);
                                    titles.setText("ALERT");
                                    txt.setText(message);
                                    okbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            dialogwarning.dismiss();

                                            // Opens the url with whatever app handles ACTION_VIEW;
                                            // if none is installed, startActivity throws
                                            // ActivityNotFoundException.
                                            Uri uri = Uri.parse(url);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    });
                                    dialogwarning.show();
                                }

                            }
                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error only the dialog closes; nothing retries or navigates, so the
                // splash stays.
                pDialog.dismiss();
            }
        }) {

        });
    }

    /**
     * Posts an empty parameter map to the state list endpoint and toasts the server's message
     * whichever value success has; nothing from the response is stored.
     */
    public void load_state_list() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();


        Map<String, String> map = new HashMap<>();

        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_STATE_LIST, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonobject) {

                        pDialog.dismiss();
                        try {
                            int success = jsonobject.getInt("success");
                            String message = jsonobject.getString("message");

                            if (success == 1) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();

            }
        }) {

        });
    }

    /**
     * Posts an empty map to the product category endpoint. The response only closes the dialog;
     * success and message are fetched and thrown away, so a missing key just lands in the empty
     * catch.
     */
    public void product_category() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();


        Map<String, String> map = new HashMap<>();

        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_PRODUCT_CATEGORY, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonobject) {

                        try {
                            // Dismisses only a dialog still showing, and ignores the
                            // IllegalArgumentException dismiss can raise once the window is
                            // detached.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ex) {}
                        try {
                            jsonobject.getInt("success");
                            jsonobject.getString("message");
                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();

            }
        }) {

        });
    }

    /**
     * Opens SplashTutorial after SPLASH_DISPLAY_LENGHT ms. The plain Handler binds to the calling
     * thread's looper, which works because runHTTP calls this from a Volley response on the main
     * thread.
     */
    public void nextactivity() {
        /* New Handler to start the tutorial after some seconds. */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Create an Intent that will start the tutorial. */
                Intent mainIntent = new Intent(context, SplashTutorial.class);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                startActivity(mainIntent);
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * Opens MainActivity through a main-looper Handler because getBackground calls this from its
     * worker thread, which has no looper; the 0 delay still waits for the main queue to reach the
     * post.
     */
    public void homeactivity() {
        /* New Handler to start the main activity, on the main thread from any thread. */
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Create an Intent that will start the main activity. */
                Intent mainIntent = new Intent(context, MainActivity.class);
                // Null when no app link opened the splash; MainActivity gets the extra either way.
                mainIntent.putExtra("STOCK_CODE_FROM_FLYER", stockCodeFromFlyer);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                startActivity(mainIntent);
            }
        }, 0);
    }

    /**
     * Checks whether a profile exists for this device id and saved number; a success entry goes to
     * getBackground and then home, any other entry to the tutorial. For example, on a fresh
     * install with no saved number, "Not Available" is sent as mobileno.
     */
    public void runHTTP() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        SharedPreferences getmobileno = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        mobileno = getmobileno.getString("mobileno", "Not Available");

        // Posting parameters to insert url
        Map<String, String> map = new HashMap<>();

        // Same device id source that SplashTutorial sends on its own, without the mobile number.
        map.put("deviceid", Function.generateID());
        map.put("mobileno", mobileno);

                Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_PROFILE, map,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonobject) {

                                pDialog.dismiss();
                                try {
                                    JSONArray displaymessage = jsonobject.getJSONArray("profile");

                                    // Initialize the loop variable
                                    int x = -1;

                                    // WORKING WITH EACH JSON BLOCK
                                    while (++x < displaymessage.length()) {
                                        //Parse the JSON response array by order
                                        JSONObject afterresponse = displaymessage.getJSONObject(x);
                                        int success = afterresponse.getInt("success");
                                        afterresponse.getString("message");

                                        if (success == 1) {
                                            getBackground();
                                        } else {

                                            // Unknown profile: the tutorial opens after the 2500
                                            // ms delay, and the stock code is not passed on.
                                            nextactivity();
                                        }

                                    }

                                } catch (Exception e) {
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pDialog.dismiss();
                    }
                }) {

                });
    }

    /**
     * Fetches slider image URLs and downloads the images into the shared Utilities.animation
     * before opening MainActivity. The runBackground flag is raised before the request is sent, so
     * it is set even when the request later fails.
     */
    private void getBackground() {
        Utilities.runBackground = true;
        Map<String, String> map = new HashMap<>();

        map.put("function1", "slider");

        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_GET_BACKGROUND, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject jsonobject) {
                        // The images are downloaded on a worker thread, not on the main thread
                        // that delivers this response.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Every exit of this worker, whether success, download failure
                                    // or parse failure, ends in a call to homeactivity.
                                    JSONArray displaymessage = jsonobject.getJSONArray("pagereturn");

                                    // Initialize the loop variable
                                    int x = -1;

                                    // WORKING WITH EACH JSON BLOCK
                                    while (++x < displaymessage.length()) {
                                        //Parse the JSON response array by order
                                        JSONObject afterresponse = displaymessage.getJSONObject(x);
                                        int success = afterresponse.getInt("success");


                                        if (success == 1) {
                                            BitmapDrawable image2 = null;
                                            // y runs from 1 to 4, so keys img1 through img4 are
                                            // read; each decoded image becomes one frame of 3000,
                                            // which makes 12000 for a full set of four.
                                            for (int y = 1; y < 5; y++) {
                                                String photo = "img" + y;

                                                String imageUrl = "";

                                                // A missing imgN key throws a JSONException outside
                                                // the inner try, and the outer catch turns it into
                                                // homeactivity.
                                                imageUrl = afterresponse.getString(photo);

                                                // Try-with-resources closes the stream once decoding
                                                // ends, whether or not it succeeds.
                                                try (InputStream in = (InputStream) new URL(imageUrl).getContent()) {
                                                    image2 = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
                                                } catch (IOException e) {
                                                    // A failed download goes home with the frames added
                                                    // so far.
                                                    homeactivity();
                                                    return;
                                                }
                                                try {
                                                    Utilities.animation.addFrame(image2, 3000);
                                                } catch (OutOfMemoryError e) {
                                                    homeactivity();
                                                    return;
                                                } catch (Exception e) {
                                                    homeactivity();
                                                    return;
                                                }

                                            }
                                            // Reached only after all four frames were added.
                                            homeactivity();
                                        } else {
                                            // A non-success entry skips the download and goes
                                            // straight home with no frames added here.
                                            homeactivity();
                                        }

                                    }
                                } catch (Exception e) {

                                    homeactivity();

                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed slider request still opens MainActivity, with no images downloaded.
                homeactivity();

            }
        }) {

        });
    }

    //handle app link into app
    private void getAppLinkData() {
        // Reads the intent that launched the splash; with no data URI, stockCodeFromFlyer stays
        // null. For example, a data path ending in /items/A100 gives "A100".
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        if(appLinkData == null){
            return;
        }

        //each pathSegment represent String after slash "/"
        stockCodeFromFlyer = appLinkData.getLastPathSegment();

    }

    //handle app link from background
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new app link arriving while this activity runs goes straight to MainActivity with the
        // code and IS_FLYER_FROM_BACKGROUND set to true, skipping the version and profile checks.
        Intent newIntent = new Intent(Splash.this,MainActivity.class);

        try {
            // An intent with no data gives a null data string, Uri.parse throws on it, and the
            // catch recreates the splash, which reruns onCreate and its requests.
            Uri uri = Uri.parse(intent.getDataString());
            if (uri != null) {
                stockCodeFromFlyer = uri.getLastPathSegment();
                newIntent.putExtra("STOCK_CODE_FROM_FLYER", stockCodeFromFlyer);
                newIntent.putExtra("IS_FLYER_FROM_BACKGROUND", true);
                startActivity(newIntent);
            }else{
                recreate();
            }
        } catch (Exception e) {
            recreate();
        }

    }



}
