/*
 * Shows the order review screen for the items held in the static list OrderForm.arraylist, listing
 * only entries whose quantity is not zero. onCreate builds the adapter and serialises the non-zero
 * entries into the JSON text in cartArray. It then posts that cart, with the saved mobile number
 * and store id, to the update-cart endpoint. A successful reply writes server quantities, prices,
 * units and line totals back into the shared list, fills the subtotal, delivery and total labels,
 * and keeps the first delivery add-on as a DeliveryObject. The next button, wired by the adapter,
 * either warns that the summary is empty or opens OrderOption with the fee, grand total and add-on
 * from that reply.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.DeliveryObject;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummary extends AppCompatActivity {

    ListView listView;
    Activity activity;
    Context context;
    TextView textView_empty;
    Button button_next;
    OrderSummaryListAdapter adapter;
    /**
     * Starts as the opening bracket so cartArrayBuilder can append objects to it; that builder
     * never resets it, so it must run only once per screen, as it does from onCreate.
     */
    String cartArray = "[";
    /**
     * Set only from a successful update-cart reply, as two-decimal strings; until then they are
     * null, and the next button passes them to OrderOption as they are.
     */
    String subTotal;
    String grandTotal;
    String deliveryFee;
    TextView tvSubTotal;
    TextView tvDeliveryCharge;
    TextView tvOrderTotal;
    TextView txtFreeDelivery;
    /**
     * Stays null unless the reply carries at least one delivery add-on; it is passed to
     * OrderOption either way.
     */
    DeliveryObject deliveryObject = null;

    /**
     * Hidden by the adapter when every list entry has zero quantity.
     */
    RelativeLayout rlTotalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_summary);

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

        textView_empty = (TextView) findViewById(R.id.textView_empty);
        button_next = (Button) findViewById(R.id.button_next);

        activity = this;
        context = this;

        listView = (ListView) findViewById(R.id.listView);
        rlTotalFee = (RelativeLayout) findViewById(R.id.rl_total_fee);
        tvSubTotal = (TextView) findViewById(R.id.tv_sub_total);

        // Built before the cart is serialised and before the totals views are found; its
        // constructor reads button_next, textView_empty and rlTotalFee, so those must be looked up
        // above this line.
        adapter = new OrderSummaryListAdapter(activity, OrderForm.arraylist);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Must run before callUpdateCartApi, which sends cartArray as the cart parameter.
        cartArrayBuilder();
        tvDeliveryCharge = (TextView) findViewById(R.id.tv_delivery_charge);
        tvOrderTotal = (TextView) findViewById(R.id.tv_order_total);
        txtFreeDelivery = (TextView) findViewById(R.id.txt_free_delivery);

        // Called after every totals TextView is found, since the success listener writes to them.
        callUpdateCartApi();
    }

    /**
     * Posts the cart once and, on a reply whose success field is the string 1, overwrites matching
     * entries in OrderForm.arraylist and refreshes the list; any other reply leaves the list and
     * labels unchanged. The progress dialog cannot be cancelled by the user and is dismissed by
     * both listeners.
     */
    private void callUpdateCartApi() {
        final ProgressDialog pDialog1 = new ProgressDialog(context);
        pDialog1.setCancelable(false);
        pDialog1.setMessage("Loading..");
        pDialog1.show();

        // A point as the decimal separator in every locale, as the amounts are parsed back.
        final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // If no mobile number or store id has been saved, the literal text Not Available is sent
        // in its place.
        SharedPreferences storageMobileNo = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        String strMobileNo = storageMobileNo.getString("mobileno", "Not Available");

        SharedPreferences storageStoreId = getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String strStoreId = storageStoreId.getString("storeid", "Not Available");

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", Function.generateID());
        params.put("mobileno", strMobileNo);
        params.put("storeid", strStoreId);
        params.put("cart", cartArray);

        RequestQueue queue = Volley.newRequestQueue(context);
        // Volley delivers both listeners on the main thread, so the views and the shared list are
        // touched there.
        VolleyCustomRequest2 mrequest = new VolleyCustomRequest2(Request.Method.POST, Utilities.URL_UPDATE_CART, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("success").equals("1")) {
                        JSONObject data = response.getJSONObject("data");

                        JSONArray deliveryAddon = data.getJSONArray("delivery_addon");
                        JSONArray updateCart = data.getJSONArray("updatecart");

                        // Amounts are reformatted to two decimals, e.g. a sub_total of 12.5
                        // becomes 12.50, and the labels below get a dollar sign prefix.
                        deliveryFee = df.format(data.getDouble("delivery_fee"));
                        grandTotal = df.format(data.getDouble("grand_total"));
                        subTotal = df.format(data.getDouble("sub_total"));
                        String deliveryThreshold = df.format(data.getDouble("delivery_threshold"));

                        // The formatted threshold is appended to the string resource and followed
                        // by a closing parenthesis.
                        String freeDelivery = getString(R.string.free_delivery_more_than) + deliveryThreshold + ")";
                        tvSubTotal.setText("$" + subTotal);
                        tvDeliveryCharge.setText("$" + deliveryFee);
                        tvOrderTotal.setText("$" + grandTotal);
                        txtFreeDelivery.setText(freeDelivery);

                        // Only the first add-on is kept and later ones in the array are ignored;
                        // an empty array leaves deliveryObject null.
                        if (deliveryAddon.length() > 0) {
                            String unit = deliveryAddon.getJSONObject(0).getString("unit");
                            String stockCode = deliveryAddon.getJSONObject(0).getString("stockcode");
                            String quantity = deliveryAddon.getJSONObject(0).getString("quantity");
                            String freeDeliveryProductName = deliveryAddon.getJSONObject(0).getString("name");
                            String price = deliveryAddon.getJSONObject(0).getString("bestprice");

                            deliveryObject = new DeliveryObject(unit, stockCode, quantity, freeDeliveryProductName, price);
                        }

                        // Each server line is matched by stockcode against the shared list; the
                        // first match is updated and the inner loop stops, server lines with no
                        // match are skipped, and list entries the server does not return keep
                        // their old values.
                        for (int i = 0; i < updateCart.length(); i++) {
                            for (int j = 0; j < OrderForm.arraylist.size(); j++) {
                                if (OrderForm.arraylist.get(j).getProduct_stockcode().equals(updateCart.getJSONObject(i).getString("stockcode"))) {
                                    int plu_quantity = updateCart.getJSONObject(i).getInt("quantity");

                                    double pluSellPrice = Double.parseDouble(updateCart.getJSONObject(i).getString("bestprice"));
                                    // Rounds the price to two decimals by formatting and parsing
                                    // back, e.g. 3.456 becomes the text 3.46 and then the double
                                    // 3.46; the Locale.US symbols keep the point that parseDouble
                                    // expects.
                                    pluSellPrice = Double.parseDouble(df.format(pluSellPrice));
                                    // line_total is kept as the server's text and shown
                                    // unformatted in the row.
                                    String lineTotal = updateCart.getJSONObject(i).getString("line_total");
                                    String unit = updateCart.getJSONObject(i).getString("unit");
                                    OrderForm.arraylist.get(j).setProduct_quantity(plu_quantity);
                                    OrderForm.arraylist.get(j).setSellPrice(pluSellPrice);
                                    OrderForm.arraylist.get(j).setLine_total(lineTotal);
                                    OrderForm.arraylist.get(j).setProduct_unit(unit);
                                    break;
                                }
                            }
                        }

                        // Redraws rows from the updated list; which entries are hidden is not
                        // recomputed here, as hiddenIndex is fixed when the adapter is built.
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // A missing or mistyped field stops the update at that point; entries already
                    // changed keep their new values and the dialog is still dismissed below.
                    Log.e("Json error", e.getMessage());
                }

                // Reached after both the success path and a caught JSONException, so the dialog
                // closes in either case.
                pDialog1.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Json error", error.toString());
                pDialog1.dismiss();
            }
        });

        // The 300000 ms timeout gives the server up to five minutes, and retry rethrows the error,
        // so Volley makes no second attempt and the error listener runs on the first failure.
        mrequest.setRetryPolicy(new RetryPolicy() {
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

        queue.add(mrequest);
    }

    /**
     * Serialises entries with a non-zero quantity into a JSON array of objects with unit,
     * stockcode, quantity and name. Text fields go through JSONObject.quote, which adds the
     * surrounding quotes and escapes characters such as quotes and backslashes, while the quantity
     * is written as a quoted number, e.g.
     * {"unit":"CTN","stockcode":"A1","quantity":"2","name":"Rice"}.
     */
    private void cartArrayBuilder() {
        for (int i = 0; i < OrderForm.arraylist.size(); i++) {
            if (OrderForm.arraylist.get(i).getProduct_quantity() != 0) {
                OrderFormModel orderFormModel = OrderForm.arraylist.get(i);
                cartArray = cartArray + "{";
                cartArray += "\"unit\":" + JSONObject.quote(orderFormModel.getProduct_unit()) + ",";
                cartArray += "\"stockcode\":" + JSONObject.quote(orderFormModel.getProduct_stockcode()) + ",";
                cartArray += "\"quantity\":\"" + orderFormModel.getProduct_quantity() + "\",";
                cartArray += "\"name\":" + JSONObject.quote(orderFormModel.getProduct_name()) + "},";
            }
        }
        // Drop the trailing comma, if any, before closing the array
        StringBuilder cart = new StringBuilder(cartArray);
        // With no non-zero entries the text is still just the opening bracket, nothing is removed,
        // and the result is the empty array [].
        if (cart.charAt(cart.length() - 1) == ',') {
            cart.deleteCharAt(cart.length() - 1);
        }
        cartArray = cart.toString();
        cartArray += "]";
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
     * Closes the screen directly; the shared list keeps any values written by the update-cart
     * reply.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Lists only entries of OrderForm.arraylist with a non-zero quantity by recording the indexes
     * of zero-quantity entries in hiddenIndex and skipping them in getCount and getView. The
     * constructor also wires the activity's next button and sets the empty-state views, so it
     * reads activity fields that must already be found.
     */
    class OrderSummaryListAdapter extends BaseAdapter {
        /**
         * Shared by every getView call and reassigned on each, so it only holds the row currently
         * being bound.
         */
        ImageHolder holder = null;

        // Declare Variables
        Context context;
        ArrayList<OrderFormModel> data;
        Activity activity;
        /**
         * Indexes of zero-quantity entries in ascending order, taken from the list when the
         * adapter is built; getView relies on that order.
         */
        int hiddenIndex[];

        public OrderSummaryListAdapter(Activity activity, ArrayList<OrderFormModel> arraylist) {
            this.activity = activity;
            this.context = activity;
            this.data = arraylist;
            // Two passes: the first counts zero-quantity entries to size the array, the second
            // fills it, with k pre-incremented from -1 so the first index lands at slot 0.
            int count = 0;
            for (int i = 0; i < OrderForm.arraylist.size(); i++) {
                if (OrderForm.arraylist.get(i).getProduct_quantity() == 0)
                    count += 1;
            }
            hiddenIndex = new int[count];
            int k = -1;
            for (int i = 0; i < OrderForm.arraylist.size(); i++) {
                if (OrderForm.arraylist.get(i).getProduct_quantity() == 0) {
                    hiddenIndex[++k] = i;
                }
            }

            button_next.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Equal lengths mean every entry has zero quantity, which includes an empty
                    // list (0 equals 0); then an alert is shown instead of moving on.
                    if (hiddenIndex.length == OrderForm.arraylist.size()) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog_okay);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                        Button button_ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

                        dialogTitle.setText("ALERT");
                        dialogMessage.setText("You would not be able to proceed with an empty order summary. Please go back a step and add product(s).");

                        button_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // OK closes the alert and the summary screen as well.
                                activity.finish();
                            }
                        });

                        dialog.show();
                    } else {
                        Intent intent = new Intent(context, OrderOption.class);

                        // Edited-order details are forwarded only when this screen was itself
                        // started with the edited-order flag.
                        if (getIntent().getBooleanExtra(Utilities.TAG_IS_EDITED_ORDER, false)) {
                            intent.putExtra(Utilities.TAG_IS_EDITED_ORDER, true);
                            intent.putExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER, getIntent().getStringExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER));
                            intent.putExtra(Utilities.TAG_ORDER_NO, getIntent().getStringExtra(Utilities.TAG_ORDER_NO));
                            intent.putStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES, getIntent().getStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES));
                        }

                        // These come from the update-cart reply and are null if it has not
                        // succeeded yet.
                        intent.putExtra(Utilities.TAG_DELIVERY_OBJECT, deliveryObject);
                        intent.putExtra(Utilities.TAG_DELIVERY_FEE, deliveryFee);
                        intent.putExtra(Utilities.TAG_GRAND_TOTAL, grandTotal);
                        startActivity(intent);
                    }
                }
            });

            // When nothing is visible the empty message shows and the totals block is hidden;
            // otherwise the message is hidden and the totals stay as the layout defines them.
            if (hiddenIndex.length != OrderForm.arraylist.size()) {
                textView_empty.setVisibility(View.GONE);
            } else {
                textView_empty.setVisibility(View.VISIBLE);
                rlTotalFee.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the looked-up views of a row, stored as the row's tag.
         */
        class ImageHolder {
            TextView textView_availDate, textView_ETA, textView_status,
                    textView_productname;
            EditText edittext_productitem, edittext_productUnit;
            Button button_next;
            TextView tv_price, tv_total_price;
        }

        @Override
        public int getCount() {
            // E.g. five entries with two of them at zero quantity give three rows.
            return OrderForm.arraylist.size() - hiddenIndex.length;
        }

        @Override
        public Object getItem(int position) {
            // Uses the raw position into the shared list and returns the entry's string form.
            return OrderForm.arraylist.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Map the visible position to the list index, skipping zero-quantity items
            int newPosition = position;
            // Because hiddenIndex is ascending, each hidden index at or before the running
            // position pushes it one further, e.g. with hiddenIndex {1, 3}, position 1 becomes 2
            // and position 2 becomes 3 then 4, so the rows show entries 0, 2 and 4.
            for (int i : hiddenIndex) {
                if (i <= newPosition) {
                    newPosition++;
                }
            }

            // A new row is inflated only when there is none to recycle; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.order_summary_row,
                        parent, false);

                holder = new ImageHolder();
                holder.textView_productname = (TextView) convertView
                        .findViewById(R.id.textView_productname);
                holder.edittext_productitem = (EditText) convertView
                        .findViewById(R.id.edittext_productitem);
                holder.edittext_productUnit = (EditText) convertView
                        .findViewById(R.id.edittext_productUnit);
                holder.textView_status = (TextView) convertView.findViewById(R.id.tv_stockStatus);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);

                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            String productName = OrderForm.arraylist.get(newPosition).getProduct_name();
            // Names may carry %26 for an ampersand, e.g. Salt %26 Pepper shows as Salt & Pepper.
            if (OrderForm.arraylist.get(newPosition).getProduct_name().matches("(?i).*%26.*")) {
                productName = productName.replace("%26", "&");
            }

            // Uses the device locale's decimal symbols; the value is only displayed, not parsed
            // back.
            DecimalFormat df = new DecimalFormat("0.00");

            holder.textView_productname.setText(productName);

            // Quantity and prices reflect the update-cart reply once it has arrived, since that
            // reply writes into the same list entries.
            holder.edittext_productitem.setText(""
                    + OrderForm.arraylist.get(newPosition).getProduct_quantity());
            holder.tv_price.setText("$" + df.format(OrderForm.arraylist.get(newPosition).getSellPrice()));
            holder.tv_total_price.setText("$" + OrderForm.arraylist.get(newPosition).getLine_total());

            if (!(OrderForm.arraylist.get(newPosition).getProduct_unit().equalsIgnoreCase("CTN"))) {
            }

            holder.edittext_productUnit.setText(OrderForm.arraylist.get(newPosition).getProduct_unit());

            // A status of 1 hides the label; any other value shows Out of Stock with the entry's
            // ETA.
            if(OrderForm.arraylist.get(newPosition).getStockStatus().equals("1")){
                holder.textView_status.setVisibility(View.GONE);
            }else{
                String stockStatus = "Out of Stock   ETA: " + OrderForm.arraylist.get(newPosition).getStockETA();
                holder.textView_status.setVisibility(View.VISIBLE);
                holder.textView_status.setText(stockStatus);
            }

            return convertView;
        }
    }
}
