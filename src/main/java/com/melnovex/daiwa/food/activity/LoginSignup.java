/*
 * Runs a registration screen that collects company, contact, email, phone and state, then posts
 * them to a registration endpoint. onCreate wires the views and starts getstatelist, which fills
 * the state spinner from a server list. Pressing the button requires the checkbox to be ticked and
 * a phone number, and builds the full number from the picked country code. register then checks
 * the text fields and email before runHTTP sends them. The two methods share state through fields:
 * register stores the trimmed inputs that runHTTP reads, and the spinner listener sets
 * selectedStateId, which runHTTP also sends. A success reply leads to LoginPhone once its dialog
 * is dismissed.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.utils.Utilities;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginSignup extends AppCompatActivity{

    /**
     * JSON key under which the state list reply carries its array of state objects, each read for
     * "name" and "id".
     */
    static String TAG_STATE_RETURNED = "statelist";
    /**
     * JSON key under which the registration reply carries its result array.
     */
    static String TAG_CONTACT_ADD = "addcontact";
    //JSONArray
    private JSONArray result, regResult;

    /**
     * Country picker linked to edtPhoneNumber; its selected code becomes the prefix of the
     * submitted number.
     */
    CountryCodePicker ccp;
    EditText edtPhoneNumber;

    Activity activity;
    /**
     * Id of the chosen state, taken from state_id at the spinner position; it stays null until the
     * spinner reports a selection.
     */
    private String selectedStateId;

    //ArrayList for Spinner
    private ArrayList<String> array_state = new ArrayList<>();
    //ArrayList for Spinner
    private ArrayList<String> state_id = new ArrayList<>();

    Spinner spinner_state;
    EditText editTextcompany,editTextcontact,editTextemail;

    /**
     * To check the email address of user is valid
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

    /**
     * The txt fields are filled by register and read by runHTTP, so runHTTP relies on register
     * having run first; country holds the picker's current code.
     */
    String noOnly,txtcompanyname="",txtcontact="",txtemail="",mobileno="",country;
    Button buttonlogin;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        activity = this;
        context=this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editTextcompany=(EditText)findViewById(R.id.editTextcompany);
        editTextcontact=(EditText)findViewById(R.id.editTextcontact);
        editTextemail=(EditText)findViewById(R.id.editTextemail);

        ccp=(CountryCodePicker) findViewById(R.id.ccp);
        edtPhoneNumber=(EditText) findViewById(R.id.etPhone);
        ccp.registerPhoneNumberTextView(edtPhoneNumber);
        // Read once here so a number can be built even if the user never changes the country.
        country = ccp.getSelectedCountryCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // Keeps country in step with the picker so the button handler always prefixes the
                // code shown on screen.
                country = ccp.getSelectedCountryCode();
                edtPhoneNumber.setHint("");
            }
        });

        spinner_state=(Spinner)findViewById(R.id.spinner_state);
        // Starts the asynchronous state request; the spinner has no adapter until its reply
        // arrives.
        getstatelist();

        spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // state_id and array_state are appended in the same loop step, so the same
                // position gives the id that matches the shown name.
                selectedStateId=state_id.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        buttonlogin = (Button)findViewById(R.id.button_next);
        buttonlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checkbox is checked before anything else; unticked, a dialog asking for
                // agreement to the terms is shown and no number is built.
                CheckBox checkBox=(CheckBox)findViewById(R.id.checkBox);
                if(checkBox.isChecked()){

                    noOnly= edtPhoneNumber.getText().toString();
                    // An empty phone field shows the fill-in dialog and stops here, so register is
                    // not reached.
                    if(noOnly.isEmpty()){
                        final Dialog openDialog = new Dialog(context);
                        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        openDialog.setContentView(R.layout.custom_dialog_okay);
                        openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        openDialog.setCanceledOnTouchOutside(false);

                        TextView txt_title = (TextView)openDialog.findViewById(R.id.dialog_title);
                        TextView txt_content = (TextView) openDialog.findViewById(R.id.dialog_message);
                        Button okay_btn = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                        txt_title.setText("ALERT");
                        txt_content.setText("Please fill in the field given");

                        okay_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDialog.dismiss();
                            }
                        });

                        openDialog.show();
                    }else{

                        // substring(0,1) is safe because the empty case was handled above; a
                        // leading 0 is dropped before the country code is added.
                        if (noOnly.substring(0,1).equalsIgnoreCase("0")){
                            mobileno=country+noOnly.substring(1);
                            // With code 60 and input "012 345 6789", the leading 0 is dropped to
                            // give "6012 345 6789", and removing spaces gives "60123456789".
                            mobileno = mobileno.replace(" ", "");
                            register(mobileno);
                        }else{
                            mobileno=country+noOnly;
                            mobileno = mobileno.replace(" ", "");
                            register(mobileno);
                        }

                    }
                }else{
                    final Dialog openDialog = new Dialog(context);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setContentView(R.layout.custom_dialog_okay);
                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    openDialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = (TextView)openDialog.findViewById(R.id.dialog_title);
                    TextView txt_content = (TextView) openDialog.findViewById(R.id.dialog_message);
                    Button okay_btn = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                    txt_title.setText("ALERT");
                    txt_content.setText("You need to agree to the terms and conditions for this application");

                    okay_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDialog.dismiss();
                        }
                    });
                    openDialog.show();
                }

            }
        });

        // Clears the phone hint on start; the country listener clears it again after each change.
        edtPhoneNumber.setHint("");


    }

    /**
     * Validates the text fields and passes the already built phone number on to runHTTP only when
     * all checks pass.
     */
    public void register(String phoneno){

        // Trimmed values are stored in fields rather than locals because runHTTP builds its
        // request from them.
        txtcompanyname= editTextcompany.getText().toString().trim();
        txtcontact=editTextcontact.getText().toString().trim();
        txtemail=editTextemail.getText().toString().trim();

        // A field holding only spaces trims to "" and counts as empty, so the alert dialog shows
        // and no request is sent.
        if(txtcompanyname.equals("") || txtcontact.equals("") || txtemail.equals("") ){

            final Dialog openDialog = new Dialog(context);
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setContentView(R.layout.custom_dialog_okay);
            openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            openDialog.setCanceledOnTouchOutside(false);

            TextView txt_title = (TextView)openDialog.findViewById(R.id.dialog_title);
            TextView txt_content = (TextView) openDialog.findViewById(R.id.dialog_message);
            Button okay_btn = (Button) openDialog.findViewById(R.id.dialogButtonOK);

            txt_title.setText("ALERT");
            txt_content.setText("Please fill in the field given");

            okay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialog.dismiss();
                }
            });

            openDialog.show();

        }else{

            // A failed email match shows only a short toast; the other fields keep their text for
            // correction.
            if(checkEmail(txtemail)){
                runHTTP(phoneno);
            }else{
                Toast.makeText(context, "Please enter valid email address", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Posts the registration and shows the server's own message in a dialog, titled SUCCESS or
     * ALERT by the success flag.
     */
    public void runHTTP(String phoneno){

        // Not cancellable, so the user cannot act again until a reply, an error or retry dismisses
        // it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("companyname", txtcompanyname);
        params.put("contactname", txtcontact);
        params.put("mobileno", phoneno);
        params.put("emailadd", txtemail);
        // selectedStateId is sent as is, so a state must have been picked from the loaded list for
        // an id to be present.
        params.put("state", selectedStateId);

        // A new request queue is created for each call rather than shared with getstatelist.
        RequestQueue rq = Volley.newRequestQueue(context);
        VolleyCustomRequest registerRequest = new VolleyCustomRequest(Request.Method.POST, Utilities.URL_REG_CONTACT_ADD, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {

                            // The reply must hold an array under TAG_CONTACT_ADD; a missing key or
                            // empty array throws into the catch below, leaving only the progress
                            // dialog dismissed.
                            regResult = response.getJSONArray(TAG_CONTACT_ADD);
                            // only the first entry carries the result
                            JSONObject c = regResult.getJSONObject(0);
                            // Only success equal to 1 takes the success branch; any other integer
                            // shows the message as an alert.
                            int check = c.getInt("success");
                            String log_msg = c.getString("message");
                            if(check==1){

                                final Dialog openDialog = new Dialog(context);
                                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                openDialog.setContentView(R.layout.custom_dialog_okay);
                                openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                openDialog.setCanceledOnTouchOutside(false);

                                TextView txt_title = (TextView)openDialog.findViewById(R.id.dialog_title);
                                TextView txt_content = (TextView) openDialog.findViewById(R.id.dialog_message);
                                Button okay_btn = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                txt_title.setText("SUCCESS");
                                txt_content.setText(log_msg);

                                okay_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDialog.dismiss();
                                        // LoginPhone is started only after the user confirms the
                                        // success dialog, and this screen stays on the back stack.
                                        Intent intent = new Intent(context, LoginPhone.class);
                                        startActivity(intent);
                                    }
                                });

                                openDialog.show();

                            }else{

                                // Failure keeps the user on this screen with every field unchanged
                                // so the form can be sent again.
                                final Dialog openDialog = new Dialog(context);
                                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                openDialog.setContentView(R.layout.custom_dialog_okay);
                                openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                openDialog.setCanceledOnTouchOutside(false);

                                TextView txt_title = (TextView)openDialog.findViewById(R.id.dialog_title);
                                TextView txt_content = (TextView) openDialog.findViewById(R.id.dialog_message);
                                Button okay_btn = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                txt_title.setText("ALERT");
                                txt_content.setText(log_msg);

                                okay_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDialog.dismiss();
                                    }
                                });

                                openDialog.show();

                            }

                        }
                        catch (Exception e) {}
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissing here ends the loading state on a network or server error; no
                        // message is shown to the user.
                        pDialog.dismiss();

                    }
                }) {

        };
        // The timeout is 5 * 60 * 1000 = 300000 ms, five minutes. retry() dismisses the progress
        // dialog and throws, so the error reaches the error listener.
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5 * 60 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5 * 60 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                pDialog.dismiss();
                throw error;
            }

        };
        // The custom policy replaces the request's default timeout and retry handling before it is
        // queued.
        registerRequest.setRetryPolicy(retryPolicy);
        rq.add(registerRequest);

    }

    /**
     * Fetches the states with an empty POST body and fills both parallel lists, then hands the
     * names to the spinner.
     */
    public void getstatelist() {
        final Map<String, String> params = new HashMap<String, String>();
        RequestQueue rq = Volley.newRequestQueue(LoginSignup.this);
        VolleyCustomRequest stateListRequest = new VolleyCustomRequest(Request.Method.POST, Utilities.URL_STATE_LIST, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Entries are appended to the existing lists, so the lists hold one
                            // copy per call; onCreate calls this once.
                            result = response.getJSONArray(TAG_STATE_RETURNED);
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject c = result.getJSONObject(i);

                                String stateName = c.getString("name");
                                array_state.add(stateName);

                                String statecode = c.getString("id");
                                state_id.add(statecode);

                                // The adapter is attached only on the last entry, after both lists
                                // are complete; an empty array never reaches this line, so no
                                // adapter is set and the spinner stays empty.
                                if (i == result.length() - 1) {

                                    // The adapter shows names from array_state, while ids are
                                    // looked up in state_id by position in the selection listener.
                                    spinner_state.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, array_state));


                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                },

                new Response.ErrorListener() {

                    // Errors are ignored, which leaves the spinner empty and selectedStateId null.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        rq.add(stateListRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home item closes the screen through onBackPressed, which calls finish.
        if (id == android.R.id.home) {
            onBackPressed();

        }

        // Returns true for every item, so no item is passed on to the superclass handler.
        return true;
    }

    /**
     * Reports whether an active network is connected or connecting.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network; the exception
            // this raises is caught and gives false.
            return netInfo.isConnectedOrConnecting();
        } catch (Exception es) {
            return false;
        }
    }

    /**
     * To check the email is valid or not
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        // Finishing directly closes this screen and returns to the previous activity on the stack.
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
