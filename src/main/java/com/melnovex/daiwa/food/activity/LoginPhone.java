/*
 * Wires the toolbar, the country picker and the Next button in onCreate; the button builds the
 * full number, saves it and calls checkRegistration, which posts it and opens the next screen from
 * the reply. The country field is the one value shared between the picker listener and the button
 * handler. It is refreshed on every country change and read only at click time.
 */
package com.melnovex.daiwa.food.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in by phone number. The number is built as LoginSignup builds it and saved under the
 * "mobileno" preferences; a registered number goes on to TacRequest, an unknown one to
 * LoginSignup.
 */
public class LoginPhone extends AppCompatActivity {

    /**
     * Name of the response array that checkRegistration reads.
     */
    static String TAG_RETURNED = "registration";

    /**
     * Set in onCreate and used by the listeners for dialogs, toasts and intents, since inside an
     * anonymous class "this" is the listener.
     */
    Context context;
    CountryCodePicker ccp;
    EditText edtPhoneNumber;
    /**
     * The selected dialling code, kept current by the picker listener so that the click handler
     * reads the latest choice.
     */
    String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_phone);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ccp = findViewById(R.id.ccp);
        edtPhoneNumber = findViewById(R.id.etPhone);
        ccp.registerPhoneNumberTextView(edtPhoneNumber);
        // Takes the picker's starting country, so a number entered without ever changing the
        // country still gets a code.
        country = ccp.getSelectedCountryCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                country = ccp.getSelectedCountryCode();
            }
        });

        Button buttonlogin = findViewById(R.id.button_next);
        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noOnly = edtPhoneNumber.getText().toString();
                if (noOnly.isEmpty()) {
                    Function.showOkayDialog(context, "ALERT", "Please fill in the field given");
                    return;
                }
                // As in LoginSignup: a leading 0 is dropped after the country code, and spaces go.
                String mobileno = (noOnly.startsWith("0") ? country + noOnly.substring(1) : country + noOnly).replace(" ", "");
                // Saved before the request and whatever the reply, because TacValidation later
                // reads the number from this same "mobileno" preference; commit writes it
                // synchronously before checkRegistration starts.
                SharedPreferences.Editor editor = getSharedPreferences("mobileno", Context.MODE_PRIVATE).edit();
                editor.putString("mobileno", mobileno);
                editor.commit();
                checkRegistration(mobileno);
            }
        });
    }

    private void checkRegistration(String mobileno) {
        // Not cancelable, so the user waits for the reply; both the reply and the error listener
        // dismiss it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        // A Function is built with this activity before generateID is read, the same order used
        // wherever the device id is sent.
        new Function(this);
        Map<String, String> map = new HashMap<>();
        map.put("mobileno", mobileno);
        map.put("deviceid", Function.generateID());

        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_PRE_REGISTRATION, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobject) {
                        pDialog.dismiss();
                        try {
                            // Only the first element of the "registration" array is read; a
                            // missing or empty array throws, and the catch below leaves the user
                            // on this screen.
                            JSONObject result = jsonobject.getJSONArray(TAG_RETURNED).getJSONObject(0);
                            // Only success 1 counts as registered; any other value shows the
                            // server's message and opens LoginSignup.
                            if (result.getInt("success") == 1) {
                                startActivity(new Intent(context, TacRequest.class));
                            } else {
                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, LoginSignup.class));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error only the dialog closes, and the user stays
                        // here to try again.
                        pDialog.dismiss();
                    }
                }));
    }
}
