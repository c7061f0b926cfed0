/*
 * Fills a ListView with order-history rows, one per OrderHistoryModel in the list given to the
 * constructor. getView reuses rows through an ImageHolder kept in each view's tag. It colours
 * back-ordered rows, maps the back-end status to a short label and reformats the order date. It
 * also binds a click that opens OrderHistroryDetail with the order's fields in a Bundle. The list
 * is held in a static field, so every instance reads the list given to the latest constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.activity.OrderHistroryDetail;
import com.melnovex.daiwa.food.model.OrderHistoryModel;
import com.melnovex.daiwa.food.utils.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends BaseAdapter {
    Activity activity;
    Context context;
    Function mFunction;
    /**
     * Static, so it is shared by all instances and replaced by each constructor; getCount, getView
     * and the click handler all read it.
     */
    private static ArrayList<OrderHistoryModel> data;
    ArrayList<OrderHistoryModel> filteredData;
    ImageHolder holder = null;
    /**
     * Holds the customer order number of the last row clicked. Being static, it is kept apart from
     * any one adapter instance.
     */
    static String send_orderid;

    public HistoryAdapter(Activity a, ArrayList<OrderHistoryModel> d) {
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
        TextView tv_orderid, tv_orderstatus, tv_custName, tv_orderdate;
        RelativeLayout rl1;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        // A recycled row already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.history_row_listview_list, parent, false);
            holder = new ImageHolder();
            holder.tv_orderid = (TextView) vi.findViewById(R.id.tv_orderid);
            holder.tv_custName = (TextView) vi.findViewById(R.id.tv_custName);
            holder.tv_orderdate = (TextView) vi.findViewById(R.id.tv_orderdate);
            holder.tv_orderstatus = (TextView) vi.findViewById(R.id.tv_orderstatus);
            holder.rl1=(RelativeLayout)vi.findViewById(R.id.rl_1);
            vi.setTag(holder);
        } else {
            vi = convertView;
            holder = (ImageHolder) vi.getTag();
        }

        // The back-order flag is compared case-insensitively with "y". The else branch clears any
        // pink background a recycled row may still carry.
        if((data.get(position).getWASBACKORDERED().toLowerCase()).equals("y")){
            holder.rl1.setBackgroundColor(context.getResources().getColor(R.color.colorPink));
        } else {
            holder.rl1.setBackground(null);
        }






        // Back-end statuses collapse into three labels: Pending, Processing and Completed. A
        // status in none of the lists shows no label.
        String ordStatus=data.get(position).getORDSTATUS();
        if(ordStatus.toLowerCase().equals("quote")||ordStatus.toLowerCase().equals("order")||ordStatus.toLowerCase().equals("acknowledged order")){
            holder.tv_orderstatus.setText("Pending   >");
        }else  if(ordStatus.toLowerCase().equals("pick in progress")||ordStatus.toLowerCase().equals("pick confirmed")||ordStatus.toLowerCase().equals("supplied")||ordStatus.toLowerCase().equals("invoiced")){
            holder.tv_orderstatus.setText("Processing   >");

        }else  if(ordStatus.toLowerCase().equals("complete")||ordStatus.toLowerCase().equals("force fully processed")){
            holder.tv_orderstatus.setText("Completed   >");

        } else {
            holder.tv_orderstatus.setText("");
        }
        String orderIdData = "Order # " + data.get(position).getCUSTORDERNO();
        holder.tv_orderid.setText(orderIdData);

        // A null name sets empty text, so a recycled row does not keep the previous customer's
        // name.
        if(data.get(position).getCUSTOMERNAME() != null){
            String name=data.get(position).getCUSTOMERNAME();
            holder.tv_custName.setText(name);
        } else {
            holder.tv_custName.setText("");
        }



        // Converts a year-month-day date to day, abbreviated month name and year. The month name
        // uses the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat finalDateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date changeDate = null;
        try {
            // parse reads from the start and ignores trailing text, so a timestamp suffix still
            // works. An unparseable date shows no date.
            changeDate = dateFormat.parse(data.get(position).getORDERDATE());
            String finalDate = finalDateFormat.format(changeDate);
            holder.tv_orderdate.setText(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_orderdate.setText("");
        }

        // The listener is replaced on every bind. It reads the row from the static list when
        // clicked, so it uses that list's contents at click time.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHistoryModel selectedItem = data.get(position);
                Intent i = new Intent(context, OrderHistroryDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("CUSTORDERNO", selectedItem.getCUSTORDERNO());
                bundle.putString("ORDERNO", selectedItem.getORDERNO());
                bundle.putString("ORDERID", selectedItem.getORDERID());
                bundle.putString("ORDERDATE", selectedItem.getORDERDATE());
                bundle.putString("DELIVERYTYPE", selectedItem.getDELIVERYTYPE());
                bundle.putString("DELIVERYDATE", selectedItem.getDELIVERYDATE());
                bundle.putString("DELIVERYSLOT", selectedItem.getDELIVERYSLOT());
                // The remark is always sent empty, and the stock list is sent as the text its
                // toString gives.
                bundle.putString("deliveryRemark", "");
                bundle.putString("ORDSTATUS", selectedItem.getORDSTATUS());
                bundle.putString("STOCKLIST", selectedItem.getSTOCKLIST().toString());
                bundle.putString("ISALLOWEDIT", selectedItem.getISALLOWEDIT());
                // Recorded before the detail activity is started.
                send_orderid = selectedItem.getCUSTORDERNO();
                i.putExtras(bundle);
                context.startActivity(i);
            }
        });
        return vi;
    }

}
