/*
 * Builds a tabbed product picker in one of two modes chosen by the EDIT_TYPE extra, then posts the
 * ticked products to the server. onCreate clears the two static lists and fills arrayAllList,
 * either from the catalogue request (getAllProduct) or from OrderForm.arraylist. Only after that
 * does showTabs build one tab per OrderForm category. Typing in the search box re-sets the pager
 * adapter so the tabs are built again. getAllProduct and submit both go through post, which shows
 * pDialog, keeps only replies with success 1, and hands those to a Success callback.
 */
package com.melnovex.daiwa.food.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.OrderEditTabAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.OrderEditModel;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.model.OrderProduct;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds products to the store's order form from the catalogue (EDIT_TYPE "ADD") or removes products
 * from it ("REMOVE"), in tabs by category like OrderForm's. On success the order form reloads.
 */
public class OrderEdit extends AppCompatActivity {

    /**
     * The products listed in the tabs: the catalogue to add from, or the order form to remove from.
     */
    public static ArrayList<OrderEditModel> arrayAllList = new ArrayList<>();
    /**
     * The products whose checkbox is ticked.
     */
    public static ArrayList<OrderProduct> arraylist_orderProduct = new ArrayList<>();
    /**
     * Static, so it can be reached without an OrderEdit instance; it is reassigned each time
     * onCreate runs.
     */
    public static EditText inputSearch;

    Context context;
    /**
     * True only when the extra is exactly "ADD"; a missing or different value means remove mode.
     */
    boolean isAdd;
    ViewPager viewPager;
    TabLayout tabLayout;
    TabPageAdapter adapter_category;
    /**
     * Set by showLoadingDialog and dismissed by the listeners in post.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_edit);
        context = this;
        new Function(this);
        // Calling equals on the literal means a missing extra (null) gives false instead of
        // throwing.
        isAdd = "ADD".equals(getIntent().getStringExtra("EDIT_TYPE"));
        // The lists are static and outlive the activity, so they are reset here to keep earlier
        // picks or products out of this session.
        arrayAllList = new ArrayList<>();
        arraylist_orderProduct = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isAdd ? R.string.add_products : R.string.remove_products);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        inputSearch = findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshTab();
            }
        });

        Button button_next = findViewById(R.id.button_next);
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        if (isAdd) {
            getAllProduct();
        } else {
            // In remove mode the products already on the order form become the list directly, with
            // a total stock of 0 and the flag true, and no request is needed.
            for (OrderFormModel product : OrderForm.arraylist) {
                arrayAllList.add(new OrderEditModel(product.getProduct_stockcode(), product.getCategory_id(), product.getProduct_name(), 0, true));
            }
            showTabs();
        }
    }

    /**
     * The number and store id come from their preferences; if either was never saved, the literal
     * "Not Available" is sent in its place.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", Function.generateID());
        params.put("mobileno", getSharedPreferences("mobileno", Context.MODE_PRIVATE).getString("mobileno", "Not Available"));
        params.put("storeid", getSharedPreferences("storeid", Context.MODE_PRIVATE).getString("storeid", "Not Available"));
        return params;
    }

    private void showLoadingDialog() {
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
    }

    /**
     * Posts with the loading dialog up. A reply with success 1 goes to onSuccess; any other shows
     * its message.
     */
    private void post(String url, Map<String, String> params, final Success onSuccess) {
        showLoadingDialog();
        // Unlike the login screens, the reply here carries success and message at the top level,
        // not inside an array.
        Volley.newRequestQueue(context).add(new VolleyCustomRequest2(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            // A reply without an int "success" throws into the catch, so neither
                            // the callback nor a dialog runs.
                            if (response.getInt("success") == 1) {
                                onSuccess.run(response);
                            } else {
                                Function.showOkayDialog(context, "ALERT", response.getString("message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                    }
                }));
    }

    /**
     * The callback may throw JSONException so bodies can call getJSONObject freely; post's catch
     * then absorbs the exception.
     */
    interface Success {
        void run(JSONObject response) throws JSONException;
    }

    /**
     * The catalogue, for adding: api/allproduct.
     */
    private void getAllProduct() {
        post(Utilities.URL_GET_ALL_PRODUCT_LIST, params(), new Success() {
            @Override
            public void run(JSONObject response) throws JSONException {
                // The products are read from data, then the all-product array. Each entry's stock
                // group becomes the category id that the tabs filter by.
                JSONArray products = response.getJSONObject(Utilities.TAG_DATA).getJSONArray(Utilities.TAG_ALL_PRODUCT);
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    arrayAllList.add(new OrderEditModel(product.getString(Utilities.TAG_STOCKCODE),
                            product.getString(Utilities.TAG_STOCKGROUP), product.getString(Utilities.TAG_DESCRIPTION),
                            product.getInt(Utilities.TAG_TOTALSTOCK), true));
                }
                // Called only after the whole catalogue is in arrayAllList, so the tabs are built
                // from a full list.
                showTabs();
            }
        });
    }

    /**
     * One tab per category of the order form, as OrderForm shows them.
     */
    private void showTabs() {
        // A new adapter each time; the tab list comes from OrderForm.arraylist_category and not
        // from the products, so a category appears even when it has no products here.
        adapter_category = new TabPageAdapter(getSupportFragmentManager());
        for (int i = 0; i < OrderForm.arraylist_category.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("category_id", OrderForm.arraylist_category.get(i).getCategory_id());
            // The mode goes to each tab twice, through the constructor and in the arguments
            // bundle.
            bundle.putBoolean("is_add", isAdd);
            OrderEditTabAdapter tab = new OrderEditTabAdapter(isAdd);
            tab.setArguments(bundle);
            adapter_category.frag.add(tab);
            adapter_category.titles.add(OrderForm.arraylist_category.get(i).getCategory_short_name());
        }
        viewPager.setAdapter(adapter_category);
        // Runs after setAdapter, so the tab strip takes its titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Re-setting the same adapter makes the pager lay out its pages again with the current search
     * text; setAdapter returns to the first page, so the current page is saved and restored.
     */
    private void refreshTab() {
        // Null until showTabs has run, for example while the catalogue is still loading in add
        // mode; typing then does nothing.
        if (adapter_category != null) {
            int position = viewPager.getCurrentItem();
            viewPager.setAdapter(adapter_category);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Posts the ticked products to api/orderform-add or api/orderform-remove, with the fields of
     * EditOrderFormObject as form params.
     */
    private void submit() {
        Map<String, String> params = params();
        JSONArray addArray = new JSONArray();
        // Both modes send the ticked products as one JSON array string under "add_array"; with
        // nothing ticked, "[]" is sent.
        for (OrderProduct product : arraylist_orderProduct) {
            addArray.put(product.getJSONObject());
        }
        params.put("add_array", addArray.toString());

        post(isAdd ? Utilities.URL_ADD_PRODUCT : Utilities.URL_REMOVE_PRODUCT, params, new Success() {
            @Override
            public void run(JSONObject response) {
                // The flag is set before finish(), so it is already in place when this screen
                // closes.
                Utilities.REFRESH_ORDER_FORM = true;
                finish();
            }
        });
    }

    /**
     * frag and titles are parallel lists filled together by showTabs, so index i names the same
     * category in both; getCount follows frag.
     */
    class TabPageAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> frag = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frag.get(position);
        }

        @Override
        public int getCount() {
            return frag.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
