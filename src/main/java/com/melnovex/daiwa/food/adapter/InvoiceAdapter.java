/*
 * Fills a ListView with invoice rows, one per OrderInvoiceModel in the list given to the
 * constructor. Each row shows the invoice and order numbers, the status, the transaction and due
 * dates reformatted for display, an overdue marker and the amount with two decimals. Tapping a row
 * opens OrderInvoiceDetail with the invoice's fields in a Bundle. Row views are reused through an
 * ImageHolder in each view's tag. The list sits in a static field shared by every instance.
 */
package com.melnovex.daiwa.food.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.activity.OrderInvoiceDetail;
import com.melnovex.daiwa.food.model.OrderInvoiceModel;
import com.melnovex.daiwa.food.utils.Function;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InvoiceAdapter extends BaseAdapter {
    Activity activity;
    Context context;
    Function mFunction;
    /**
     * Static and replaced by each constructor, so every instance shows the latest list.
     */
    private static ArrayList<OrderInvoiceModel> data;
    ArrayList<OrderInvoiceModel> filteredData;
    ImageHolder holder = null;
    static String send_orderid;

    public InvoiceAdapter(Activity a, ArrayList<OrderInvoiceModel> d) {
        activity = a;
        context = this.activity;
        mFunction = new Function(activity);
        data = d;
        this.filteredData = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the model's string form, not the model itself.
        return data.get(position).toString();
    }

    public long getItemId(int position) {
        return position;
    }

    class ImageHolder {
        TextView tv_invNo, tv_orderNo, tv_transDate, tv_dueDate, tv_status, tv_price,tv_overdue;
        LinearLayout header;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;

        // Views are looked up only when a row is first inflated; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.invoice_row, parent, false);
            holder = new ImageHolder();
            holder.tv_invNo = (TextView) vi.findViewById(R.id.tv_inv_no);
            holder.tv_orderNo = (TextView) vi.findViewById(R.id.tv_orderNo);
            holder.tv_transDate = (TextView) vi.findViewById(R.id.tv_transDate);
            holder.tv_dueDate = (TextView) vi.findViewById(R.id.tv_dueDate);
            holder.tv_status = (TextView) vi.findViewById(R.id.tv_status);
            holder.tv_price = (TextView) vi.findViewById(R.id.tv_price);
            holder.tv_overdue = (TextView)vi.findViewById(R.id.tv_overDue);
            vi.setTag(holder);
        } else {
            vi = convertView;
            holder = (ImageHolder) vi.getTag();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat finalDateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date transDate = null;
        Date dueDate = null;

        // Both dates are parsed before either label is set, so if either string fails to parse,
        // neither label changes on this bind.
        try {
            transDate = dateFormat.parse(data.get(position).getTRANSDATE());
            dueDate = dateFormat.parse(data.get(position).getDUEDATE());
            String transFinalDate = finalDateFormat.format(transDate);
            String dueFinalDate = finalDateFormat.format(dueDate);
            String transactionDate = "Transaction Date: " + transFinalDate;
            String dueDateData = "Due Date: " + dueFinalDate;
            holder.tv_transDate.setText(transactionDate);
            holder.tv_dueDate.setText(dueDateData);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a flag of exactly 1 shows the overdue marker. Any other value hides it, which also
        // resets a recycled row.
        if(data.get(position).getOVERDUEFLAG() == 1){
            holder.tv_overdue.setVisibility(View.VISIBLE);
        }else{
            holder.tv_overdue.setVisibility(View.GONE);
        }

        // Always two decimal places: an amount of 12.5 becomes "AUD 12.50" and 3 becomes "AUD
        // 3.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String amt = "AUD " + decimalFormat.format(data.get(position).getAMOUNT());
        holder.tv_invNo.setText("INV " + data.get(position).getINVNO());
        holder.tv_orderNo.setText("Order No: " + data.get(position).getCUSTORDERNO());
        holder.tv_status.setText("Status: " + data.get(position).getSTATUS());
        holder.tv_price.setText(amt);

        // Bound again on each getView; the handler reads the static list at click time, not at
        // bind time.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInvoiceModel selectedItem = data.get(position);
                Intent i = new Intent(context, OrderInvoiceDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("TRANSDATE", selectedItem.getTRANSDATE());
                bundle.putString("DUEDATE", selectedItem.getDUEDATE());
                bundle.putString("INVNO", selectedItem.getINVNO());
                bundle.putString("CUSTORDERNO", selectedItem.getCUSTORDERNO());
                // The amount and the stock list go as text, the allocated balance as a double and
                // the overdue flag as an int.
                bundle.putString("AMOUNT", selectedItem.getAMOUNT().toString());
                bundle.putDouble("ALLOCATEDBAL", selectedItem.getALLOCATEDBAL());
                bundle.putString("ALLOCATED", selectedItem.getALLOCATED());
                bundle.putString("STATUS", selectedItem.getSTATUS());
                bundle.putInt("OVERDUEFLAG",selectedItem.getOVERDUEFLAG());
                bundle.putString("STOCKLIST", selectedItem.getStockList().toString());
                i.putExtras(bundle);
                context.startActivity(i);
            }
        });
        return vi;
    }
}
