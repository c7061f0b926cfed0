/*
 * Shows invoice stock lines from a fixed StockObject array, one row each with stock code,
 * description and quantity with pack. Rows are recycled through a holder kept in the view tag.
 */
package com.melnovex.daiwa.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.model.StockObject;
import com.melnovex.daiwa.food.utils.Function;

public class StockListAdapter extends BaseAdapter {
    Activity activity;
    Context context;
    ImageHolder holder = null;
    Function mFunction;
    static String send_orderid;
    /**
     * The rows of this adapter alone.
     */
    private StockObject[] data;

    /**
     * The array is kept as given; getCount reads its length, so it must not be null.
     */
    public StockListAdapter(Activity activity, StockObject[] data) {
        this.activity = activity;
        context = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int location) {
        return data[location].toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"WrongViewCast", "InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only new rows inflate the layout and look up their views; recycled rows take them from
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.invoice_stocklist_row, parent, false);

            holder = new ImageHolder();

            holder.tv_stockCode = vi.findViewById(R.id.tv_stockCode);
            holder.tv_desc = vi.findViewById(R.id.tv_desc);
            holder.tv_set = vi.findViewById(R.id.tv_set);

            vi.setTag(holder);
        } else {
            holder = (ImageHolder) vi.getTag();
        }
        // Quantity and pack are joined with a space, and the description gets a leading dash.
        // Example: quantity 12 and pack "CTN" show "12 CTN".
        String set = data[position].getQUANTITY() + " " + data[position].getPACK();
        String desc = "- " + data[position].getDESCRIPTION();

        holder.tv_stockCode.setText(data[position].getSTOCKCODE());
        holder.tv_desc.setText(desc);
        holder.tv_set.setText(set);

        return vi;
    }

    /**
     * Caches the text views a row displays between binds.
     */
    class ImageHolder {
        LinearLayout header;
        TextView tv_stockCode;
        TextView tv_desc;
        TextView tv_set;
    }
}
