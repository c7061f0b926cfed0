/*
 * Loads and lists past orders for the mobile number and store id saved in shared preferences. It
 * posts them with a device id to the order-history endpoint when the screen opens, and again on
 * each swipe-to-refresh while online. The returned orderhistory array becomes OrderHistoryModel
 * rows shown through a HistoryAdapter. A non-cancelable progress dialog covers each request and is
 * dismissed by both the success and error listeners. After binding, the list's height is set to
 * the summed height of its rows so all rows are laid out at full height.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.HistoryAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.OrderHistoryModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {
    Function mFunction;
    Activity activity;
    Context context;
    Layout layout;
    /**
     * store_id and mobileno are reloaded from shared preferences at the start of every runPOST, so
     * these initial empty values are never posted.
     */
    String store_id = "";
    String text_email;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    /**
     * Replaced by a fresh list, and the adapter by a fresh HistoryAdapter, on each successful
     * response; other outcomes leave the previous list on screen.
     */
    ArrayList<OrderHistoryModel> arraylist;
    HistoryAdapter adapter;
    /**
     * Created once in onCreate before the first request; runPOST shows it and both Volley
     * listeners dismiss it.
     */
    ProgressDialog pDialog;
    String mobileno = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        context = this;
        super.onCreate(savedInstanceState);
        getSupportActionBar();
        setContentView(R.layout.history_recordlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        activity = this;
        context = this;
        mFunction = new Function(activity);
        pDialog = pDialogCreator(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);
        // The first load starts here; runPOST does not touch mSwipeRefreshLayout, so it does not
        // depend on that view having been looked up yet.
        runPOST();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshActivity();
            }
        });
    }

    public void runPOST() {
        // Missing preferences fall back to the literal "Not Available", which is then posted as
        // the parameter value.
        mobileno = getSharedPreferences("mobileno", Context.MODE_PRIVATE).getString("mobileno", "Not Available");
        store_id = context.getSharedPreferences("storeid", MODE_PRIVATE).getString("storeid", "Not Available");
        pDialog.show();
        Map<String, String> mPostParam = new HashMap<>();
        mPostParam.put("mobileno", mobileno);
        mPostParam.put("deviceid", Function.generateID());
        mPostParam.put("storeid", store_id);
        // A new request queue is created on every call, so each refresh builds its own queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        VolleyCustomRequest2 jsonObjReq = new VolleyCustomRequest2(Request.Method.POST, Utilities.URL_GET_ORDER_HISTORY,
                mPostParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    // success must be 1 for the list to be rebuilt; any other value shows the
                    // server's message as a long toast instead.
                    int success = response.getInt("success");
                    String message = response.getString("message");
                    if (success == 1) {
                        arraylist = new ArrayList<OrderHistoryModel>();
                        JSONObject data = response.getJSONObject(Utilities.TAG_DATA);
                        JSONArray orderhistory = data.getJSONArray("orderhistory");
                        // The pre-increment loop visits indices 0 to length-1: with two orders, i
                        // becomes 0, then 1, then 2 fails the test.
                        for (int i = -1; ++i < orderhistory.length(); ) {
                            JSONObject order = orderhistory.getJSONObject(i);
                            String orderno = order.getString("ORDERNO");
                            String orderid = order.getString("ORDERID");
                            String orderdate = order.getString("ORDERDATE");
                            String invno = order.getString("INVNO");
                            String allocated = order.getString("ALLOCATED");
                            String custOrderNo = order.getString("CUSTORDERNO");
                            String customerName = order.getString("CUSTOMERNAME");
                            String deliveryType = order.getString("DELIVERYTYPE");
                            String deliverySlot = order.getString("DELIVERYSLOT");
                            String deliveryDate = order.getString("DELIVERYDATE");
                            String was_backordered = order.getString("WAS_BACKORDERED");
                            String isAllowEdit = order.getString("IS_ALLOW_EDIT");
                            String orderStatus = order.getString("ORDSTATUS");
                            // STOCKLIST is kept on the model as a raw JSONArray rather than parsed
                            // here.
                            JSONArray stockList = order.getJSONArray("STOCKLIST");
                            // The constructor's argument order differs from the order the fields
                            // are read above, so a new field must be placed by the constructor's
                            // parameter order.
                            arraylist.add(new OrderHistoryModel(custOrderNo, orderno, orderid, customerName, invno,
                                    orderdate, allocated, deliveryDate, deliverySlot, was_backordered, isAllowEdit,
                                    deliveryType, orderStatus, stockList));
                        }
                        adapter = new HistoryAdapter(activity, arraylist);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Must follow setAdapter, because the height helper returns early when the
                        // list has no adapter.
                        setListViewHeightBasedOnChildren(listView);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only close the progress dialog; no message is shown and
                // the list is unchanged.
                pDialog.dismiss();
            }
        }) {
        };
        // The timeout is 300000 ms, or five minutes. retry rethrows the error, so Volley gives up
        // after the first failure instead of resending.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 300000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 300000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                throw error;
            }
        });
        queue.add(jsonObjReq);
    }

    /**
     * Builds each row view from the adapter and measures it at the list's current width with
     * unbounded height, then sets the sum plus dividers as the list's fixed height. Example: three
     * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. With zero rows, Math.max keeps
     * the divider term at 0, so the height becomes 0.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        // AT_MOST caps each row at the list width while still letting it be narrower; before the
        // list is laid out, its width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int count = listAdapter.getCount();
        for (int index = -1; ++index < count; ) {
            View listItem = listAdapter.getView(index, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public void refreshActivity() {
        // Offline refreshes show an alert and keep the current list.
        if (mFunction.isOnline()) {
            runPOST();
        } else {
            Function.alertDialog1Btn("Alert", "No network connection", false, "OK");
        }
        // The swipe spinner stops right away, not when the request finishes; the progress dialog
        // shown by runPOST covers the wait.
        mSwipeRefreshLayout.setRefreshing(false);
        onItemsLoadComplete();
    }

    /**
     * refreshActivity calls this after it has already cleared the refreshing flag, so this repeats
     * that step.
     */
    void onItemsLoadComplete() {
        // Stop the refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on to other handlers.
        return true;
    }

    /**
     * Uses the Holo light theme and "Loading..." text; being non-cancelable, Back cannot dismiss
     * it while a request is pending.
     */
    public static ProgressDialog pDialogCreator(Activity activity){
        ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        return pDialog;
    }
}
