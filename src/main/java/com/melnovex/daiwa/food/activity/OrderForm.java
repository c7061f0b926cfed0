/*
 * Shows the product catalogue as tabbed category pages where the user sets order quantities, then
 * opens OrderSummary from the next button. onCreate either rebuilds the tabs from the static
 * product and category lists kept from an earlier instance, or calls getProductList, whose success
 * handler calls getCategory to build the pager and close the loading dialog. Each OrderFormModel
 * quantity starts at 0, then setProductQuantityAsHistory applies an order being edited and
 * setProductQuantityFromFlyer applies the SharedPreferences cache and any flyer stock code, in
 * that order. The lists, pager, adapter and search box are static, so the static refreshTab can
 * re-set the pager adapter after search edits and when the activity restarts.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.OrderFormTabAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderForm extends AppCompatActivity {


    public static ArrayList<OrderFormModel> arraylist_copy;
    /**
     * Mirrors the server autosync value: false when it is "0", true otherwise. It is static so a
     * later onCreate that reuses the lists can restore the edit icon without a fetch.
     */
    public static Boolean showEdit = false;
    /**
     * Product list from the last successful getProductList, replaced by a new list on each fetch.
     * It outlives this activity, and onCreate reuses it when it and the category list are both
     * non-null.
     */
    public static ArrayList<OrderFormModel> arraylist;
    private TabLayout tabLayout;
    /**
     * Static because the static refreshTab needs it.
     */
    public static ViewPager viewPager;
    /**
     * Categories from getCategory, one pager page each.
     */
    public static ArrayList<Category_item> arraylist_category;
    /**
     * Every text change calls refreshTab, so the pages are rebuilt on each keystroke.
     */
    public static EditText inputSearch;
    public static RelativeLayout rootView;
    /**
     * Static and overwritten by each onCreate, so it refers to the most recently created instance.
     */
    static Context context;
    /**
     * Null until the first tab build, and refreshTab does nothing while it is null.
     */
    static FragmentStoreTabPageAdapter adapter_category;
    /**
     * JSON key under which getCategory's response carries the category array.
     */
    static String TAG_CATEGORY_RETURNED = "productcategory";
    /**
     * Page index captured by refreshTab just before it re-sets the adapter.
     */
    public static int position = 0;
    TextView empty;
    /**
     * mobileno and storeid are re-read from their own preference files before each request,
     * falling back to "Not Available".
     */
    String strtext = "0", mobileno, storeid;
    Boolean trycopy = false;
    Activity activity;
    OrderFormTabAdapter orderFormTabAdapter;
    /**
     * JSON from the launching intent with an "orderDetail" array. When it is non-null, the screen
     * edits an existing order, which changes both quantity loading and the extras sent to
     * OrderSummary.
     */
    String orderHistoryProductListString;
    String orderIdForEditedOrder;
    String orderNo;
    /**
     * Stock codes from the edited order that matched a product. The list is cleared and rebuilt on
     * each setProductQuantityAsHistory call and passed on to OrderSummary.
     */
    ArrayList<String> orderHistoryStockCodes = new ArrayList<>();
    /**
     * Set by showLoadingDialog and read by dismissLoadingDialog, which expects showLoadingDialog
     * to have run first.
     */
    private ProgressDialog pDialog;
    private ImageView orderEdit;
    /**
     * When the intent carries this, onCreate always refetches. The value is handed to every tab,
     * and it raises that product's quantity by one.
     */
    private String stockCodeFromFlyer = null;
    /**
     * Shown only while the search box holds text, and tapping it hides the keyboard.
     */
    TextView tvDone;
    Button button_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_form);


        empty = findViewById(R.id.textView_empty);
        rootView = findViewById(R.id.addresses_confirm_root_view);
        activity = this;
        context = this;
        // Any of these extras may be absent, which leaves the field null and selects the plain
        // new-order behaviour.
        orderHistoryProductListString = getIntent().getStringExtra(Utilities.TAG_ORDER_HISTORY_PRODUCT_LIST);
        orderIdForEditedOrder = getIntent().getStringExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER);
        orderNo = getIntent().getStringExtra(Utilities.TAG_ORDER_NO);
        stockCodeFromFlyer = getIntent().getStringExtra("STOCK_CODE_FROM_FLYER");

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
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        button_next = findViewById(R.id.button_next);
        orderEdit = findViewById(R.id.order_edit_id);

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the first product that has a quantity and a stock status of "0". That case
                // asks before going on, and otherwise the last index opens the summary. Example:
                // three products where index 1 has quantity 2 and status "0" show the dialog at i
                // = 1 and stop. If none match, i = 2 starts the summary. With an empty list the
                // loop body never runs, so the button does nothing.
                for (int i = 0; i < arraylist.size(); i++) {
                    if (arraylist.get(i).getProduct_quantity() != 0 && arraylist.get(i).getStockStatus().equals("0")) {
                        final Dialog yesnoDialog = new Dialog(context);
                        yesnoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        yesnoDialog.setContentView(R.layout.custom_dialog_yes_no);
                        yesnoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        yesnoDialog.setCanceledOnTouchOutside(false);

                        TextView dialogTitleText = (TextView) yesnoDialog.findViewById(R.id.dialog_title);
                        TextView dialogMessageText = (TextView) yesnoDialog.findViewById(R.id.dialog_message);
                        Button dialogButtonOk = (Button) yesnoDialog.findViewById(R.id.dialogButtonOk);
                        Button dialogButtonNo = (Button) yesnoDialog.findViewById(R.id.dialogButtonNo);
                        dialogTitleText.setText("Alert");
                        dialogMessageText.setText(getString(R.string.order_out_of_stock));
                        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Choosing yes goes on to the summary even though an out-of-stock
                                // item is in the order.
                                startActivity(summaryIntent());
                                yesnoDialog.dismiss();
                            }
                        });
                        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                yesnoDialog.dismiss();
                            }
                        });
                        yesnoDialog.show();
                        // Stops the loop so that only one dialog opens and the summary is not also
                        // started at the last index.
                        break;
                    } else {
                        if (i == arraylist.size() - 1) {
                            startActivity(summaryIntent());
                        }
                    }
                }
            }
        });


        orderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOrderDialog();
            }
        });

        // The static lists survive from an earlier instance while the process lives, so they are
        // reused instead of refetched. A flyer launch, or categories that never loaded, refetch.
        if (arraylist != null && arraylist_category != null && (stockCodeFromFlyer == null)) {
            // Restores the edit icon from the autosync flag saved by the last fetch.
            if (showEdit == true) {
                orderEdit.setVisibility(View.VISIBLE);
            } else {
                orderEdit.setVisibility(View.GONE);
            }
            // reset all quantities before loading them again
            if (orderHistoryProductListString != null) {
                for (int i = 0; i < arraylist.size(); i++) {
                    arraylist.get(i).setProduct_quantity(0);
                }
                // History quantities go on after the reset so that products missing from the
                // edited order stay at 0.
                setProductQuantityAsHistory();

            } else {
                for (int i = 0; i < arraylist.size(); i++) {
                    arraylist.get(i).setProduct_quantity(0);
                }
            }
            // Runs last, so the cached quantities decide the final values. On this branch
            // stockCodeFromFlyer is null, so no flyer increment happens.
            setProductQuantityFromFlyer();


            // Builds one fragment per category, the same way getCategory does. Each gets its
            // category id and the flyer stock code in its arguments, and the short name becomes
            // the tab title.
            adapter_category = new FragmentStoreTabPageAdapter(getSupportFragmentManager(), activity);
            for (int i = 0; i < arraylist_category.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("category_id", arraylist_category.get(i).getCategory_id());
                bundle.putString("stock_code", stockCodeFromFlyer);
                orderFormTabAdapter = new OrderFormTabAdapter(stockCodeFromFlyer);
                orderFormTabAdapter.setArguments(bundle);
                adapter_category.addFragments(orderFormTabAdapter, arraylist_category.get(i).getCategory_short_name());
            }
            viewPager.setAdapter(adapter_category);
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            adapter_category.notifyDataSetChanged();
            // Links the pager and tabs in both directions: swipes move the tab indicator and tab
            // taps change the page. setupWithViewPager then fills the tab titles from
            // getPageTitle.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

            });
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // This load stands for a refresh that another screen asked for.
            Utilities.REFRESH_ORDER_FORM = false;
            // The dialog stays open until getProductList or getCategory dismisses it.
            showLoadingDialog();
            getProductList();
        }

        tvDone = findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput flips the keyboard state, so tapping while it is open closes it.
                InputMethodManager imm = (InputMethodManager) OrderForm.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                tvDone.setVisibility(View.GONE);
            }
        });

        inputSearch = findViewById(R.id.inputSearch);
        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus, and toggles the keyboard each time.
                InputMethodManager imm = (InputMethodManager) OrderForm.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                tvDone.setVisibility(View.GONE);
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any exception from the rebuild or the visibility update is swallowed, so typing
                // never crashes the screen.
                try {
                    refreshTab();
                    if (inputSearch.getText().toString().length() > 0) {
                        tvDone.setVisibility(View.VISIBLE);
                    } else {
                        tvDone.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

            }
        });
    }


    /**
     * Opens OrderSummary, from the next button and from the out-of-stock question alike.
     */
    private Intent summaryIntent() {
        Intent vIntent = new Intent(context, OrderSummary.class);
        // The edit-order extras are added only when an order history was passed in. Otherwise the
        // summary gets a bare intent.
        if (orderHistoryProductListString != null) {
            vIntent.putExtra(Utilities.TAG_IS_EDITED_ORDER, true);
            vIntent.putExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER, orderIdForEditedOrder);
            vIntent.putExtra(Utilities.TAG_ORDER_NO, orderNo);
            vIntent.putStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES, orderHistoryStockCodes);
        }
        return vIntent;
    }

    /**
     * Posts the device id, mobile number and store id, and rebuilds the product list from the
     * response. getCategory follows only when REFRESH_ORDER_FORM is false.
     */
    public void getProductList() {
        SharedPreferences prefmobileno = this.getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        mobileno = prefmobileno.getString("mobileno", "Not Available");
        SharedPreferences prefstoreid = this.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        storeid = prefstoreid.getString("storeid", "Not Available");
        Map<String, String> postparams = new HashMap<String, String>();
        postparams.put("deviceid", Function.generateID());
        postparams.put("mobileno", mobileno);
        postparams.put("storeid", storeid);
        // Each call creates its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        VolleyCustomRequest2 jsonObjectRequest = new VolleyCustomRequest2(Request.Method.POST, Utilities.URL_GET_PRODUCT_LIST_NEW, postparams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Any success value other than "0" counts as success. "0" shows the
                            // empty text and leaves the old list in place.
                            if (!jsonObject.getString("success").equals("0")) {
                                empty.setVisibility(View.GONE);
                                String autosync = jsonObject.getJSONObject(Utilities.TAG_DATA).getString(Utilities.TAG_AUTOSYNC);
                                // An autosync value of "0" hides the edit icon, and any other
                                // value shows it. The result is also saved in showEdit for later
                                // launches.
                                if (autosync.equals("0")) {
                                    showEdit = false;
                                    orderEdit.setVisibility(View.GONE);
                                } else {
                                    showEdit = true;
                                    orderEdit.setVisibility(View.VISIBLE);
                                }
                                JSONArray datas = jsonObject.getJSONObject(Utilities.TAG_DATA).getJSONArray("orderform");
                                // The loop form visits indexes 0 to length − 1. Each product
                                // starts at quantity 0 with unit "EACH" and availability true.
                                arraylist = new ArrayList<OrderFormModel>();
                                for (int i = -1; ++i < datas.length(); ) {
                                    JSONObject sub_data_zero = datas.getJSONObject(i);
                                    String stockgroup = sub_data_zero.getString(Utilities.TAG_STOCKGROUP);
                                    String desc = sub_data_zero.getString(Utilities.TAG_DESCRIPTION);
                                    String stockcode = sub_data_zero.getString(Utilities.TAG_STOCKCODE);
                                    double price = sub_data_zero.getDouble(Utilities.TAG_SELLPRICE);
                                    JSONArray stockstatus = sub_data_zero.getJSONArray(Utilities.TAG_STOCKSTATUS);
                                    // Only the first stock status entry is read. An empty array
                                    // throws, and the catch below then just dismisses the dialog,
                                    // leaving the list partly filled.
                                    String status = "" + stockstatus.getJSONObject(0).getString(Utilities.TAG_STATUS_CAPS);
                                    String stocketa = "" + stockstatus.getJSONObject(0).getString(Utilities.TAG_STOCKETA);
                                    Boolean stockAvail = true;
                                    arraylist.add(new OrderFormModel(stockgroup, desc, stockcode, 0, "EACH", stockAvail, status, stocketa, price));
                                }

                                // onCreate clears this flag before the request, and onResume
                                // clears it right after queuing the request. On those paths it is
                                // false here, and getCategory runs, unless the flag was set again
                                // in the meantime.
                                if (!Utilities.REFRESH_ORDER_FORM) {
                                    getCategory();
                                } else {
                                    dismissLoadingDialog();
                                }
                                // if user is editing an existing order
                                // set their QTY according to that
                                if (orderHistoryProductListString != null) {
                                    setProductQuantityAsHistory();
                                }

                                // Runs after the history step so that the cache read and the flyer
                                // increment have the last word.
                                setProductQuantityFromFlyer();
                            }
                            else {
                                empty.setVisibility(View.VISIBLE);
                                dismissLoadingDialog();
                            }
                        } catch (Exception e) {
                            // Any parse error only closes the dialog, so no tabs are built on that
                            // path.
                            dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoadingDialog();
                    }
                }
        ) {
        };
        // Sets a 300000 ms (five minute) timeout. retry rethrows the error, so a failed attempt
        // goes to the error listener and is not repeated.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
        // Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Every product's quantity is replaced with its cached value, or with 0 when none is cached.
     * A quantity set just before this call survives only if it was cached too. Then, only when opened from a
     * flyer, the first product with that stock code is raised by one. The new total is written
     * back to the cache, so later loads keep it.
     */
    private void setProductQuantityFromFlyer() {
        //LOAD ADDED QTY FROM CACHE
        for (int i = 0; i < arraylist.size(); i++) {
            // getQtyFromCache parses the whole cached JSON again for each product.
            arraylist.get(i).setProduct_quantity(getQtyFromCache(arraylist.get(i).getProduct_stockcode()));
        }
        if (stockCodeFromFlyer != null) {
            // Example: stock code X cached at 2 and a flyer launch for X give 3, and 3 is passed
            // to Function.updateMapInCache. The return means that only the first of duplicate
            // codes changes.
            for (int i = 0; i < arraylist.size(); i++) {
                if (arraylist.get(i).getProduct_stockcode().equals(stockCodeFromFlyer)) {
                    arraylist.get(i).setProduct_quantity(arraylist.get(i).getProduct_quantity() + 1);
                    Function.updateMapInCache(context, stockCodeFromFlyer, arraylist.get(i).getProduct_quantity());
                    return;
                }
            }
        }
    }


    /**
     * Expects {"orderDetail":[{"STOCKCODE":…,"ORD_QUANT":"…"}]}. Each product takes the quantity
     * of its first matching detail, and products without a match keep their current quantity. The
     * cost is products × details comparisons.
     */
    private void setProductQuantityAsHistory() {
        // Clearing first keeps repeated calls from adding the same code twice.
        orderHistoryStockCodes.clear();
        try {
            JSONObject obj = new JSONObject(orderHistoryProductListString);
            JSONArray productList = obj.getJSONArray("orderDetail");
            // loop through all order form products
            for (int i = 0; i < arraylist.size(); i++) {
                // loop through the products that user already selected previously
                for (int j = 0; j < productList.length(); j++) {
                    JSONObject eachProduct = productList.getJSONObject(j);
                    if (arraylist.get(i).getProduct_stockcode().equals(eachProduct.getString("STOCKCODE"))) {
                        orderHistoryStockCodes.add(arraylist.get(i).getProduct_stockcode());
                        arraylist.get(i).setProduct_quantity(Integer.parseInt(eachProduct.getString("ORD_QUANT")));
                        Function.updateMapInCache(context, arraylist.get(i).getProduct_stockcode(), arraylist.get(i).getProduct_quantity());
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            // Quantities set before the bad entry stay applied. The rest keep their previous
            // values.
            Log.e("JSON error", e.getMessage());
        }
    }

    /**
     * Posts the store id, replaces the category list and rebuilds the pager with one fragment per
     * category. The loading dialog is dismissed in every outcome.
     */
    public void getCategory() {

        SharedPreferences prefstoreid = this.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        storeid = prefstoreid.getString("storeid", "Not Available");
        Map<String, String> postparams = new HashMap<String, String>();
        postparams.put("storeid", storeid);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        VolleyCustomRequest jsonObjectRequest = new VolleyCustomRequest(Request.Method.POST, Utilities.URL_PRODUCT_CATEGORY, postparams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            arraylist_category = new ArrayList<Category_item>();
                            // A missing key throws, and the catch leaves the old pager in place.
                            JSONArray datas = jsonObject.getJSONArray(TAG_CATEGORY_RETURNED);
                            for (int i = -1; ++i < datas.length(); ) {
                                JSONObject sub_data_zero = datas.getJSONObject(i);
                                String category_id = sub_data_zero.getString(Utilities.TAG_CATEGORY_ID);
                                String category_list_name = sub_data_zero.getString(Utilities.TAG_CATEGORY_NAME);
                                String category_name = sub_data_zero.getString(Utilities.TAG_CATEGORY_SHORT_NAME);
                                arraylist_category.add(new Category_item(category_id, category_list_name, category_name));
                            }
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            // A new adapter replaces the old one, so the fragments of the previous
                            // build are no longer referenced here.
                            adapter_category = new FragmentStoreTabPageAdapter(getSupportFragmentManager(), activity);
                            for (int i = 0; i < arraylist_category.size(); i++) {
                                Bundle bundle = new Bundle();
                                bundle.putString("category_id", arraylist_category.get(i).getCategory_id());
                                bundle.putString("stock_code", stockCodeFromFlyer);
                                orderFormTabAdapter = new OrderFormTabAdapter(stockCodeFromFlyer);
                                orderFormTabAdapter.setArguments(bundle);
                                adapter_category.addFragments(orderFormTabAdapter, arraylist_category.get(i).getCategory_short_name());
                            }
                            viewPager.setAdapter(adapter_category);
                            viewPager.setOffscreenPageLimit(1);
                            adapter_category.notifyDataSetChanged();
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    viewPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                            });
                            tabLayout.setupWithViewPager(viewPager);

                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both a success and a parse failure, so the dialog opened
                        // before getProductList always closes here on this path.
                        dismissLoadingDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoadingDialog();
                    }
                }
        ) {
        };
        // Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Static so that any code can call it without an instance. Setting the same adapter again
     * makes the pager drop and re-create its current pages, which redraws them from the shared
     * product list.
     */
    public static void refreshTab() {
        if (adapter_category != null) {
            // The pager's current page is saved in position before the adapter is set again.
            position = viewPager.getCurrentItem();
            viewPager.setAdapter(adapter_category);
            adapter_category.notifyDataSetChanged();
        }
    }

    private void showLoadingDialog() {
        // Each call makes a new dialog that the user cannot cancel and overwrites the previous
        // reference.
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
    }

    private void dismissLoadingDialog() {
        // Expects pDialog to have been set by an earlier showLoadingDialog call.
        pDialog.dismiss();
    }

    /**
     * Keeps pre-built fragments and their titles in parallel lists, where the index is the page
     * position. getItem hands back the stored fragment and does not create one.
     */
    class FragmentStoreTabPageAdapter extends FragmentPagerAdapter {

        /**
         * frag and title_names grow together, so getCount and getPageTitle always agree. title_ids
         * is filled only by the three-argument overload.
         */
        ArrayList<Fragment> frag = new ArrayList<Fragment>();
        ArrayList<String> title_ids = new ArrayList<String>();
        ArrayList<String> title_names = new ArrayList<String>();
        private List<OrderFormModel> products = null;
        Activity activity;
        int width;
        Context context;

        public FragmentStoreTabPageAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            this.activity = activity;
            this.context = activity;
            // Holds a reference to the list that was current when the adapter was built. A later
            // fetch assigns a new list to the static field, not to this one.
            this.products = OrderForm.arraylist;
        }

        @Override
        public Fragment getItem(int position) {
            return frag.get(position);
        }

        public void addFragments(Fragment fg, String title_name, String title_id) {
            frag.add(fg);
            title_names.add(title_name);
            title_ids.add(title_id);
        }

        /**
         * This is the overload used in this class, so title_ids stays shorter than frag.
         */
        public void addFragments(Fragment fg, String title_name) {
            frag.add(fg);
            title_names.add(title_name);
        }

        @Override
        public int getCount() {
            return frag.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title_names.get(position);
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * One category from the server: id, full name, and the short name that becomes the tab title.
     */
    class Category_item {
        String category_id;
        String category_name;
        String category_short_name;

        public Category_item(String category_id, String category_name, String category_short_name) {
            this.category_id = category_id;
            this.category_name = category_name;
            this.category_short_name = category_short_name;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public String getCategory_short_name() {
            return category_short_name;
        }

        public void setCategory_short_name(String category_short_name) {
            this.category_short_name = category_short_name;
        }

    }

    /**
     * Offers add and remove choices. Each dismisses the dialog and opens OrderEdit with EDIT_TYPE
     * "ADD" or "REMOVE", sliding in from the bottom. The close icon only dismisses.
     */
    private void editOrderDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_edit_order);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        final LinearLayout addItem = (LinearLayout) dialog.findViewById(R.id.ll_add);
        final LinearLayout removeItem = (LinearLayout) dialog.findViewById(R.id.ll_remove);
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.close_img_id);

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open edit order activity
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), OrderEdit.class);
                intent.putExtra("EDIT_TYPE", "ADD");
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
            }
        });

        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open edit order activity
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), OrderEdit.class);
                intent.putExtra("EDIT_TYPE", "REMOVE");
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // The animation style is set on the window attributes before show so that the opening
        // transition uses it.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    /**
     * Treats the keyboard as open when the strip hidden below the visible frame is taller than 128
     * dp. Example: at density 3 the threshold is 384 px. A view bottom of 2200 and a frame bottom
     * of 1400 give 800, so the result is true.
     */
    public static boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* space between the view's bottom and the bottom of the visible frame */
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a fresh fetch in onCreate the flag is already false here, so a new launch does not
        // fetch twice.
        if (Utilities.REFRESH_ORDER_FORM == true) {
            showLoadingDialog();
            getProductList();
            // Cleared after queuing, so one raised flag causes one refetch.
            Utilities.REFRESH_ORDER_FORM = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the pages from the shared list whenever the stopped activity returns to the
        // foreground.
        refreshTab();
    }

    /**
     * Reads a JSON map of stock code to quantity under "BACKGROUND_QTY_DATA" in the "MY_CACHE"
     * preferences. Example: with {"A":2}, key A gives 2 and key B gives 0.
     */
    private int getQtyFromCache(String key) {
        SharedPreferences prefs = context.getSharedPreferences("MY_CACHE", Context.MODE_PRIVATE);
        String gsonString = prefs.getString("BACKGROUND_QTY_DATA", null);
        Type type = new TypeToken<Map<String, Integer>>() {
        }.getType();
        // Gson returns null when no JSON is stored, so the lookup below throws and the method
        // returns 0.
        Map<String, Integer> quantities = new Gson().fromJson(gsonString, type);
        try {
            // A missing key yields null, and unboxing it throws, which the catch turns into 0.
            return quantities.get(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
