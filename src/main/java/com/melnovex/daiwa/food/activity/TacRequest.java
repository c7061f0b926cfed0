/*
 * Sends the mobile number saved in the "mobileno" preferences to the URL_REQ_TAC endpoint each
 * time the user taps the button. Each "reqtac" entry in the reply opens an ALERT dialog with the
 * server's message; on success its OK button opens TacValidation, otherwise OK only closes it. The
 * request uses its own retry policy with a long timeout and no second attempt, and both the
 * toolbar arrow and the back button finish the activity.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TacRequest extends AppCompatActivity {

	Activity activity;
	Context context;
	Button buttonrequest;
	String mobileno;
	
	/**
	 * Key of the response array that requesttac walks.
	 */
	static String TAG_RETURNED = "reqtac";
 	static String CONTACTID = "id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);
		Toolbar toolbar = findViewById(R.id.toolbar);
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

		activity = TacRequest.this;
		context = TacRequest.this;    

		buttonrequest = (Button) findViewById(R.id.button_next);
	
		buttonrequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				requesttac();

			}
		});


	}

	/**
	 * Every tap builds a new request queue and request; with no saved number it posts "Not
	 * Available" as mobileno.
	 */
	public void requesttac() {

		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setCancelable(false);
		pDialog.setMessage("Loading..");
		pDialog.show();

		SharedPreferences getmobileno = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
		mobileno = getmobileno.getString("mobileno", "Not Available");

		Map<String, String> map = new HashMap<>();


		map.put("mobileno", mobileno);

		RequestQueue queue = Volley.newRequestQueue(context);

		VolleyCustomRequest request = new VolleyCustomRequest(Request.Method.POST, Utilities.URL_REQ_TAC, map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobject) {

						pDialog.dismiss();
						try {
							int success;

							// A missing "reqtac" array or a bad entry ends in the empty catch, and
							// no dialog is shown.
							JSONArray displaymessage = jsonobject.getJSONArray(TAG_RETURNED);

							// Initialize the loop variable
							int x = -1;

							// WORKING WITH EACH JSON BLOCK
							while (++x < displaymessage.length()) {
								//Parse the JSON response array by order
								JSONObject afterresponse = displaymessage.getJSONObject(x);
								success = afterresponse.getInt("success");
								final String message = afterresponse.getString("message");

								// Only the success dialog's OK leads on to TacValidation; this
								// activity stays beneath it in the back stack.
								if (success == 1) {
									final Dialog dialogwarning = new Dialog(context);
									dialogwarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialogwarning.setContentView(R.layout.custom_dialog_okay);
									dialogwarning.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									dialogwarning.setCanceledOnTouchOutside(false);

									TextView title;
									TextView txt;
									Button okbtn;

									//ASSIGN THE FIELD VALUE TO THE OBJECT

									title = (TextView) dialogwarning.findViewById(R.id.dialog_title);
									txt = (TextView) dialogwarning.findViewById(R.id.dialog_message);

									okbtn = (Button) dialogwarning.findViewById(R.id.dialogButtonOK);
									title.setText("ALERT");
									txt.setText(message);
									okbtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogwarning.dismiss();

											Intent mainIntent = new Intent(context, TacValidation.class);
											startActivity(mainIntent);
										}
									});
									dialogwarning.show();
								} else {
									final Dialog dialogwarning = new Dialog(context);
									dialogwarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialogwarning.setContentView(R.layout.custom_dialog_okay);
									dialogwarning.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									dialogwarning.setCanceledOnTouchOutside(false);

									TextView title;
									TextView txt;
									Button okbtn;

									//ASSIGN THE FIELD VALUE TO THE OBJECT

									title = (TextView) dialogwarning.findViewById(R.id.dialog_title);
									txt = (TextView) dialogwarning.findViewById(R.id.dialog_message);

									okbtn = (Button) dialogwarning.findViewById(R.id.dialogButtonOK);
									title.setText("ALERT");
									txt.setText(message);
									okbtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogwarning.dismiss();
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

				pDialog.dismiss();
			}
		}) {

		};


		// retry() throws, so the first error, such as a timeout, reaches onErrorResponse. The
		// attempt waits up to 300000 ms, which is five minutes.
		request.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 300000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 300000;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				// The progress dialog closes here first, and onErrorResponse calls dismiss on it
				// again for the same error.
				pDialog.dismiss();
				throw error;
			}
		});

		// Queued only after the retry policy is set, so the very first attempt already uses it.
		queue.add(request);

	}

	@Override
	public void onBackPressed() {

		// Back behaves like the toolbar arrow: both only finish this activity.
		finish();


	}


}
