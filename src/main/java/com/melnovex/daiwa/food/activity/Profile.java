/*
 * Shows the profile tied to the saved mobile number, together with its active store, loaded once
 * from the server when the screen is created. getprofile posts that number with the device id to
 * the check-profile endpoint. For each profile entry whose success is 1 it fills the name, email,
 * mobile and phone views; otherwise it shows an alert with the server message. The add-store
 * button opens AddStore, and the profile is not reloaded on resume, so the screen shows what was
 * fetched in onCreate until it is recreated.
 */
package com.melnovex.daiwa.food.activity;

import static com.melnovex.daiwa.food.utils.Utilities.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    /**
     * Response keys for the profile array and each profile's store array; the other keys come from
     * the static import of Utilities.
     */
    static String TAG_RETURNED = "stores";
    static String TAG_RETURNED_PROFILE = "profile";

    /**
     * Created in onCreate with this activity and used only for the device id sent with the
     * request.
     */
    Function mFunction;

    TextView textView_name, textView_email, textView_mobilenumber, textView_phonenumber, textView_store;
    Button button_addstore;
    String mobileno;
    Context context;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they are ready before the layout and listeners use them.
        activity = this;
        context = this;
        mFunction = new Function(activity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_email = (TextView) findViewById(R.id.textView_email);
        textView_mobilenumber = (TextView) findViewById(R.id.textView_mobilenumber);
        textView_phonenumber = (TextView) findViewById(R.id.textView_phonenumber);
        textView_store = (TextView) findViewById(R.id.textView_store);


        // The add-store button uses the button_next id in this layout.
        button_addstore = (Button) findViewById(R.id.button_next);

        button_addstore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AddStore.class);
                startActivity(intent);

            }
        });
        // The fetch runs after every view is found, since the response writes to them.
        getprofile();
    }

    /**
     * Posts deviceid and mobileno with VolleyCustomRequest and handles a reply holding a profile
     * array; each call creates its own request queue and progress dialog.
     */
    public void getprofile() {

        SharedPreferences storageMobileNo = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        // Falls back to the text Not Available when no number was saved, and that text is sent as
        // is.
        mobileno = storageMobileNo.getString("mobileno", "Not Available");

        // Showing progress dialog before sending http request
        final ProgressDialog pDialog = new ProgressDialog(
                context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", mFunction.generateID());
        params.put("mobileno", mobileno);

        RequestQueue rq = Volley.newRequestQueue(context);
        rq.add(new VolleyCustomRequest(Request.Method.POST,
                Utilities.URL_CHECK_PROFILE,
                params,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        // Dismiss the progress dialog
                        if (pDialog.isShowing()) pDialog.dismiss();

                        try {

                            JSONArray profiles = response
                                    .getJSONArray(TAG_RETURNED_PROFILE);

                            // Each entry in the array writes to the same views, so with several
                            // entries the last successful one is what shows.
                            for (int i = 0; i < profiles.length(); i++) {
                                JSONObject profile = profiles.getJSONObject(i);

                                // Every listed field is read with getString or getInt, so an entry
                                // missing any of them throws before success is checked, and the
                                // catch below ends processing with the views as they stood.
                                int success = profile.getInt("success");
                                String message = profile.getString("message");
                                String mobileNo = profile.getString(TAG_MOBILENO);
                                String deviceID = profile.getString(TAG_DEVICEID);
                                String phoneNo = profile.getString(TAG_PHONENO);
                                String email = profile.getString(TAG_EMAIL);
                                String contactName = profile.getString(TAG_CONTACT_NAME);

                                if (success == 1) {

                                    JSONArray stores = profile.getJSONArray(TAG_RETURNED);

                                    for (int k = 0; k < stores.length(); k++) {
                                        JSONObject store = stores.getJSONObject(k);

                                        String id = store.getString(TAG_ID);
                                        String companyName = store.getString(TAG_COMPANY_NAME);
                                        String storeNo = store.getString(TAG_STORE_NO);
                                        String add1 = store.getString(TAG_ADD_1);
                                        String add2 = store.getString(TAG_ADD_2);
                                        String city = store.getString(TAG_CITY);
                                        String postcode = store.getString(TAG_POSTCODE);
                                        String stateId = store.getString(TAG_STATE_ID);
                                        String stateName = store.getString(TAG_STATE_NAME);
                                        String stateShortName = store.getString(TAG_STATE_SHORT_NAME);
                                        String storeStatus = store.getString(TAG_STORE_STATUS);

                                        // Only a store whose status is the string 1 is shown; if
                                        // several are, the last one wins, and if none is,
                                        // textView_store keeps its earlier text.
                                        if (storeStatus.equals("1")) {
                                            textView_store.setText(companyName);
                                        }
                                    }
                                    textView_name.setText(contactName);
                                    textView_email.setText(email);
                                    textView_mobilenumber.setText(mobileNo);
                                    textView_phonenumber.setText(phoneNo);
                                } else {

                                    // A success other than 1 shows the server's message in the
                                    // shared okay dialog layout; OK only closes the dialog,
                                    // leaving the profile screen open.
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_okay);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.setCanceledOnTouchOutside(false);

                                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                                    Button button_ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

                                    dialogTitle.setText("ALERT");
                                    dialogMessage.setText(message);

                                    button_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the progress dialog; the views
                        // keep their layout text and no message is shown.
                        pDialog.dismiss();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen without reloading anything.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
