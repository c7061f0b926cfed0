/*
 * Shows a summary of a pending food order and posts it to the server. On creation it reads the
 * pickup date, slot, method and totals from the intent, then asks the profile service for the
 * customer. Only a successful profile reply fills the summary, builds the order code and enables
 * the submit button. Submitting splits the shared OrderForm item list into an order array and a
 * back-order array, based on stock status and on the ETA compared with the pickup day; sendOrder
 * then posts both with the customer and store details. A successful post clears the shared list
 * and leads through two dialogs to a promotion request, whose image URLs reach the Promotion
 * screen through a static list.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.DeliveryObject;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.model.OrderSubmitModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSubmit extends AppCompatActivity {
    Activity activity;
    Function mFunction;
    /**
     * Delivery slot and method exactly as passed in the intent; sendOrder compares deliverymethod
     * with "Delivery" to decide whether the delivery line is spliced into the order.
     */
    String slot = "";
    String deliverymethod = "";
    String pickupdate = "";
    /**
     * Order code sent as ordercode: the profile's contact id followed by the 14-digit request
     * timestamp, so contact id "57" gives "57" plus those digits.
     */
    String numberAsString = "";
    String name = "";
    String mobile = "";
    /**
     * deviceID, contact_id, name and mobile stay empty until a profile entry with success 1
     * arrives.
     */
    String deviceID = "";
    String contact_id = "";
    String store_id = "";
    /**
     * Pickup date rebuilt without zero padding, so parts "03" and "05" give month 3 and day 5; the
     * submit handler parses it back with yyyy-MM-dd, which accepts the shorter fields.
     */
    String sendDate = "";
    String orderID = "";
    /**
     * Order number from the intent; null means none was given, and the generated code is shown
     * instead.
     */
    String orderNo = null;
    /**
     * Pickup day, month (1-based) and year split from pickupdate.
     */
    int date = 0, month = 0, year = 0;
    /**
     * Today's day, 1-based month and year, shown as the order date.
     */
    int currentDate = 0, currentMonth = 0, currentYear = 0;
    Context context;
    TextView tvName, tvOrderDate, tvMobile, tvAppOrderNo, tvPickUpOption,
            tvPickupDate, tvDeliverySlot, tvDeliveryFee, tvGrandTotal;
    Button submit;
    /**
     * Rebuilt on each submit click and read by sendOrder as the "order" parameter.
     */
    JSONArray jsonArray;
    /**
     * Back-ordered lines, rebuilt on each click and sent as "backorder"; the delivery line is
     * never added here.
     */
    JSONArray backOrderArray;
    String deliveryFee, grandTotal;
    /**
     * Filled by getPromotion and read by the Promotion screen; being static, it outlives this
     * activity instance.
     */
    public static List<String> promotionUrl = new ArrayList<>();
    /**
     * Stock codes of the lines in the order being edited; stays empty for a new order.
     */
    private ArrayList<String> orderHistoryStockCodes = new ArrayList<>();

    /**
     * Extra delivery-product line, added to the order text only for the "Delivery" method.
     */
    DeliveryObject deliveryObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both references point at this activity and serve dialogs, preferences and request
        // queues.
        activity = this;
        context = this;
        mFunction = new Function(activity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_submit);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvName = (TextView) findViewById(R.id.textViewNameDetail);
        tvOrderDate = (TextView) findViewById(R.id.textViewOrderDateDetail);
        tvMobile = (TextView) findViewById(R.id.textViewMobileDetail);
        tvAppOrderNo = (TextView) findViewById(R.id.textViewAppOrderNoDetail);
        tvPickUpOption = (TextView) findViewById(R.id.textViewOrderOptionDetail);
        tvPickupDate = (TextView) findViewById(R.id.textViewPickupDateDetail);
        tvDeliverySlot = (TextView) findViewById(R.id.textViewDeliverySlotDetail);
        submit = (Button) findViewById(R.id.button_next);
        tvDeliveryFee = (TextView) findViewById(R.id.tv_delivery_fee);
        tvGrandTotal = (TextView) findViewById(R.id.tv_grand_total);

        // getIntentExtra must run before the split below, because pickupdate must hold three
        // dash-separated parts for the indexes that follow.
        getIntentExtra(getIntent().getExtras());

        // pickup date comes as yyyy-MM-dd
        final String[] parts = pickupdate.split("-");

        // For an edited order, the earlier order's stock codes are kept, so the submit handler can
        // still send those lines when they no longer meet the stock rules.
        if (getIntent().getBooleanExtra(Utilities.TAG_IS_EDITED_ORDER, false)) {
            orderHistoryStockCodes.addAll(getIntent().getStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES));
        }

        // parseInt drops leading zeros, so "05" becomes 5.
        date = Integer.parseInt(parts[2]);
        month = Integer.parseInt(parts[1]);
        year = Integer.parseInt(parts[0]);
        sendDate = year + "-" + month + "-" + date;

        //capture current date
        final Calendar c = Calendar.getInstance();
        currentDate = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 matches the 1-based months getMonthName
        // expects.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);

        // Enabled once the profile has given the order its code, and disabled again once the
        // order is placed.
        submit.setEnabled(false);
        // Starts the profile request; its success reply is what enables submit.
        getRandomNumber();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arraylist2 and OrderForm.arraylist are the same shared list; arraySubmitOrder
                // only collects models whose JSON goes into one of the two arrays.
                ArrayList<OrderFormModel> arraylist2 = OrderForm.arraylist;
                ArrayList<OrderSubmitModel> arraySubmitOrder = new ArrayList<OrderSubmitModel>();

                // Fresh arrays on every click, so a second click does not append to the lines of
                // the first.
                jsonArray = new JSONArray();
                backOrderArray = new JSONArray();

                // The ETA text is dd-MM-yyyy, while sendDate is yyyy-MM-dd.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                for (int i = 0; i < arraylist2.size(); i++) {
                    Date d1OrderETA = null;
                    Date d2PickUpDate = null;

                    // The try sits inside the loop, so a ParseException skips only the current
                    // item.
                    try {
                        // An empty ETA leaves both dates null, so such an item can only qualify
                        // through stock status "1" or the order history.
                        if (OrderForm.arraylist.get(i).getStockETA().length() > 0) {
                            d1OrderETA = sdf1.parse(OrderForm.arraylist.get(i).getStockETA());
                            // The pickup day is brought onto the same dd-MM-yyyy basis as the ETA,
                            // so an ETA on the pickup day compares equal.
                            d2PickUpDate = sdf1.parse(sdf1.format(sdf2.parse(sendDate)));
                        }
                        // Main-order case: nonzero quantity, and either status "1" or an ETA on or
                        // before the pickup day. An ETA equal to the pickup day gives compareTo 0
                        // and lands here; an ETA one day later falls to the back-order case.
                        if (OrderForm.arraylist.get(i).getProduct_quantity() != 0 &&
                                (OrderForm.arraylist.get(i).getStockStatus().equals("1")
                                        || (d1OrderETA != null && d1OrderETA.compareTo(d2PickUpDate) <= 0))) {

                            arraySubmitOrder.add(new OrderSubmitModel(arraylist2.get(i)
                                    .getProduct_name(), arraylist2.get(i).getProduct_stockcode(),
                                    arraylist2.get(i).getProduct_quantity(),
                                    arraylist2.get(i).getProduct_unit()));

                            jsonArray.put(arraySubmitOrder.get(arraySubmitOrder.size() - 1).getJSONObject());
                        } else if (OrderForm.arraylist.get(i).getProduct_quantity() != 0 &&
                                OrderForm.arraylist.get(i).getStockStatus().equals("0")
                                && (d1OrderETA != null && d1OrderETA.compareTo(d2PickUpDate) > 0)) {
                            // if stockStatus = 0
                            // if ETA is later than pick up day

                            arraySubmitOrder.add(new OrderSubmitModel(arraylist2.get(i)
                                    .getProduct_name(), arraylist2.get(i).getProduct_stockcode(),
                                    arraylist2.get(i).getProduct_quantity(),
                                    arraylist2.get(i).getProduct_unit()));

                            // Back-order case: nonzero quantity, status "0" and an ETA after the
                            // pickup day; the line goes only into backorder.
                            backOrderArray.put(arraySubmitOrder.get(arraySubmitOrder.size() - 1).getJSONObject());
                        } else {
                            // Every other item, such as zero quantity, status "0" with no ETA, or
                            // another status value, is sent in the order only when its stock code
                            // matches an earlier order's code, ignoring case. Each matching entry
                            // adds it again, and zero-quantity lines go out with quantity 0. For a
                            // new order the list is empty, so the item is dropped.
                            for (int j = 0; j < orderHistoryStockCodes.size(); j++) {
                                if (OrderForm.arraylist.get(i).getProduct_stockcode().equalsIgnoreCase(orderHistoryStockCodes.get(j))) {
                                    arraySubmitOrder.add(new OrderSubmitModel(arraylist2.get(i)
                                            .getProduct_name(), arraylist2.get(i).getProduct_stockcode(),
                                            arraylist2.get(i).getProduct_quantity(),
                                            arraylist2.get(i).getProduct_unit()));

                                    jsonArray.put(arraySubmitOrder.get(arraySubmitOrder.size() - 1).getJSONObject());
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Posts even when both arrays came out empty.
                sendOrder();
            }
        });

    }

    /**
     * Copies the launch extras into fields; a missing delivery object leaves deliveryObject null,
     * which sendOrder treats as no delivery line.
     */
    private void getIntentExtra(Bundle extras) {
        deliveryObject = extras.getParcelable(Utilities.TAG_DELIVERY_OBJECT);

        slot = extras.getString("slot");
        deliverymethod = extras.getString("deliverymethod");
        pickupdate = extras.getString("dtstart");
        deliveryFee = extras.getString(Utilities.TAG_DELIVERY_FEE);
        grandTotal = extras.getString(Utilities.TAG_GRAND_TOTAL);
        orderNo = extras.getString(Utilities.TAG_ORDER_NO);
    }

    /**
     * Posts the generated device id and the stored mobile number to the profile endpoint; the
     * reply fills the summary and decides whether submitting becomes possible.
     */
    public void getRandomNumber() {
        String sharedPrefMobileNo = "mobileno";
        // A missing number is sent as "Not Available".
        SharedPreferences mPrefs = getSharedPreferences(sharedPrefMobileNo, Context.MODE_PRIVATE);
        String mobileno = mPrefs.getString(sharedPrefMobileNo, "Not Available");

        String pattern = "ddMMyyyyHHmmss";

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The timestamp is taken when the request is built, not when the reply arrives, and
        // becomes the tail of the order code.
        final String timestamp = format.format(new Date());
        final ProgressDialog pDialog = new ProgressDialog(context);

        Map<String, String> params = new HashMap<String, String>();

        params.put("deviceid", Function.generateID());
        params.put("mobileno", mobileno);

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest jsObjRequest = new VolleyCustomRequest(Request.Method.POST,
                Utilities.URL_CHECK_PROFILE, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    // Any JSON error in the reply is caught and ignored, leaving submit disabled
                    // unless a success entry was already handled.
                    JSONArray profile = response.getJSONArray("profile");
                    // Entries are handled in order: each success entry overwrites the customer
                    // fields, so the last one wins, and each failure entry shows its own alert.
                    for (int a = 0; a < profile.length(); a++) {
                        JSONObject jsonObj = profile.getJSONObject(a);
                        int success = jsonObj.getInt("success");
                        String message = jsonObj.getString("message");
                        if (success == 1) {
                            name = jsonObj.getString("acontactname");
                            mobile = jsonObj.getString("amobno");
                            contact_id = jsonObj.getString("aid");

                            // Example: contact id "12" and timestamp "01022030101010" give order
                            // code "1201022030101010".
                            numberAsString = contact_id + timestamp;

                            deviceID = Function.generateID();
                            submit.setEnabled(true);

                            tvDeliverySlot.setText(slot);
                            tvPickUpOption.setText(deliverymethod);
                            // Day 5 and month 3 show as "5 Mar" followed by the year.
                            tvPickupDate.setText(date + " " + getMonthName(month) + " "
                                    + year);
                            tvOrderDate.setText(currentDate + " " + getMonthName(currentMonth)
                                    + " " + currentYear);

                            // An order number passed in the intent is shown in place of the
                            // generated code, though ordercode still sends numberAsString.
                            if (orderNo != null) {
                                tvAppOrderNo.setText(orderNo);
                            } else {
                                tvAppOrderNo.setText(numberAsString);
                            }
                            tvName.setText(name);
                            tvMobile.setText(mobile);

                            // Exactly "0.00" is shown without a currency sign; any other text,
                            // such as "4.50", is shown as "$4.50".
                            if (deliveryFee.equals("0.00")){
                                tvDeliveryFee.setText(deliveryFee);
                            }else {
                                tvDeliveryFee.setText("$" +deliveryFee);
                            }

                            tvGrandTotal.setText(grandTotal);

                        } else {
                            final Dialog dialogOkay = new Dialog(context);
                            dialogOkay.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogOkay.setContentView(R.layout.custom_dialog_okay);
                            dialogOkay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialogOkay.setCanceledOnTouchOutside(false);
                            TextView dialog_title = (TextView) dialogOkay.findViewById(R.id.dialog_title);
                            TextView dialog_message = (TextView) dialogOkay.findViewById(R.id.dialog_message);
                            Button dialogOK = (Button) dialogOkay.findViewById(R.id.dialogButtonOK);

                            dialog_title.setText("ALERT");
                            dialog_message.setText(message);
                            dialogOK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogOkay.dismiss();
                                }
                            });
                            dialogOkay.show();
                        }
                    }

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the button stays disabled, so no order can be submitted from
                // this screen.
                pDialog.dismiss();
            }
        }) {};
        queue.add(jsObjRequest);
    }

    /**
     * Serializes the order, splices in the delivery line when needed, and posts everything with
     * the customer and store fields.
     */
    public void sendOrder() {
        // Serialized once, because the delivery line is added to the text, not to jsonArray.
        final String str = jsonArray.toString();

        String newStr;
        // add the delivery product as an extra entry of the order array
        // by default str is []
        // substring(0, str.lastIndexOf("]")) drops the closing bracket so that we can add more objects
        if (deliveryObject != null && deliverymethod.equals("Delivery")) {
            // Splice the delivery line into the serialized array by cutting off its closing
            // bracket. An empty order "[]" becomes "[{...}]", and a non-empty one gets a comma
            // before the new object. The values are quoted as JSON strings.
            newStr = str.substring(0, str.lastIndexOf("]"));
            // Example: "[{a}]" is cut to "[{a}" and gets ",{\"name\":...}]"; an empty "[]" becomes
            // "[" plus "{...}]" without a comma.
            newStr += (jsonArray.length() > 0 ? "," : "") + "{\"name\":" + JSONObject.quote(deliveryObject.getName()) + ",";
            newStr += "\"stockcode\":" + JSONObject.quote(deliveryObject.getStockCode()) + ",";
            newStr += "\"quantity\":" + JSONObject.quote(deliveryObject.getQuantity()) + ",";
            newStr += "\"unit\":" + JSONObject.quote(deliveryObject.getUnit()) + ",";
            newStr += "\"bestprice\":" + JSONObject.quote(deliveryObject.getBestPrice()) + "}]";
        } else newStr = str;

        // Store id comes from its own preferences file, with "Not Available" when unset;
        // getPromotion reuses the value stored here.
        String sharedPrefStoreId = "storeid";
        SharedPreferences mPrefs = context.getSharedPreferences(sharedPrefStoreId, Context.MODE_PRIVATE);
        store_id = mPrefs.getString(sharedPrefStoreId, "Not Available");

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        // The progress dialog cannot be cancelled; the reply, the error listener or the retry
        // policy dismisses it.
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();

        params.put("mobileno", mobile);
        params.put("deviceid", deviceID);
        params.put("storeid", store_id);
        // mobile, deviceID and numberAsString are filled by the successful profile response that
        // enables the submit button.
        params.put("ordercode", numberAsString);
        params.put("deliverytype", deliverymethod);
        params.put("deliveryslot", slot);
        params.put("deliverydate", sendDate);
        params.put("order", newStr);
        params.put("backorder", backOrderArray.toString());

        //check if order is update order
        // if yes then add "is_edit" to request with value 1 and "order_id" to request
        if (getIntent().getBooleanExtra(Utilities.TAG_IS_EDITED_ORDER, false)) {
            params.put("is_edit", "1");
            params.put("order_id", getIntent().getStringExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER));
        }

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest2 jsObjRequest = new VolleyCustomRequest2(Request.Method.POST,
                Utilities.URL_PRODUCT_ORDER_NEW, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    int success = response.getInt("success");
                    String message = response.getString("message");
                    // On success the shared item list is cleared and submit is disabled, since a
                    // further click would read the null list.
                    if (success == 1) {
                        JSONObject data = response.getJSONObject(Utilities.TAG_DATA);
                        JSONObject order = data.getJSONObject("order");
                        OrderForm.arraylist = null;
                        submit.setEnabled(false);

                        orderID = order.getString("id");

                        final Dialog dialogOkay = new Dialog(context);
                        dialogOkay.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogOkay.setContentView(R.layout.custom_dialog_okay);
                        dialogOkay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogOkay.setCanceledOnTouchOutside(false);
                        // Neither back nor an outside touch closes this dialog; only OK continues
                        // to the app-download dialog.
                        dialogOkay.setCancelable(false);
                        TextView dialog_title = (TextView) dialogOkay.findViewById(R.id.dialog_title);
                        TextView dialog_message = (TextView) dialogOkay.findViewById(R.id.dialog_message);
                        Button dialogOK = (Button) dialogOkay.findViewById(R.id.dialogButtonOK);

                        dialog_title.setText("SUCCESS");
                        dialog_message.setText(message);

                        //clear all flyer data in shared preference
                        Function.clearBackgroundFlyerData(context);

                        dialogOK.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogOkay.dismiss();
                                // Chains on to the download dialog, whose OK in turn triggers the
                                // promotion request.
                                showDownloadNewAppDialog();
                            }
                        });
                        dialogOkay.show();
                    } else {
                        // On failure the server message is shown and submit stays enabled, so the
                        // user can try again.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {};
        // Waits up to 100000 ms per attempt. retry rethrows the error, so Volley gives up after
        // the first failed attempt and reports it to the error listener.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                return 100000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 100000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                pDialog.dismiss();
                throw error;
            }
        });
        queue.add(jsObjRequest);
    }

    /**
     * Uses the mobile, deviceID and store_id fields, so it only has full data after sendOrder has
     * run.
     */
    private void getPromotion() {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        Map<String, String> params = new HashMap<String, String>();

        params.put("mobileno", mobile);
        params.put("deviceid", deviceID);
        params.put("storeid", store_id);

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest2 jsObjRequest = new VolleyCustomRequest2(Request.Method.POST,
                Utilities.URL_PROMOTION, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    int success = response.getInt("success");
                    String message = response.getString("message");

                    if (success == 1) {
                        JSONObject result = response.getJSONObject(Utilities.TAG_DATA);
                        JSONArray promotion = result.getJSONArray("promotion");

                        for (int i = 0; i < promotion.length(); i++) {
                            JSONObject jsonObjectPromotion = promotion.getJSONObject(i);

                            String url = jsonObjectPromotion.getString("fld_image");
                            // promotionUrl is static; Promotion clears it when it closes.
                            promotionUrl.add(url);

                            // The Promotion screen starts once the last URL is added, so it sees
                            // the full list; an empty promotion array starts nothing.
                            if (i == promotion.length() - 1) {
                                Intent intent = new Intent(context, Promotion.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // A failed promotion reply only shows the message; the success dialogs are
                        // already gone.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {};
        // Same single-attempt policy as sendOrder: a 100000 ms timeout, with the error rethrown on
        // the first failure.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 100000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 100000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                pDialog.dismiss();
                throw error;
            }
        });
        queue.add(jsObjRequest);
    }

    /**
     * Shown after a placed order; it cannot be cancelled, and its only way out is OK, which
     * requests promotions.
     */
    private void showDownloadNewAppDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_app_download);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button dialogOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getPromotion();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same as the toolbar's back arrow.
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

    /**
     * Maps a 1-based month to its three-letter name; any value outside 1 to 12, such as 0, gives
     * an empty string.
     */
    public static String getMonthName(int month) {
        switch (month){
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }
}
