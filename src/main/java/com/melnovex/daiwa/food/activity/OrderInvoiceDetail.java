/*
 * Shows one invoice whose number, amount, dates, status and JSON stock list arrive as intent
 * extras, and lets the user pay it through the Braintree Drop-in UI. onCreate loads the Braintree
 * client token from shared preferences before building the DropInClient, fills the views, and
 * calls runHTTP, which fetches the profile in the background and sets brainCustID. The pay button
 * uses brainCustID to choose between asking whether to save the card and paying straight away.
 * Either path sets storeVault and calls makePayment. A successful Drop-in returns a nonce to
 * registerPayment, which posts it with the invoice to the server and opens PaymentSuccess when the
 * server accepts it.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInListener;
import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.google.gson.Gson;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.StockListAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.StockObject;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives the Drop-in result as the DropInListener that makePayment registers on
 * dropInClient.
 */
public class OrderInvoiceDetail extends AppCompatActivity implements DropInListener {

    Context context;
    Activity activity;
    JSONArray contacts;
    ArrayList<HashMap<String, String>> orderlist;
    TextView tv_title, tv_orderNo, tv_transDate, tv_dueDate, tv_status, tv_price;
    TextView tv_toolbarTitle;
    ImageView ivPending, ivProcess, ivComplete;
    ListView lvStock;
    String stockList = "";
    String deliveryDetail;

