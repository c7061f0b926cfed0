/*
 * Shows one order-form tab as a list over the shared OrderForm.arraylist, hiding rows outside the
 * tab's category or not matching the search box. The inner adapter builds an ascending array of
 * hidden full-list indexes. getView maps each visible position past them to a full-list index, and
 * jumpToOrderFormIndex maps the other way to scroll to a flyer's product. Row controls edit
 * quantity and unit on the shared items and store quantities with Function.updateMapInCache.
 * OrderForm.arraylist and OrderForm.inputSearch must be set before onCreateView, because the
 * adapter reads both at once.
 */
package com.melnovex.daiwa.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.activity.OrderForm;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.utils.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Each instance is one tab, holding its own category id and the stock code of the product to
 * scroll to and highlight.
 */
public class OrderFormTabAdapter extends Fragment {
    View view;
    Activity activity;
    Context context;
    ListView listView;
    ItemListAdapter adapter;
    AssetManager assetManager;
    String CATEGORY_ID;
    String storeid;
    ArrayList<OrderFormModel> filteredData;

    HashSet<String> hashSet = new HashSet<>();

    EditText quantity;
    Button button_increase, button_decrease;

    TextView textView_empty;

    /**
     * Stock code of the row to scroll to and highlight; when it is null, getView's equals check
     * never matches, so no row is highlighted.
     */
    private String stockCodeFromFlyer;

    /**
     * Stores a flyer stock code, but onCreateView replaces it with the "stock_code" argument, so
     * the arguments decide which row is highlighted.
     */
    public OrderFormTabAdapter(String productCodeFromFlyer) {
        this.stockCodeFromFlyer = productCodeFromFlyer;
    }

