/*
 * onCreate wires the toolbar and a verify button; the button passes the trimmed code to validate,
 * which posts it together with the saved number and the device id. The reply decides whether the
 * task is replaced by the home screen or an alert shows. The saved "mobileno" preference is the
 * link to the screen that stored the number.
 */
package com.melnovex.daiwa.food.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the TAC that TacRequest had sent by SMS. A valid one binds this device to the stored
 * mobile number and opens MainActivity; otherwise the server's message shows.
 */
public class TacValidation extends AppCompatActivity {

    /**
     * Name of the response array that validate reads.
     */
    static String TAG_RETURNED = "checktac";

    Context context;
    EditText editTextTac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tac_validation);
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

        editTextTac = findViewById(R.id.editText_tac);
        Button buttonverify = findViewById(R.id.button_next);
        buttonverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces typed or pasted around the code are not sent to the
                // server.
                validate(editTextTac.getText().toString().trim());
            }
        });
    }

    private void validate(String tac) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        new Function(this);
        Map<String, String> map = new HashMap<>();
        // Reads the number saved under the "mobileno" preference; if none was ever saved, "Not
        // Available" is sent.
        map.put("mobileno", getSharedPreferences("mobileno", Context.MODE_PRIVATE).getString("mobileno", "Not Available"));
        // The device id is sent next to the number, and the server links the two when the code
        // checks out.
        map.put("deviceid", Function.generateID());
        map.put("tac", tac);

        Volley.newRequestQueue(context).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_TAC, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobject) {
                        pDialog.dismiss();
                        try {
                            // As in LoginPhone, only the first element of the reply's array is
                            // read; a missing or empty array ends in the catch with nothing shown.
                            JSONObject result = jsonobject.getJSONArray(TAG_RETURNED).getJSONObject(0);
                            if (result.getInt("success") == 1) {
                                Intent intent = new Intent(context, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the task first, so pressing
                                // back from home cannot return to the login and code screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any success other than 1 keeps the user here with the server's
                                // message, so a mistyped code can be entered again.
                                Function.showOkayDialog(context, "ALERT", result.getString("message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog closes; no message is shown.
                        pDialog.dismiss();
                    }
                }));
    }
}
