/*
 * Shows the intro pages in a ViewPager and, on create, asks the profile endpoint about this device
 * id, toasting the server's message only for success entries. The Next button opens LoginPhone and
 * the back button is disabled, so Next is the only way forward from this screen.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.SplashTurorialAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashTutorial extends AppCompatActivity {

    Button buttonlogin;
    Context context;
    Activity activity;
    /**
     * Preference file and editor kept as fields; nothing is written through them in this class.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_parent);

        activity = SplashTutorial.this;
        context = SplashTutorial.this;

        ViewPager viewPager = findViewById(R.id.viewpager);
        SplashTurorialAdapter adapter = new SplashTurorialAdapter(this);
        viewPager.setAdapter(adapter);

        pref = getSharedPreferences("0123456789", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Commits an editor with no pending changes, so the file's contents stay as they were.
        editor.commit();

        // The check runs while the pages load, and its non-cancelable dialog covers the screen
        // until a response or error arrives.
        checkexistinguser();

        buttonlogin = (Button) findViewById(R.id.button_next);

        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginPhone.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends only the device id, unlike Splash's runHTTP, which also sends the mobile number. The
     * result is shown, not stored, and failure entries stay silent.
     */
    public void checkexistinguser() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setTitle("CHECKING");
        pDialog.setMessage("REGISTRATION");
        pDialog.show();


        Map<String, String> map = new HashMap<>();

        map.put("deviceid", Function.generateID());

        Volley.newRequestQueue(this).add(new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_PROFILE, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonobject) {

                        pDialog.dismiss();
                        try {
                            String message;
                            int success;

                            // The array key comes from Utilities.TAG_PROFILE; a missing key or a
                            // malformed entry ends in the empty catch, with no message.
                            JSONArray displaymessage = jsonobject.getJSONArray(Utilities.TAG_PROFILE);

                            // Initialize the loop variable
                            int x = -1;

                            // WORKING WITH EACH JSON BLOCK
                            while (++x < displaymessage.length()) {
                                //Parse the JSON response array by order
                                JSONObject afterresponse = displaymessage.getJSONObject(x);
                                success = afterresponse.getInt("success");
                                message = afterresponse.getString("message");

                                if (success == 1) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error only closes the dialog.
                pDialog.dismiss();
            }
        }) {

        });
    }

    /**
     * Empty body with no super call, so pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