    /**
     * For the system, which recreates the tab with its arguments after the activity is recreated.
     */
    public OrderFormTabAdapter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_subcategory_tab, container, false);
        textView_empty = view.findViewById(R.id.textView_empty);
        listView = view.findViewById(R.id.listView);
        getChildFragmentManager().beginTransaction();

        // getArguments() must return a bundle here; "category_id" selects the tab's category, and
        // "0" means every category.
        CATEGORY_ID = getArguments().getString("category_id");
        stockCodeFromFlyer = getArguments().getString("stock_code");

        activity = getActivity();
        context = activity;
        assetManager = getActivity().getApplicationContext().getAssets();
        // Keeps the soft keyboard from opening on its own when the tab is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Lets the quantity EditText inside each row take focus instead of the whole row.
        listView.setItemsCanFocus(true);

        runListView();

        return view;
    }

    /**
     * Builds a fresh adapter, so the hidden-row filter reflects the current search text, then
     * scrolls to the flyer product.
     */
    public void runListView() {
        adapter = new ItemListAdapter(activity, CATEGORY_ID);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        jumpToOrderFormIndex();
    }

    /**
     * Finds the flyer's product in the full list and turns its index into a list position by
     * subtracting the hidden rows before it. Example: with hidden {0, 2} and the product at index
     * 3, the position is 1. If the product's own index is hidden, no scroll happens. Every
     * matching stock code is handled, so when codes repeat, the last visible match sets the
     * selection.
     */
    private void jumpToOrderFormIndex() {
        if(stockCodeFromFlyer != null){
            for(int i = 0; i < OrderForm.arraylist.size(); i++) {
                if(OrderForm.arraylist.get(i).getProduct_stockcode().equals(stockCodeFromFlyer)) {
                    // The list shows only this tab's unhidden rows: count the hidden ones before i.
                    int visiblePosition = i;
                    // hiddenIndex is ascending, so an equal entry comes after all smaller ones,
                    // and every later entry is larger and changes nothing.
                    for (int h : adapter.hiddenIndex) {
                        if (h < i) {
                            visiblePosition--;
                        } else if (h == i) {
                            visiblePosition = -1;
                        }
                    }
                    if (visiblePosition >= 0) {
                        listView.setSelection(visiblePosition);
                    }
                }
            }
        }
    }

    /**
     * Exposes only the unhidden rows of OrderForm.arraylist. The hidden set is fixed at
     * construction, so a new search or category needs a new adapter, which runListView makes.
     */
    public class ItemListAdapter extends BaseAdapter {

        Activity activity;
        Context context;
        /**
         * A single holder field for the whole adapter, reassigned on each getView; click listeners
         * read it when they run and use it only for its root view.
         */
        ItemListAdapter.ImageHolder holder = null;
        /**
         * Full-list indexes of the rows not shown, in ascending order because both passes walk the
         * list from 0.
         */
        int[] hiddenIndex;
        String Category_id = "";

        public ItemListAdapter(Activity activity, String catid) {
            this.activity = activity;
            context = activity;

            // catid must not be null here; "0" leaves Category_id empty.
            if (!catid.equals("0")) {
                Category_id = catid;
            }

            int hiddenPostIndex = -1;
            // Read once, so later typing in the search box does not change this adapter.
            String textSearch = OrderForm.inputSearch.getText().toString();
            int hiddenElements = 0;

            //First time we need the count
            for (int i = 0; i < OrderForm.arraylist.size(); i++) {

                // Names store an ampersand as "%26" (getView turns it back), so a typed "&" is
                // rewritten to match them. After the first iteration no "&" is left, so later
                // iterations change nothing.
                if (!textSearch.isEmpty()) {
                    if (textSearch.matches("(?i).*&.*")) {
                        textSearch = textSearch.replace("&", "%26");
                    }

                }
                // A row is hidden if the tab has a real category and the row's category differs,
                // or if its name lacks the search text, both compared in lower case under the
                // default locale. An empty search matches every name, so then only the category
                // hides rows.
                if (((catid != "") && (!catid.equals("0")) && !OrderForm.arraylist.get(i).getCategory_id().equals(catid))
                        || (!OrderForm.arraylist.get(i).getProduct_name().toLowerCase(Locale.getDefault()).contains(textSearch.toLowerCase(Locale.getDefault())))) {
                    hiddenElements++;
                }
            }
            // The condition in both passes must stay identical, so that the second pass fills
            // exactly this many slots.
            hiddenIndex = new int[hiddenElements];

            //second time we fill the hidden index array

            for (int i = 0; i < OrderForm.arraylist.size(); i++) {

                if (((catid != "") && (!catid.equals("0")) && !OrderForm.arraylist.get(i).getCategory_id().equals(catid))
                        || (!OrderForm.arraylist.get(i).getProduct_name().toLowerCase(Locale.getDefault()).contains(textSearch.toLowerCase(Locale.getDefault())))) {
                    // Pre-incrementing from -1 writes slots 0, 1, 2 and onward in order.
                    hiddenIndex[++hiddenPostIndex] = i;
                } else {
                    // Any visible row hides the empty-list message; it is never made visible here.
                    textView_empty.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getCount() {
            // Example: 10 items with 4 hidden gives 6 rows.
            return OrderForm.arraylist.size() - hiddenIndex.length;
        }

        @Override
        public Object getItem(int location) {
            return OrderForm.arraylist.get(location).toString();

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int hiddenBeforePosition = 0;

            // Map the visible position to the index in the full list, skipping hidden rows
            for (int h : hiddenIndex) {
                // Each hidden index at or below the current candidate pushes it one further.
                // Example: hidden {0, 2} and position 1: 0 <= 1 makes the count 1, then 2 <= 2
                // makes it 2, so finalPosition is 3, the second row shown.
                if (h <= position + hiddenBeforePosition) {
                    hiddenBeforePosition++;
                }
            }
            int finalPosition = position + hiddenBeforePosition;

            View vi = convertView;
            // Only new rows inflate the layout and look up views; recycled rows take their holder
            // from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.order_form_row, parent, false);

                holder = new ItemListAdapter.ImageHolder();
                holder.textView_prodctname = vi.findViewById(R.id.textView_prodctname);
                holder.textView_unit = vi.findViewById(R.id.textView_unit);
                holder.textView_status = vi.findViewById(R.id.tv_stockStatus);
                holder.quantity = vi.findViewById(R.id.quantity);
                holder.button_increase = vi.findViewById(R.id.button_increase);
                holder.button_decrease = vi.findViewById(R.id.button_decrease);
                holder.layout = vi.findViewById(R.id.layout);
                holder.layout2 = vi.findViewById(R.id.layout2);
                holder.rl_noStock = vi.findViewById(R.id.rl_noStock);

                vi.setTag(holder);

            } else {
                holder = (ItemListAdapter.ImageHolder) vi.getTag();
            }

            // A recycled row may arrive in any state, so visibility is reset on every bind.
            holder.layout.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.VISIBLE);
            vi.setVisibility(View.VISIBLE);

            // Highlights the flyer's product; other rows clear any background a recycled row still
            // carries.
            if(OrderForm.arraylist.get(finalPosition).getProduct_stockcode().equals(stockCodeFromFlyer)) {
                holder.layout2.setBackgroundColor(getResources().getColor(R.color.colorOrderFormRowHighlight));
            } else {
                holder.layout2.setBackground(null);
            }

            // The view id carries the full-list index, so the Done handler can find its item from
            // the view alone.
            holder.quantity.setId(finalPosition);

            holder.quantity.setText("0");


            // Listeners are replaced on each bind, so they act on this row's finalPosition and not
            // on a row the view showed earlier.
            holder.quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                    // Done commits the typed quantity. Empty text goes back to "0" without
                    // touching the item. The field takes at most nine digits, which Integer.parseInt
                    // always reads.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        int i = v.getId();
                        EditText quantity = (EditText) v;

                        if (quantity.getText().toString().isEmpty()) {
                            quantity.setText("0");
                        } else {
                            OrderForm.arraylist.get(i).setProduct_quantity(Integer.parseInt(quantity.getText().toString()));
                            Function.updateMapInCache(context, OrderForm.arraylist.get(i).getProduct_stockcode(), OrderForm.arraylist.get(i).getProduct_quantity());
                        }

                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        quantity.setCursorVisible(false);

                        listView.setItemsCanFocus(true);

                        // After OrderForm.refreshTab, the pager is put back on the page at
                        // OrderForm.position.
                        OrderForm.refreshTab();
                        OrderForm.viewPager.setCurrentItem(OrderForm.position);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Returning false leaves the action's default handling in place.
                    return false;
                }
            });

            holder.quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // On focus, a "0" is cleared so that typing replaces it instead of appending
                    // to it.
                    if (hasFocus) {
                        EditText quantity = (EditText) v;

                        quantity.setCursorVisible(true);


                        if (quantity.getText().toString().equalsIgnoreCase("0")) {
                            quantity.setText("");
                        }

                        // While a field has focus, any touch on the list disables it and refreshes
                        // the tabs; returning true for ACTION_MOVE consumes drags so the list does
                        // not scroll.
                        listView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                listView.setEnabled(false);
                                OrderForm.refreshTab();
                                OrderForm.viewPager.setCurrentItem(OrderForm.position);
                                return (event.getAction() == MotionEvent.ACTION_MOVE);
                            }
                        });
                    } else {
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                        listView.setItemsCanFocus(true);

                        EditText quantity = (EditText) v;

                        // Empty text on focus loss leaves the item's quantity as it was.
                        if (!quantity.getText().toString().equalsIgnoreCase("")) {
                            OrderForm.arraylist.get(finalPosition).setProduct_quantity(Integer.parseInt(quantity.getText().toString()));
                            Function.updateMapInCache(context, OrderForm.arraylist.get(finalPosition).getProduct_stockcode(), OrderForm.arraylist.get(finalPosition).getProduct_quantity());
                        }
                    }
                }
            });

            holder.button_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Counts up from the item's stored quantity, then redraws so the field shows
                    // the new value.
                    int quantity = OrderForm.arraylist.get(finalPosition).getProduct_quantity() + 1;
                    OrderForm.arraylist.get(finalPosition).setProduct_quantity(quantity);

                    Function.updateMapInCache(context, OrderForm.arraylist.get(finalPosition).getProduct_stockcode(), OrderForm.arraylist.get(finalPosition).getProduct_quantity());
                    notifyDataSetChanged();

                    // With the keyboard open, the tabs are refreshed and the pager is returned to
                    // OrderForm.position, as after Done.
                    boolean isShow = OrderForm.isKeyboardShown(holder.quantity.getRootView());

                    if (isShow) {
                        OrderForm.refreshTab();
                        OrderForm.viewPager.setCurrentItem(OrderForm.position);
                    }

                }
            });

            holder.button_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops at 0, so quantities never go negative; the list is redrawn either way.
                    if (OrderForm.arraylist.get(finalPosition).getProduct_quantity() > 0) {
                        int quantity = OrderForm.arraylist.get(finalPosition).getProduct_quantity() - 1;
                        OrderForm.arraylist.get(finalPosition).setProduct_quantity(quantity);
                        Function.updateMapInCache(context, OrderForm.arraylist.get(finalPosition).getProduct_stockcode(), OrderForm.arraylist.get(finalPosition).getProduct_quantity());
                    }
                    notifyDataSetChanged();
                    boolean isShow = OrderForm.isKeyboardShown(holder.quantity.getRootView());

                    if (isShow) {
                        OrderForm.refreshTab();
                        OrderForm.viewPager.setCurrentItem(OrderForm.position);
                    }

                }
            });


            String productTitle = OrderForm.arraylist.get(finalPosition).getProduct_name();
            // Turns a stored "%26" back into "&" for display, the reverse of the search filter's
            // encoding.
            if (OrderForm.arraylist.get(finalPosition).getProduct_name().matches("(?i).*%26.*")) {
                productTitle = productTitle.replace("%26", "&");
            }
            holder.textView_prodctname.setText(productTitle);
            holder.textView_unit.setText(OrderForm.arraylist.get(finalPosition).getProduct_unit());
            holder.textView_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isShow = OrderForm.isKeyboardShown(holder.quantity.getRootView());

                    if (isShow) {
                        OrderForm.refreshTab();
                        OrderForm.viewPager.setCurrentItem(OrderForm.position);
                    }

                    // Toggles the unit: anything other than CTN, in any case, becomes CTN, and CTN
                    // becomes EACH. Example: "each" gives CTN and "ctn" gives EACH. Unlike
                    // quantity, the unit is not written through Function.updateMapInCache.
                    if (!OrderForm.arraylist.get(finalPosition).getProduct_unit().equalsIgnoreCase("CTN")) {
                        OrderForm.arraylist.get(finalPosition).setProduct_unit("CTN");
                        holder.textView_unit.setText(OrderForm.arraylist.get(finalPosition).getProduct_unit());
                        notifyDataSetChanged();
                    } else {
                        OrderForm.arraylist.get(finalPosition).setProduct_unit("EACH");
                        holder.textView_unit.setText(OrderForm.arraylist.get(finalPosition).getProduct_unit());
                        notifyDataSetChanged();
                    }
                }
            });
            // Sets the real quantity last, overwriting the "0" written above.
            holder.quantity.setText("" + OrderForm.arraylist.get(finalPosition).getProduct_quantity());

            // Status "1" hides the label with INVISIBLE, which keeps its layout space.
            if (OrderForm.arraylist.get(finalPosition).getStockStatus().equals("1")) {
                holder.textView_status.setVisibility(View.INVISIBLE);
            } else {
                holder.textView_status.setVisibility(View.VISIBLE);
                // The ETA is read as day-month-year with dashes and shown with slashes. If it
                // fails to parse, the label stays visible with whatever text it already had.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date date = simpleDateFormat.parse(OrderForm.arraylist.get(finalPosition).getStockETA());
                    String stockStatus = "Out of Stock   ETA: " + simpleDateFormatOutput.format(date);
                    holder.textView_status.setText(stockStatus);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }


            return vi;
        }

        /**
         * Holds a row's views, so recycled rows skip findViewById.
         */
        class ImageHolder {
            TextView textView_prodctname;
            TextView textView_unit;
            TextView textView_availDate;
            EditText quantity;
            TextView button_increase;
            TextView button_decrease;
            LinearLayout layout;
            RelativeLayout rl_noStock;
            TextView textView_status;
            RelativeLayout layout2;
        }

    }
}
