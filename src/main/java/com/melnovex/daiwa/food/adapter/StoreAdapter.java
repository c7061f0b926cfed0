/*
 * Binds each store to a row and shows a selected mark on the one whose status is "1".
 * ChangeStoreDefault posts the chosen id with the saved mobile number and a device id. A success
 * reply saves the id, rewrites every row's status, clears the MY_CACHE preferences, notifies the
 * listener and closes the selector through MainActivity.imageViewclosed. A failure reply shows the
 * server's message in a dialog. The listener is optional and is set after construction.
 */
package com.melnovex.daiwa.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.OrderForm;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.model.StoreModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store selector list. Tapping a store that is not the default asks the server to make it the
 * default and, once it has, saves its id locally.
 */
public class StoreAdapter extends BaseAdapter {
    Activity activity;
    Context context;
    StoreAdapter.ImageHolder holder = null;
    /**
     * Held by reference, so setListDefaultStore rewrites statuses on these same objects.
     */
    ArrayList<StoreModel> data;
    String mobileno;
    /**
     * Optional; when it is null, the callback is skipped, and on a default row closing the
     * selector is skipped too.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Key of the JSON array that the set-default reply is read from.
     */
    static String TAG_RETURN_DEFAULT = "defaultstore";

    private LayoutInflater mInflater;

    public StoreAdapter(Activity activity, ArrayList<StoreModel> data) {
        this.activity = activity;
        context = activity;
        this.data = data;
        mInflater = LayoutInflater.from(activity);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int location) {
        return data.get(location).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.custom_store_selector_row, parent, false);

            holder = new StoreAdapter.ImageHolder();
            holder.textViewstorename = vi.findViewById(R.id.textViewstorename);
            holder.textViewstoreno = vi.findViewById(R.id.textViewstoreno);
            holder.textViewselected = vi.findViewById(R.id.textViewselected);
            vi.setTag(holder);
        } else {
            holder = (StoreAdapter.ImageHolder) vi.getTag();
        }
        // Set on every bind, as a recycled row may have shown another store.
        // Bstorestatus "0" marks a store that is not the default. Only those rows request the
        // change. Default rows ("1") show the selected mark and just close the selector.
        if (data.get(position).getBstorestatus().equals("0")) {
            holder.textViewselected.setVisibility(View.GONE);
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is read at click time from the row's position.
                    String storeid = data.get(position).getid();
                    ChangeStoreDefault(storeid);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.textViewselected.setVisibility(View.VISIBLE);
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // Closing happens only inside this check, so without a listener a tap on the
                     // default row does nothing.
                     if (onItemClickListener != null) {
                        onItemClickListener.onItemClick();
                        MainActivity.imageViewclosed.performClick();
                    }
                }
            });
        }
        holder.textViewstorename.setText(data.get(position).getCompanyname());
        holder.textViewstoreno.setText(data.get(position).getStoreno());

        return vi;
    }

    /**
     * Sets OrderForm.arraylist to null before sending, so it is null whatever the server answers.
     * mobileno falls back to "Not Available" when none is saved.
     */
    public void ChangeStoreDefault(final String CURRENTID) {

        OrderForm.arraylist = null;
        String url = Utilities.URL_STORE_SET_DEFAULT;

        SharedPreferences sp = context.getSharedPreferences("mobileno", Context.MODE_PRIVATE);
        mobileno = sp.getString("mobileno", "Not Available");

        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobileno);
        params.put("deviceid", Function.generateID());
        params.put("storeid", CURRENTID);

        // A new Volley queue is made for each call; Volley delivers replies on the main thread, so
        // the handler can build dialogs and touch views.
        RequestQueue rq = Volley.newRequestQueue(context);
        rq.add(new VolleyCustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception, such as a reply without the "defaultstore" array or an
                        // entry missing a key, stops handling with no message. Entries handled
                        // before it keep their effects.
                        try {
                            // Entries are handled in turn: success 0 shows a dialog, success 1
                            // applies the change, and other values are ignored.
                            JSONArray results = response.getJSONArray(TAG_RETURN_DEFAULT);
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject c = results.getJSONObject(i);
                                int success = c.getInt("success");
                                String message = c.getString("message");
                                if (success == 0) {
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_okay);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Tapping outside does not close the dialog; the OK button
                                    // dismisses it.
                                    dialog.setCanceledOnTouchOutside(false);

                                    // set the custom dialog components - text and button
                                    TextView dialog_title = dialog.findViewById(R.id.dialog_title);
                                    dialog_title.setText("ALERT");

                                    TextView dialog_message = dialog.findViewById(R.id.dialog_message);
                                    dialog_message.setText(message);

                                    Button dialogBut = dialog.findViewById(R.id.dialogButtonOK);
                                    dialogBut.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();

                                } else if(success == 1) {
                                    // The id is saved with commit(), which writes synchronously,
                                    // once the server has accepted the store.
                                    SharedPreferences settings = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("storeid", CURRENTID);
                                    editor.commit();
                                    // Updating the in-memory statuses lets the next redraw move
                                    // the selected mark without reloading the list.
                                    setListDefaultStore(CURRENTID);
                                    clearBackgroundFlyerData();
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                    // The listener continues a pending flyer with the new store.
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onItemClick();
                                    }
                                    MainActivity.imageViewclosed.performClick();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and server errors show no message and save no id.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
        });

        // Runs as soon as the request is queued, so the list redraws before any reply arrives.
        notifyDataSetChanged();
    }

    /**
     * Sets "1" on each store whose id matches and "0" on every other one. Example: ids A, B and C
     * with B chosen give 0, 1, 0.
     */
    private void setListDefaultStore(String currentID) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getid().equals(currentID)) {
                data.get(i).setBstorestatus("1");
            } else {
                data.get(i).setBstorestatus("0");
            }
        }
    }

    /**
     * Called after a successful change and when the default row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Caches a row's three text views between binds.
     */
    class ImageHolder {
        TextView textViewstorename;
        TextView textViewstoreno;
        TextView textViewselected;
    }

    /**
     * Removes every entry in the MY_CACHE preferences file; apply() writes the change to disk in
     * the background.
     */
    private void clearBackgroundFlyerData() {
        SharedPreferences sp = context.getSharedPreferences("MY_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