    int REQUEST_DROPIN = 230;
    /**
     * Stays null until the profile response arrives. A pay tap before that therefore takes the
     * save-card dialog path.
     */
    String brainCustID = null;
    String invNo;
    String amount;
    /**
     * Set to "1" or "0" just before makePayment, and sent as store_vault by registerPayment.
     */
    String storeVault = null;
    String store_id = "";
    String mobileno = "";
    /**
     * Braintree client token. getClientTokenFromSharedPrefs must fill it before DropInClient is
     * constructed in onCreate.
     */
    String token = null;
    Button btn_pay;
    DropInClient dropInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_details);
        activity = OrderInvoiceDetail.this;
        context = OrderInvoiceDetail.this;
        // Must run before the DropInClient constructor below, which takes the token as it is at
        // that moment.
        getClientTokenFromSharedPrefs();

        dropInClient = new DropInClient((FragmentActivity) activity, token);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        orderlist = new ArrayList<HashMap<String, String>>();
        tv_toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        tv_title = (TextView) findViewById(R.id.tv_statusTop);
        tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
        tv_transDate = (TextView) findViewById(R.id.tv_transDate);
        tv_dueDate = (TextView) findViewById(R.id.tv_dueDate);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_price = (TextView) findViewById(R.id.tv_price);
        lvStock = (ListView) findViewById(R.id.listview_stock);
        btn_pay = findViewById(R.id.button_pay);

        Bundle bundle = getIntent().getExtras();
        invNo = bundle.getString("INVNO");
        amount = bundle.getString("AMOUNT");
        String customerOrderNo = bundle.getString("CUSTORDERNO");
        String status = bundle.getString("STATUS");
        String allocated = bundle.getString("ALLOCATED");

        // STOCKLIST is a JSON array that Gson maps to StockObject[] for the list adapter.
        stockList = bundle.getString("STOCKLIST");
        Gson gson = new Gson();
        StockObject[] stockObjects = gson.fromJson(stockList, StockObject[].class);
        StockListAdapter adapter = new StockListAdapter(OrderInvoiceDetail.this, stockObjects);
        lvStock.setAdapter(adapter);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        String start_date;
        String end_date;
        // The pay button is shown only when ALLOCATED is exactly "0". Any other value, or a
        // missing extra, hides it.
        if (allocated != null && allocated.equals("0")) {
            btn_pay.setVisibility(View.VISIBLE);
        } else {
            btn_pay.setVisibility(View.GONE);
        }


        // Both dates arrive as yyyy-MM-dd and are shown as dd MMM yyyy. If either fails to parse,
        // neither date view is set, because both setText calls sit inside the try.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date sDate = simpleFormat.parse(bundle.getString("TRANSDATE"));
            Date eDate = simpleFormat.parse(bundle.getString("DUEDATE"));
            start_date = format.format(sDate);
            end_date = format.format(eDate);

            tv_transDate.setText(start_date);
            tv_dueDate.setText(end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // AMOUNT must be a numeric string. With "#,###.00", 1234.5 becomes "AUD 1,234.50" and 0.5
        // becomes "AUD .50", since # prints no leading zero.
        final DecimalFormat df = new DecimalFormat("#,###.00");
        String price = "AUD " + df.format(Double.parseDouble(amount));


        tv_toolbarTitle.setText("INV " + invNo);
        tv_title.setText(status);
        tv_orderNo.setText(customerOrderNo);
        tv_status.setText(status);
        tv_price.setText(price);

        // Runs in the background, so brainCustID may still be null when the user first taps pay.
        runHTTP();

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stored Braintree customer yet: offer to save the card
                if (brainCustID == null || brainCustID.length() < 1) {
                    showDialog_SaveCard();
                } else {
                    // A customer ID already exists, so the card is not offered for saving.
                    storeVault = "0";
                    makePayment();

                }
            }
        });
    }

    /**
     * Posts the device ID and the stored mobile number to the profile endpoint. From the response
     * it takes braintreecustid for every array entry whose success is 1, so the last such entry
     * wins. Any JSON error leaves brainCustID as it was.
     */
    public void runHTTP() {
        SharedPreferences sp = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        // Falls back to "Not Available" when no mobile number has been saved.
        mobileno = sp.getString("mobileno", "Not Available");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", Function.generateID());
        params.put("mobileno", mobileno);

        RequestQueue rq = Volley.newRequestQueue(context);
        VolleyCustomRequest jsObjRequest = new VolleyCustomRequest(Request.Method.POST,
                Utilities.URL_CHECK_PROFILE, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            JSONArray responseArray = response.getJSONArray(Utilities.TAG_PROFILE);
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject profile = responseArray.getJSONObject(i);
                                int success = profile.getInt("success");
                                String message = profile.getString("message");
                                if (success == 1) {
                                    brainCustID = profile.getString("braintreecustid");
                                    if (brainCustID.length() < 1) {
                                        brainCustID = "";
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("JSON", "Error: " + error.getMessage());
            }
        }) {
        };
        // Each attempt may wait up to 300000 ms, which is five minutes. retry rethrows the error,
        // so Volley does not try again and the error goes to the error listener.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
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
                throw error;
            }
        });
        rq.add(jsObjRequest);
    }

    /**
     * Lets the user choose whether Braintree should vault the card. The switch state becomes
     * storeVault ("1" on, "0" off) before makePayment. Cancel closes the dialog without paying.
     */
    private void showDialog_SaveCard() {
        TextView dialogMessage, dialogYes, dialogNo;
        final Switch switch1;
        final Dialog icDialog = new Dialog(context);
        icDialog.setContentView(R.layout.custom_dialog_save_card_info);
        icDialog.setCanceledOnTouchOutside(true);
        dialogMessage = (TextView) icDialog.findViewById(R.id.tv_msg);
        dialogYes = (TextView) icDialog.findViewById(R.id.tv_yes);
        dialogNo = (TextView) icDialog.findViewById(R.id.tv_cancel);
        switch1 = (Switch) icDialog.findViewById(R.id.switch_save);

        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch1.isChecked()) {
                    storeVault = "1";
                } else {
                    storeVault = "0";
                }
                makePayment();
                icDialog.dismiss();
            }
        });

        dialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icDialog.dismiss();
            }
        });
        Objects.requireNonNull(icDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Overrides the earlier setCanceledOnTouchOutside(true), so only the two buttons close the
        // dialog.
        icDialog.setCanceledOnTouchOutside(false);
        icDialog.show();

    }


    /**
     * Opens the Drop-in UI with masked card numbers and the vault manager on. The result comes
     * back through onDropInSuccess or onDropInFailure, because this activity is set as the
     * listener.
     */
    private void makePayment() {
        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.setMaskCardNumber(true);
        dropInRequest.setVaultManagerEnabled(true);


        dropInClient.setListener(OrderInvoiceDetail.this);
        dropInClient.launchDropIn(dropInRequest);
    }


    /**
     * Sends the nonce with the mobile number, store ID, storeVault, invoice number and amount to
     * the payment register endpoint. A blocking progress dialog stays up until a response or an
     * error arrives.
     */
    private void registerPayment(String deviceDataNonce) {
        final ProgressDialog pDialog;
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        final Intent intent = new Intent(context, PaymentSuccess.class);
        SharedPreferences sp = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        String mobileno = sp.getString("mobileno", "Not Available");
        SharedPreferences storeid = getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String storeId = storeid.getString("storeid", "Not Available");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", Function.generateID());

        params.put("mobileno", mobileno);
        params.put("store_vault", storeVault);
        params.put("storeid", storeId);
        params.put("invno", invNo);
        params.put("amount", amount);
        params.put("nonce", deviceDataNonce);

        RequestQueue rq = Volley.newRequestQueue(context);
        VolleyCustomRequest2 jsObjRequest = new VolleyCustomRequest2(Request.Method.POST,
                Utilities.URL_PAYMENT_REGISTER, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            int success = response.getInt("success");
                            // On success, each paymentregister entry supplies the AMOUNT and INVNO
                            // shown on PaymentSuccess. These come from the server, not from this
                            // activity's fields, which the local amount shadows.
                            if (success == 1) {
                                JSONObject dataObject = response.getJSONObject(Utilities.TAG_DATA);
                                JSONArray payments = dataObject.getJSONArray("paymentregister");

                                for (int i = 0; i < payments.length(); i++) {
                                    JSONObject payment = payments.getJSONObject(i);
                                    String message = response.getString("message");

                                    String amount = payment.getString("AMOUNT");
                                    String invno = payment.getString("INVNO");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("amount", amount);
                                    bundle.putString("status", "Payment Successful");
                                    bundle.putString("title", "Payment Success");
                                    bundle.putString("date", getCurrentDate());
                                    bundle.putString("invno", invno);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Tells the invoice list to reload. finish then removes this
                                    // screen so back does not return to the paid invoice.
                                    Utilities.REFRESH_INVOICE_LIST = true;
                                    finish();
                                }
                            } else {
                                // Any success value other than 1 shows the server's message in an
                                // error dialog, and the user stays on this screen.
                                String message = response.getString("message");

                                final Dialog openDialog = new Dialog(context);
                                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                openDialog.setContentView(R.layout.custom_dialog_okay);
                                openDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                openDialog.setCanceledOnTouchOutside(false);

                                TextView dialogTitle = (TextView) openDialog.findViewById(R.id.dialog_title);
                                TextView dialogMessage = (TextView) openDialog.findViewById(R.id.dialog_message);
                                Button okButton = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                dialogTitle.setText("Error");
                                dialogMessage.setText(message);

                                // if button is clicked, close the custom dialog
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDialog.dismiss();
                                    }
                                });

                                openDialog.show();
                            }
                        } catch (Exception e) {

                        }
                        // Placed after the try, so the progress dialog also closes when parsing
                        // the response throws.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("JSON", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        }) {
        };
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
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
                throw error;
            }
        });
        rq.add(jsObjRequest);
    }


    /**
     * Formats the device's current date with the same dd MMM yyyy pattern used for the invoice
     * dates.
     */
    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        return dateFormat.format(new Date());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getClientTokenFromSharedPrefs() {
        SharedPreferences sp = getSharedPreferences(Utilities.TAG_CLIENT_TOKEN, Context.MODE_PRIVATE);
        // Returns null when no token has been saved under TAG_CLIENT_TOKEN.
        token = sp.getString(Utilities.TAG_CLIENT_TOKEN, null);
    }


    @Override
    public void onDropInSuccess(@NonNull DropInResult result) {
        // The nonce string is the only part of the Drop-in result passed on to the server.
        String nonce = result.getPaymentMethodNonce().getString();

        registerPayment(nonce);
    }

    @Override
    public void onDropInFailure(@NonNull Exception error) {
        // Only a toast is shown. The invoice stays unpaid, and the user can tap pay again.
        Toast.makeText(context, "Payment Failed", Toast.LENGTH_LONG).show();
    }

}
