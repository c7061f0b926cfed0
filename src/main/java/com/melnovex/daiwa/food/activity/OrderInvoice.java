/*
 * Shows the user's invoice history in a list that can be filtered by typing part of an invoice
 * number. On create, and on resume when the shared refresh flag is set, runPOSTInvoice posts the
 * mobile number, device id and store id read from preferences, then rebuilds two parallel lists
 * from the JSON reply. arraylist is what the adapter shows, and arrayListCopy keeps the full set
 * for the search filter to copy from. A modal progress dialog covers each request, and
 * swipe-to-refresh repeats the request only when a network connection is present.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
import com.melnovex.daiwa.food.adapter.InvoiceAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.OrderInvoiceModel;
import com.melnovex.daiwa.food.model.StockObject;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInvoice extends AppCompatActivity {
    Function mFunction;
    ListView listView;
    String text_email;
    InvoiceAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    String store_id = "", mobileno = "";
    TextView tvDone, empty;
    public static EditText inputSearch;
    ProgressDialog pDialog;
    /**
     * Reset to a new array for each invoice while parsing, so each invoice model receives its own
     * stock lines rather than the previous invoice's.
     */
    JSONArray jsonStockList;
    Context context;
    Activity activity;
    /**
     * arraylist is bound to the adapter and rewritten by the search filter, while arrayListCopy
     * holds the full server result. Both stay null until the first successful response.
     */
    ArrayList<OrderInvoiceModel> arraylist, arrayListCopy;
    public static ArrayList<OrderInvoiceModel> arrayInvList;
    Layout layout;

    @Override
    protected void onCreate(Bundle b) {
        activity = OrderInvoice.this;
        context = OrderInvoice.this;
        super.onCreate(b);
        getSupportActionBar();
        setContentView(R.layout.invoice_recordlist);
        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        topToolBar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        activity = OrderInvoice.this;
        context = OrderInvoice.this;
        mFunction = new Function(activity);

        // The dialog is built once here and reused by every runPOSTInvoice call, which shows it,
        // and by both response listeners, which dismiss it.
        pDialog = pDialogCreator(activity);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);

        tvDone = (TextView) findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput flips the keyboard state, so a tap while the keyboard is open
                // closes it, and the Done label is then hidden.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                tvDone.setVisibility(View.GONE);
            }
        });

        inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the keyboard when the field gains focus and hides it when it loses focus.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                tvDone.setVisibility(View.GONE);
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Matching is a case-sensitive substring test on INVNO, and an empty query
                    // keeps every invoice.
                    final String query = inputSearch.getText().toString();

                    if (query.length() > 0) {
                        tvDone.setVisibility(View.VISIBLE);
                    } else {
                        tvDone.setVisibility(View.GONE);
                    }
                    // Before the first successful response arraylist and adapter are null, so
                    // typing throws, the empty catch absorbs it and nothing changes.
                    arraylist.clear();
                    // Walking the copy from the end reverses the order. For a copy of [A, B, C]
                    // and an empty query, arraylist becomes [C, B, A].
                    for (int i = arrayListCopy.size() - 1; i >= 0; i--) {
                        if (arrayListCopy.get(i).getINVNO().contains(query) || query.length() == 0){
                            arraylist.add(arrayListCopy.get(i));
                        }
                        // The adapter is notified once, after the last element. When the copy is
                        // empty the loop body never runs and no notify happens.
                        if(i == 0){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception ex){}
            }
        });

        runPOSTInvoice();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_invoice_list);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshActivity();
            }
        });
    }

    public void runPOSTInvoice() {
        // The mobile number and store id come from two separate preference files. A missing value
        // is sent as the literal default "Not Available".
        SharedPreferences sharedpreferences = getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        mobileno = sharedpreferences.getString("mobileno", "Not Available");
        SharedPreferences sharedpreferences1 = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        store_id = sharedpreferences1.getString("storeid", "Not Available");

        pDialog.show();
        String URL = Utilities.URL_GET_INVOICE;
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("mobileno", mobileno);
        jsonParams.put("deviceid", Function.generateID());
        jsonParams.put("storeid", store_id);
        // A new Volley queue is created for every call, so each refresh starts a fresh queue
        // rather than reusing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        VolleyCustomRequest2 invoiceRequest = new VolleyCustomRequest2(Request.Method.POST, URL, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so the dialog closes whether success is 1, another
                    // value, or parsing throws.
                    pDialog.dismiss();
                try {
                    int success_status = response.getInt("success");
                    String message = response.getString("message");
                    if (success_status == 1) {
                        // Both lists are replaced with new objects on each successful load, so
                        // earlier results are discarded rather than appended to.
                        arraylist = new ArrayList<OrderInvoiceModel>();
                        arrayListCopy = new ArrayList<OrderInvoiceModel>();
                        JSONObject data = response.getJSONObject(Utilities.TAG_DATA);
                        JSONArray invoiceHistory = data.getJSONArray("invoicehistory");

                        // Pre-increment from -1 visits indexes 0 through length-1.
                        for (int i = -1; ++i < invoiceHistory.length(); ) {
                            JSONObject invoice = invoiceHistory.getJSONObject(i);
                            // getString, getDouble and getInt throw when a key is missing. The
                            // catch below then swallows it, so the adapter is not replaced and the
                            // previous list stays on screen.
                            String TRANSDATE = invoice.getString("TRANSDATE");
                            String DUEDATE = invoice.getString("DUEDATE");
                            String INVNO = invoice.getString("INVNO");
                            String CUSTORDERNO = invoice.getString("CUSTORDERNO");
                            Double AMOUNT = invoice.getDouble("AMOUNT");
                            Double ALLOCATEDBAL = invoice.getDouble("ALLOCATEDBAL");
                            String ALLOCATED = invoice.getString("ALLOCATED");
                            String STATUS = invoice.getString("STATUS");
                            int OVERDUEFLAG = invoice.getInt("OVERDUEFLAG");

                            JSONArray stockList = invoice.getJSONArray("STOCKLIST");
                            jsonStockList = new JSONArray();
                            if (stockList.length() > 0) {
                                ArrayList<StockObject> stockObjects;
                                JSONObject stockLine;
                                StockObject stockObject;
                                stockObjects = new ArrayList<>();
                                String STOCKCODE, DESCRIPTION, QUANTITY, PACK;
                                JSONArray arrInfo = new JSONArray();
                                for (int j = -1; ++j < stockList.length(); ) {
                                    stockLine = stockList.getJSONObject(j);
                                    STOCKCODE = stockLine.getString("STOCKCODE");
                                    DESCRIPTION = stockLine.getString("DESCRIPTION");
                                    QUANTITY = stockLine.getString("QUANTITY");
                                    PACK = stockLine.getString("PACK");
                                    stockObject = new StockObject(STOCKCODE, DESCRIPTION, QUANTITY, PACK);
                                    stockObjects.add(stockObject);
                                    arrInfo.put(stockLine);
                                    // Set after the last entry, so jsonStockList holds every item
                                    // of this invoice. An empty STOCKLIST leaves it empty.
                                    if(j == stockList.length() - 1 ){
                                        jsonStockList = arrInfo;
                                    }
                                }
                            }

                            // The two lists get separate model objects with equal fields, but both
                            // share the same jsonStockList instance for this invoice.
                            arraylist.add(new OrderInvoiceModel(TRANSDATE, DUEDATE, INVNO, CUSTORDERNO, AMOUNT, ALLOCATEDBAL, ALLOCATED, STATUS, OVERDUEFLAG, jsonStockList));
                            arrayListCopy.add(new OrderInvoiceModel(TRANSDATE, DUEDATE, INVNO, CUSTORDERNO, AMOUNT, ALLOCATEDBAL, ALLOCATED, STATUS, OVERDUEFLAG, jsonStockList));
                        }
                            // A new adapter is bound to the freshly built arraylist, so the filter
                            // and the list view refer to the same list object from here on.
                            adapter = new InvoiceAdapter(activity, arraylist);
                            listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Stretches the list to the full height of all its rows, which lets an
                        // enclosing scroll container scroll it as one block.
                        setListViewHeightBasedOnChildren(listView);
                    } else {
                        // When success is anything other than 1, the server's message is shown and
                        // the current list is left untouched.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is closed and no message is shown.
                pDialog.dismiss();
            }
        }) {
        };

        invoiceRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait up to 300000 ms, that is five minutes.
                return 300000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 300000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing the error ends the request after the first attempt, so the error
                // listener runs without any retry despite the count returned above.
                throw error;
            }
        });
        requestQueue.add(invoiceRequest);
    }

    private void showLoadingDialog() {
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
    }

    private void dismissLoadingDialog() {
        pDialog.dismiss();
    }

    /**
     * Sums the measured height of every row plus the dividers between them and fixes the list view
     * to that height.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured at most as wide as the list's current width and with unbounded height,
        // so each row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int size = listAdapter.getCount();

        for (int i = -1; ++i < size; ) {
            // Each row is inflated fresh with no recycled view. This costs one getView call per
            // item on every load.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. Zero rows
        // give 0, because max keeps the divider count from going negative.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(size - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The swipe spinner is stopped at once, not when the response arrives, because the progress
     * dialog from runPOSTInvoice shows the loading state instead.
     */
    public void refreshActivity() {

        if (mFunction.isOnline()) {
            runPOSTInvoice();
        } else {
            // When offline no request is made, and a one-button alert reports it.
            Function.alertDialog1Btn("Alert", "No network connection", false, "OK");
        }
        mSwipeRefreshLayout.setRefreshing(false);
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button acts like the back key. Every item is reported as handled
        // because true is always returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Non-cancelable, so the user cannot dismiss it with back while a request is in flight. It
     * closes only through the response or error listener.
     */
    public static ProgressDialog pDialogCreator(Activity activity) {
        ProgressDialog pDialog = new ProgressDialog(activity,
                ProgressDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        return pDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so if the flag is already set at launch, two
        // requests are sent. Clearing the flag makes the reload happen once per time it is set.
        if(Utilities.REFRESH_INVOICE_LIST) {
            runPOSTInvoice();
            Utilities.REFRESH_INVOICE_LIST = false;
        }
    }
}
