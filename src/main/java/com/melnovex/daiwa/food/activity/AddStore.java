/*
 * Lets the user register a store. onCreate sets up the form, then asks the server for a list of
 * states to fill the state spinner. Picking a state looks up the same position in the saved JSON
 * array and stores that entry's id in State_ID. The submit button checks that every text field
 * holds more than spaces and asks for confirmation. Only then does AddStore post the trimmed
 * fields, the saved mobile number and State_ID. The server's reply appears in a dialog, and on
 * success closing that dialog also closes the screen.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form values and the state list live in fields because the click handlers and the Volley
 * callbacks share them. Volley delivers these callbacks on the main thread.
 */
public class AddStore extends AppCompatActivity {

     Context context;
     Activity activity;
     String mobileno;
    /**
     * Id of the state last picked in the spinner. It stays empty until a selection is made, and it
     * is the value the submit request sends as stateid.
     */
    String State_ID="";
     Spinner spinner_state;
     EditText editText_storename,editText_address1,editText_address2,editText_city,editText_postcode;
     /**
      * Trimmed copies of the form fields. They are captured when validation passes so the
      * confirmation dialog's OK handler can read them later.
      */
     String txtstorename,txtadd1,txtadd2,txtcity,txtpostcode, txtstate;
     Button button_addstore;

     /**
      * Key of the array in the add-store reply; each element carries an int success and a message
      * string.
      */
     static String TAG_ADD_STORE_RETURNED = "addstore";
     /**
      * Key of the array in the state-list reply; each element carries a name and a state id.
      */
     static String TAG_STATE_RETURNED="statelist";

