/*
 * Shows one past order passed in through intent extras. The header holds the order number, the
 * delivery type and slot, and the dates reformatted for display. A three-stage progress indicator
 * is chosen from the order status, and the order lines come from the STOCKLIST JSON. onCreate
 * fills the header synchronously, then GetOrderLines parses the wrapped STOCKLIST string off the
 * main thread and binds a SimpleAdapter when done. When the order allows editing, an Edit button
 * opens a yes/no dialog whose Yes starts OrderForm with the same order lines, order id and order
 * number.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistroryDetail extends AppCompatActivity{

    TextView tv_orderid, tv_orderdate, tv_deliverytype, tv_deliverydate, tv_deliveryslot, tv_remarks, tv_totalitem,
    tv_pending, tv_process, tv_complete;
    TextView btnEdit;
    ImageView ivPending, ivProcess, ivComplete;
    ListView listview;
    ArrayList<HashMap<String, String>> orderlist;
    /**
     * Starts as an empty array, so the total-items label reads 0 when nothing is parsed into it.
     */
    JSONArray orderLines = new JSONArray();
    /**
     * Holds the order lines wrapped as {"orderDetail": ...}. Both GetOrderLines and the edit
     * dialog read it, and the dialog passes it on to OrderForm.
     */
    String orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_detail_view);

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

        orderlist = new ArrayList<>();
        tv_orderid = (TextView) findViewById(R.id.tv_OrderNo);
        tv_orderdate = (TextView) findViewById(R.id.tv_orderdate);
        tv_deliverytype = (TextView) findViewById(R.id.tv_deliveryType);
        tv_deliverydate = (TextView) findViewById(R.id.tv_deliveryDate);
        tv_deliveryslot = (TextView) findViewById(R.id.tv_deliverySlot);
        tv_remarks = (TextView) findViewById(R.id.tvRemarks);
        tv_totalitem = (TextView) findViewById(R.id.tv_TotalItem);

        tv_pending = (TextView) findViewById(R.id.tvPending);
        tv_process = (TextView) findViewById(R.id.tvProcess);
        tv_complete = (TextView) findViewById(R.id.tvComplete);

        btnEdit = (TextView) findViewById(R.id.btn_edit);

        ivPending = (ImageView) findViewById(R.id.ivPending);
        ivProcess = (ImageView) findViewById(R.id.ivProcess);
        ivComplete = (ImageView) findViewById(R.id.ivComplete);


        listview = (ListView) findViewById(R.id.listView);


        Bundle extras = getIntent().getExtras();
        String customOrderId = extras.getString("CUSTORDERNO");
        final String orderNo = extras.getString("ORDERNO");
        final String orderId = extras.getString("ORDERID");
        String deliveryType = extras.getString("DELIVERYTYPE");
        String deliverySlot = extras.getString("DELIVERYSLOT");
        String deliveryRemarks = extras.getString("deliveryRemark");
        String orderStatus = extras.getString("ORDSTATUS");
        String isAllowEdit = extras.getString("ISALLOWEDIT");
        // The Edit button is made visible only when ISALLOWEDIT is exactly "1"; otherwise it keeps
        // the visibility set in the layout.
        if (isAllowEdit.equals("1")){
            btnEdit.setVisibility(View.VISIBLE);
        }

        orderDetail = extras.getString("STOCKLIST");
        // STOCKLIST carries the JSON text of an array, so wrapping it as the value of an
        // orderDetail key lets GetOrderLines parse it with JSONObject and fetch the array by name.
        // If the extra is absent, the concatenation yields {"orderDetail":null}. The null check in
        // doInBackground then does not skip it, getJSONArray throws, and orderlist stays empty.
        orderDetail = "{\"orderDetail\":" + orderDetail + "}";

        // Dates arrive as year-month-day and are shown as two-digit day, abbreviated month name
        // and year. Both are parsed before either label is set, so a parse failure in either one
        // leaves both labels with their layout text.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date date = originalFormat.parse(extras.getString("ORDERDATE"));
            Date date2 = originalFormat.parse(extras.getString("DELIVERYDATE"));
            String formattedOrderDate = targetFormat.format(date);
            String formattedDeliveryDate = targetFormat.format(date2);

            tv_orderdate.setText(formattedOrderDate);
            tv_deliverydate.setText(formattedDeliveryDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        tv_orderid.setText("Order #"+customOrderId);
        tv_deliverytype.setText(deliveryType);
        tv_deliveryslot.setText(deliverySlot);
        tv_remarks.setVisibility(View.GONE);

        // The status decides which of the three stages shows its done icon, with case ignored.
        // Quote, order or acknowledge order marks pending. Pick in progress, pick confirmed,
        // supplied or invoiced marks processing. Any other status, including an unknown one, marks
        // completed. The text colors are the same in every branch.
        if (orderStatus.equalsIgnoreCase("quote") || orderStatus.equalsIgnoreCase("order") || orderStatus.equalsIgnoreCase("acknowledge order")) {
            tv_pending.setTextColor(Color.parseColor("#FFEF4025"));
            tv_process.setTextColor(Color.parseColor("#FFEF4025"));
            tv_complete.setTextColor(Color.parseColor("#FFEF4025"));
            ivPending.setImageDrawable(getResources().getDrawable(R.drawable.icon_pending_done));
            ivProcess.setImageDrawable(getResources().getDrawable(R.drawable.icon_processing));
            ivComplete.setImageDrawable(getResources().getDrawable(R.drawable.icon_completed));
        } else {
            if (orderStatus.equalsIgnoreCase("pick in progress") || orderStatus.equalsIgnoreCase("pick confirmed") || orderStatus.equalsIgnoreCase("supplied") || orderStatus.equalsIgnoreCase("invoiced")) {
                tv_pending.setTextColor(Color.parseColor("#FFEF4025"));
                tv_process.setTextColor(Color.parseColor("#FFEF4025"));
                tv_complete.setTextColor(Color.parseColor("#FFEF4025"));
                ivPending.setImageDrawable(getResources().getDrawable(R.drawable.icon_pending));
                ivProcess.setImageDrawable(getResources().getDrawable(R.drawable.icon_processing_done));
                ivComplete.setImageDrawable(getResources().getDrawable(R.drawable.icon_completed));
            } else {
                tv_pending.setTextColor(Color.parseColor("#FFEF4025"));
                tv_process.setTextColor(Color.parseColor("#FFEF4025"));
                tv_complete.setTextColor(Color.parseColor("#FFEF4025"));
                ivPending.setImageDrawable(getResources().getDrawable(R.drawable.icon_pending));
                ivProcess.setImageDrawable(getResources().getDrawable(R.drawable.icon_processing));
                ivComplete.setImageDrawable(getResources().getDrawable(R.drawable.icon_completed_done));
            }
        }

        // Order lines are parsed off the main thread; the list and the item count are filled in
        // onPostExecute.
        new GetOrderLines().execute();

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new confirmation dialog is built on each click; touches outside it are
                // ignored, so only its two buttons dismiss it.
                final Dialog openDialog = new Dialog(OrderHistroryDetail.this);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.custom_dialog_yes_no);
                openDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                openDialog.setCanceledOnTouchOutside(false);

                final TextView txt_dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                final TextView txt_dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                Button btn_YES = (Button) openDialog.findViewById(R.id.dialogButtonOk);
                Button btn_NO = (Button) openDialog.findViewById(R.id.dialogButtonNo);
                txt_dialog_title.setText(getString(R.string.edit_order_dialog_header));
                txt_dialog_message.setText(getString(R.string.edit_order_dialog_body));

                // "Yes" opens the order form for editing, "No" just closes the dialog
                btn_YES.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderHistroryDetail.this, OrderForm.class);
                        // OrderForm receives the wrapped {"orderDetail": ...} string, not the raw
                        // STOCKLIST array.
                        intent.putExtra(Utilities.TAG_ORDER_HISTORY_PRODUCT_LIST, orderDetail);
                        intent.putExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER, orderId);
                        intent.putExtra(Utilities.TAG_ORDER_NO, orderNo);
                        startActivity(intent);
                        // The dialog closes after OrderForm starts, and this screen stays in the
                        // back stack beneath it.
                        openDialog.dismiss();
                    }
                });
                btn_NO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDialog.dismiss();
                    }
                });

                openDialog.show();

            }
        });
    }

    /**
     * Parses orderDetail into one map per order line in doInBackground and binds the maps in
     * onPostExecute. orderlist and orderLines are written on the background thread and read only
     * after it completes.
     */
    private class GetOrderLines extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if(orderDetail != null) {
                try {
                    JSONObject jsonObject = new JSONObject(orderDetail);

                    // Getting JSON Array node
                    orderLines = jsonObject.getJSONArray("orderDetail");

                    // Each line needs DESCRIPTION, ORD_QUANT and PACK. A missing key throws and
                    // ends the loop, keeping the rows added so far, while the count below still
                    // uses the full array length.
                    for(int i=0; i<orderLines.length(); i++){
                        JSONObject orderLine = orderLines.getJSONObject(i);

                        String name = orderLine.getString("DESCRIPTION");
                        String quantity = orderLine.getString("ORD_QUANT");
                        String unit = orderLine.getString("PACK");
                        // PACK is reduced to two labels: ctn in any case becomes CTN, and every
                        // other pack value becomes EACH.
                        if (unit.equalsIgnoreCase("ctn")){
                            unit = "CTN";
                        } else {
                            unit= "EACH";
                        }

                        // tmp hash map for single order line
                        HashMap<String, String> row = new HashMap<>();

                        // adding each child node to HashMap key => value
                        row.put("id", name);
                        // SimpleAdapter below matches these keys to views: "id" carries the
                        // description to tv_itemName, "name" carries the quantity to tv_quantity,
                        // and "unit" goes to tv_unit.
                        row.put("name", quantity);
                        row.put("unit", unit);

                        orderlist.add(row);
                    }
                } catch (final JSONException e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The key and view-id arrays are positional: the i-th key fills the i-th view id in
            // each row.
            ListAdapter adapter = new SimpleAdapter(OrderHistroryDetail.this, orderlist,
                    R.layout.history_detail_row_listview_list, new String[]{"id", "name", "unit"},
                    new int[]{R.id.tv_itemName, R.id.tv_quantity, R.id.tv_unit});

            listview.setAdapter(adapter);
            // Sizes the list to fit all its rows through Function's helper.
            Function.setListViewHeightBasedOnItems(listview);
            // Counts entries in the parsed array; for example, three STOCKLIST entries show "Total
            // item(s): 3".
            tv_totalitem.setText("Total item(s): "+orderLines.length());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Only defers to the superclass, so nothing is reloaded when the user returns here from
     * OrderForm.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

}
