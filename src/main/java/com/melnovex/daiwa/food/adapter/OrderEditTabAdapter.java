/*
 * Shows one tab of products for the order-edit screen, drawn from static lists on OrderEdit. The
 * fragment reads a category id and an add/remove flag from its arguments, then builds
 * ItemListAdapter. That adapter filters OrderEdit.arrayAllList by the category and by the current
 * text of OrderEdit.inputSearch, once, when it is constructed. Each row's checkbox reflects
 * OrderEdit.arraylist_orderProduct: checking adds an OrderProduct and unchecking removes one, so
 * every tab edits the same shared selection. The flag only chooses the add or remove checkbox
 * icon.
 */
package com.melnovex.daiwa.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.activity.OrderEdit;
import com.melnovex.daiwa.food.model.OrderProduct;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class OrderEditTabAdapter extends Fragment {
    View view;
    String CATEGORY_ID;
    AssetManager assetManager;
    TextView textView_empty;
    ListView listView;
    Context context;
    Activity activity;
    ItemListAdapter adapter;
    Boolean isAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_subcategory_tab, container, false);
        this.textView_empty = (TextView) this.view.findViewById(R.id.textView_empty);
        this.listView = (ListView) this.view.findViewById(R.id.listView);
        getChildFragmentManager().beginTransaction();
        // The arguments must hold these keys, and the is_add value replaces whatever the
        // one-argument constructor stored.
        CATEGORY_ID = getArguments().getString("category_id");
        isAdd = getArguments().getBoolean("is_add");
        this.activity = getActivity();
        this.context = this.activity;
        assetManager = getActivity().getApplicationContext().getAssets();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.listView.setItemsCanFocus(true);
        // OrderEdit.inputSearch and OrderEdit.arrayAllList must be set before the view is created,
        // because the adapter reads both.
        runListView();
        return view;
    }

    @SuppressLint("ValidFragment")
    public OrderEditTabAdapter(Boolean isAdd) {
        this.isAdd = isAdd;
    }

    /**
     * For the system, which recreates the tab with its arguments after the activity is recreated.
     */
    public OrderEditTabAdapter() {
    }

    /**
     * Builds a fresh adapter, so calling this again re-applies the current category and search
     * text. An existing adapter never recomputes its filter.
     */
    public void runListView() {
        this.adapter = new ItemListAdapter(activity, CATEGORY_ID);
        this.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /*##################################################################################################################################################
     **************************************************************** List Item Adapter ***************************************************************
     ###################################################################################################################################################*/
    public class ItemListAdapter extends BaseAdapter {
        Context context;
        Activity activity;
        /**
         * Set only when the id is not "0". The filtering below reads the constructor argument, not
         * this field.
         */
        String Category_id = "";
        ImageHolder holder = null;
        int[] hiddenIndex;

        public ItemListAdapter(Activity e1, String category_id) {
            this.activity = e1;
            this.context = this.activity;
            String catId = category_id;
            if (!catId.equals("0")) {
                Category_id = category_id;
            }
            // The first pass counts hidden items to size hiddenIndex, and the second fills it with
            // the same tests. This leaves the array in ascending list order.
            String s = OrderEdit.inputSearch.getText().toString();
            int itemsToHide = 0;
            for (int i = 0; i < OrderEdit.arrayAllList.size(); i++) {

                // An ampersand in the search text is written as %26 to match descriptions stored
                // that way; getView turns %26 back into & for display.
                if (!s.isEmpty()) {
                    if (s.matches("(?i).*&.*")) {
                        s = s.replace("&", "%26");
                    }
                }
                // An item is hidden when a category is set and its stock group differs from it. It
                // is also hidden when neither its description nor its stock code contains the
                // search text, ignoring case. An id of "0" or the empty literal means all
                // categories, and an empty search hides nothing by text.
                if (!(category_id == "" || category_id.equals("0")) && !OrderEdit.arrayAllList.get(i).getSTOCKGROUP().equals(category_id)) {
                    itemsToHide++;
                } else if (!OrderEdit.arrayAllList.get(i).getDESCRIPTION().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()))
                        && !OrderEdit.arrayAllList.get(i).getSTOCKCODE().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()))) {
                    itemsToHide++;
                }
            }
            hiddenIndex = new int[itemsToHide];
            int index = -1;
            for (int i = 0; i < OrderEdit.arrayAllList.size(); i++) {

                if (!(category_id == "" || category_id.equals("0")) && !OrderEdit.arrayAllList.get(i).getSTOCKGROUP().equals(category_id)) {
                    hiddenIndex[++index] = i;
                } else if (!OrderEdit.arrayAllList.get(i).getDESCRIPTION().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()))
                        && !OrderEdit.arrayAllList.get(i).getSTOCKCODE().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()))) {
                    hiddenIndex[++index] = i;
                } else {
                    // The empty-list message is hidden as soon as one item passes. If none passes,
                    // it keeps the visibility the layout gave it.
                    textView_empty.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getCount() {
            // For example, 5 items with hiddenIndex {1, 3} give a count of 3.
            return OrderEdit.arrayAllList.size() - hiddenIndex.length;
        }

        @Override
        public Object getItem(int position) {
            return OrderEdit.arrayAllList.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ImageHolder {
            TextView textView_prodctname;
            CheckBox cb_edit;
            LinearLayout layout;
            RelativeLayout layout2;
        }

        @Override
        public View getView(int position, View converView, final ViewGroup parent) {
            // Maps a visible position to its index in the full list by stepping past each hidden
            // index at or below it, which relies on hiddenIndex being ascending. With {1, 3},
            // position 1 becomes 2, and position 2 becomes 3 and then 4. The visible rows are
            // therefore 0, 2 and 4.
            for (int i : hiddenIndex)
                if (i <= position) {
                    position++;
                }
            final View vi;
            if (converView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.order_edit_row, parent, false);
                this.holder = new ImageHolder();
                this.holder.textView_prodctname = (TextView) vi.findViewById(R.id.textView_prodctname);
                this.holder.cb_edit = (CheckBox)vi.findViewById(R.id.cb_edit);
                this.holder.layout = (LinearLayout) vi.findViewById(R.id.layout);
                this.holder.layout2 = (RelativeLayout) vi.findViewById(R.id.layout2);
                vi.setTag(this.holder);
            } else {
                vi = converView;
                this.holder = (ImageHolder) vi.getTag();
            }

            // The icon depends only on the tab's flag; the checked state set below does not depend
            // on it.
            if(isAdd) {
                holder.cb_edit.setButtonDrawable(getResources().getDrawable(R.drawable.selector_checkbox_add));

            }else{
                holder.cb_edit.setButtonDrawable(getResources().getDrawable(R.drawable.selector_checkbox_remove));
            }
            this.holder.layout.setVisibility(View.VISIBLE);
            this.holder.layout2.setVisibility(View.VISIBLE);
            vi.setVisibility(View.VISIBLE);
            String descri = OrderEdit.arrayAllList.get(position).getDESCRIPTION();
            final String categoryId = OrderEdit.arrayAllList.get(position).getSTOCKGROUP();
            final String stockCode = OrderEdit.arrayAllList.get(position).getSTOCKCODE();
            // Descriptions may hold & as %26; only the displayed text is decoded, not the stored
            // description.
            if (OrderEdit.arrayAllList.get(position).getDESCRIPTION().matches("(?i).*%26.*")) {
                descri = descri.replace("%26", "&");

            }
            holder.textView_prodctname.setText(descri);

            // Ticked when the product is chosen, set before the listener so that it changes no list.
            holder.cb_edit.setOnCheckedChangeListener(null);
            boolean chosen = false;
            // A product counts as chosen when any entry in the shared selection has the same stock
            // code.
            for (OrderProduct product : OrderEdit.arraylist_orderProduct) {
                chosen |= product.getStockcode().equals(stockCode);
            }
            holder.cb_edit.setChecked(chosen);

            holder.cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking scans from the end and removes only the last entry with this
                    // stock code, so any earlier entries with the same code stay.
                    if(!isChecked){
                        for (int i = OrderEdit.arraylist_orderProduct.size() - 1; i >= 0; i--) {
                            if (OrderEdit.arraylist_orderProduct.get(i).getStockcode().equals(stockCode)) {
                                OrderEdit.arraylist_orderProduct.remove(i);
                                break;
                            }
                        }
                    }else{
                        // Checking always appends a new entry with the row's stock group and code,
                        // without looking for an existing one.
                        OrderProduct orderProduct = new OrderProduct(categoryId,stockCode);
                        OrderEdit.arraylist_orderProduct.add(orderProduct);
                    }

                }
            });
            return vi;
        }
    }
}