    /**
     * Spinner labels, kept in the same order as result, so a spinner position also indexes result.
     */
    private ArrayList<String> array_state;
    /**
     * Raw state list from the server. getstateid reads it by spinner position, so it must stay
     * aligned with array_state.
     */
    private JSONArray result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_store);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activity = this;
        context = this;
        editText_storename=findViewById(R.id.editText_storename);
        editText_address1=findViewById(R.id.editText_address1);
        editText_address2=findViewById(R.id.editText_address2);
        editText_city=findViewById(R.id.editText_city);
        editText_postcode=findViewById(R.id.editText_postcode);
        spinner_state=findViewById(R.id.spinner_state);
        button_addstore=findViewById(R.id.button_next);

        // Submitting takes two steps: this handler validates and confirms, and only the dialog's
        // OK button sends the request.
        button_addstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field holding only spaces counts as empty, as it would be sent empty after trim().
                if (editText_storename.getText().toString().trim().length()!=0 && editText_address1.getText().toString().trim().length()!=0
                        && editText_address2.getText().toString().trim().length()!=0 && editText_city.getText().toString().trim().length()!=0
                        && editText_postcode.getText().toString().trim().length()!=0 ) {
                    // The values are read before the dialog opens, so edits made while it is
                    // showing are not sent.
                    txtstorename = editText_storename.getText().toString().trim();
                    txtadd1 = editText_address1.getText().toString().trim();
                    txtadd2 = editText_address2.getText().toString().trim();
                    txtcity = editText_city.getText().toString().trim();
                    txtpostcode = editText_postcode.getText().toString().trim();

                    final Dialog openDialog = new Dialog(context);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setContentView(R.layout.custom_dialog_yes_no);
                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Touching outside does not close the dialog, so the user must answer with one
                    // of its two buttons.
                    openDialog.setCanceledOnTouchOutside(false);

                    TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                    TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                    Button dialogButtonOk = (Button) openDialog.findViewById(R.id.dialogButtonOk);
                    Button dialogButtonNo = (Button) openDialog.findViewById(R.id.dialogButtonNo);

                    dialog_title.setText("Alert");
                    dialog_message.setText("Are you want to submit?");

                    dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // This dialog closes before AddStore shows its own progress dialog.
                            openDialog.dismiss();
                            AddStore(txtstorename,txtadd1,txtadd2,txtcity, txtpostcode,txtstate);
                        }
                    });

                    dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            openDialog.dismiss();
                        }
                    });

                    openDialog.show();
                }
                else{
                    // Any blank field leads here: nothing is sent and the form keeps what was
                    // typed.
                    final Dialog openDialog = new Dialog(context);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setContentView(R.layout.custom_dialog_okay);
                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    openDialog.setCanceledOnTouchOutside(false);

                    TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                    TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                    Button dialogButtonOK = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                    dialog_title.setText("ALERT");
                    dialog_message.setText("You'll need to complete the fields ");


                    dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            openDialog.dismiss();
                        }
                    });

                    openDialog.show();
                }
            }
        });
        // The fetch is asynchronous, so the spinner is filled later, when the response arrives.
        getstatelist();

        spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection overwrites State_ID, so the last pick before submitting is the
                // one sent.
                State_ID =getstateid(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // array_state must exist before the state-list response appends to it. Volley posts that
        // response to the main thread, so it cannot run until onCreate has returned, after this
        // line.
        array_state = new ArrayList<>();

    }

    /**
     * Maps a spinner position to the id at the same index in result; for example, position 2 reads
     * result[2] and returns its TAG_STATE_ID string. It writes State_ID itself and clears it
     * first. If the entry lacks the id key, the JSONException leaves both the return value and the
     * field empty.
     */
    private String getstateid(int position) {
        State_ID = "";
        try {
            JSONObject json = result.getJSONObject(position);
            State_ID = json.getString(Utilities.TAG_STATE_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return State_ID;
    }

    /**
     * Posts the new store under a progress dialog that blocks the screen, and shows the server's
     * verdict in a dialog. Both the success listener and the error listener dismiss the progress
     * dialog before doing anything else.
     */
    public void AddStore(final String storename, final String add1, final String add2, final String city, final String postcode, final String state){

        final ProgressDialog pDialog = new ProgressDialog(context);
        // Because it is not cancelable, the user cannot act until one of the listeners dismisses
        // it.
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
        SharedPreferences sh = getSharedPreferences("mobileno", MODE_PRIVATE);
        // Reads the number saved under the mobileno preference file and key. If none was saved,
        // the literal text Not Available is sent instead.
        mobileno = sh.getString("mobileno", "Not Available");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileno", mobileno);
        params.put("deviceid", Function.generateID());
        params.put("storename",storename);
        params.put("add1",add1);
        params.put("add2",add2);
        params.put("city",city);
        params.put("postcode",postcode);
        params.put("stateid",State_ID);

        RequestQueue rq = Volley.newRequestQueue(context);
        rq.add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_ADD_STORE, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();

                        try {
                            // Each element of the returned array gets its own dialog, so a reply
                            // holding several entries opens several dialogs, one over another.
                            JSONArray jsonArray = response.getJSONArray(TAG_ADD_STORE_RETURNED);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                int success=json.getInt("success");
                                String message=json.getString("message");

                                // A success value of 1 means the store was added. Any other value
                                // shows the server's message as an alert and leaves the form open
                                // for another try.
                                if(success==1){
                                    final Dialog openDialog = new Dialog(context);
                                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    openDialog.setContentView(R.layout.custom_dialog_okay);
                                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    openDialog.setCanceledOnTouchOutside(false);

                                    TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                                    TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                                    Button dialogButtonOK = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                    dialog_title.setText("SUCCESS");
                                    dialog_message.setText(message);
                                    dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            openDialog.dismiss();
                                            // Closing the success dialog also finishes this
                                            // activity, which returns the user to the previous
                                            // screen.
                                            finish();
                                        }
                                    });

                                    openDialog.show();
                                }
                                else{
                                    final Dialog openDialog = new Dialog(context);
                                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    openDialog.setContentView(R.layout.custom_dialog_okay);
                                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    openDialog.setCanceledOnTouchOutside(false);

                                    TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                                    TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                                    Button dialogButtonOK = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                    dialog_title.setText("ALERT");
                                    dialog_message.setText(message);

                                    dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            openDialog.dismiss();
                                        }
                                    });

                                    openDialog.show();

                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the progress dialog closes, and no
                        // message is shown.
                        pDialog.dismiss();

                    }
                }) {
        });
    }


    /**
     * Fetches the state list with an empty POST body. On a reply it stores the array in result and
     * appends each name to array_state, setting a new spinner adapter after every append. After
     * the loop, the spinner lists all names in server order.
     */
    public void getstatelist(){
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        Map<String, String> params = new HashMap<>();
        RequestQueue rq = Volley.newRequestQueue(context);
        rq.add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_STATE_LIST, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pDialog.dismiss();
                        try {
                            // Kept in a field because getstateid reads it later by position.
                            result = response.getJSONArray(TAG_STATE_RETURNED);
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject json = result.getJSONObject(i);
                                // Names are appended in the loop's index order, so array_state[i]
                                // always labels result[i].
                                array_state.add(json.getString("name"));
                                spinner_state.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, array_state));

                            }
                        } catch (Exception e) {

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed fetch leaves the spinner with no entries and State_ID empty.
                        pDialog.dismiss();

                    }
                }) {
        });
    }


}
