/*
 * Static helpers for an Android app: dialogs, a connectivity check, ListView sizing, a hashed
 * device id, and a JSON map of quantities kept in shared preferences. alertDialog1Btn, generateID
 * and isOnline read the static activity field, which only the Function(Activity) constructor sets,
 * so that constructor must run before them. The quantity helpers take a Context instead and work
 * on the MY_CACHE preferences file named in Utilities. There, updateMapInCache adds to the map and
 * clearBackgroundFlyerData wipes it.
 */
package com.melnovex.daiwa.food.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovex.daiwa.food.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Function {

    /**
     * Shared across all instances. Each Function(Activity) call replaces it, so the most recent
     * Activity passed is the one every helper uses.
     */
    static Activity activity;

    public Function() {

    }

    public Function(Activity activity) {
        this.activity = activity;
    }

    static Context context;



    /**
     * The caller's ProgressDialog is made non-cancelable, so neither back nor an outside touch
     * closes it. The caller must dismiss it.
     */
    public void showPDialog (ProgressDialog dialog , String msg){
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the button is the only way out. When isFinish is true,
     * that button also finishes the stored Activity.
     */
    public static  void alertDialog1Btn (String title , String msg ,  final boolean isFinish , String textBtn ){

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(textBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isFinish)
                            activity.finish();

                    }
                })
                .show();
    }


    public boolean isOnline() {
        try {
            // Any exception here, including one from a missing Activity, lands in the catch below
            // and yields false.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A connection that is still being set up also counts, so connecting returns true.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }








    /**
     * Sets the ListView height to its full content height. Example: three rows of 100px, a 2px
     * divider and 10px top and bottom padding give 300 + 2*2 + 20 = 324px. When no adapter is set
     * it returns false and changes nothing.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a fresh view for each row, so every
                // row is measured on its own.
                View item = listAdapter.getView(itemPos, null, listView);
                // The width cap is 500dp in pixels, for example 1000px at density 2. Rows are
                // measured at most that wide with unbounded height, so wrapped content gets its
                // natural height.
                float px = 500 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Get padding
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    public static String generateID() {
        // Only when the system returns null does it fall back to a random id stored under
        // deviceId. commit writes synchronously, so the next call reads the same id back. Either
        // way, the caller gets the hash, never the raw id.
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            SharedPreferences pref = activity.getSharedPreferences("mobileno", Context.MODE_PRIVATE);
            android_id = pref.getString("deviceId", "Not Available");
            if (android_id.equalsIgnoreCase("Not Available")) {
                android_id = String.valueOf(new Random().nextLong());
                SharedPreferences.Editor editor = activity.getSharedPreferences("mobileno", Context.MODE_PRIVATE).edit();
                editor.putString("deviceId", android_id);
                editor.commit();
            }
        }
        return getHash(android_id);
    }

    public static String getHash(String hashString)
    {
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        byte[] digestBytes = null;
        try
        {
            digestBytes = messageDigest.digest(hashString.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each of the 20 SHA-1 bytes becomes two uppercase hex digits, negative bytes included (-1
        // gives FF), so the result is always 40 characters.
        for (byte b : digestBytes)
        {
            stringBuilder.append(String.format("%02X", b));
        }

        return stringBuilder.toString();
    }

    public static void updateMapInCache(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(Utilities.MY_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A read-modify-write of the whole map. Example: stored {"A":2} with key "B" and value 5
        // becomes {"A":2,"B":5}, and a repeated key overwrites its old count.
        String existingJson = prefs.getString(Utilities.BACKGROUND_QTY_DATA, null);

        Map<String, Integer> map;
        if (existingJson != null) {
            // 1. Deserialize the existing JSON string back into a Map
            Type type = new TypeToken<Map<String, Integer>>() {}.getType();
            map = new Gson().fromJson(existingJson, type);
        } else {
            // If no map exists, create a new one
            map = new HashMap<>();
        }

        // 2. Update/Add the specific key-value pair
        map.put(key, value);

        // 3. Serialize the updated Map back into a JSON string
        Gson gson = new Gson();
        String updatedJson = gson.toJson(map);

        // 4. Save the updated JSON string back to Shared Preferences
        editor.putString(Utilities.BACKGROUND_QTY_DATA, updatedJson);

        editor.apply(); // Asynchronous save
    }

    /**
     * Removes every key in MY_CACHE, the quantity map from updateMapInCache among them, so the
     * next update starts from an empty map.
     */
    public static void clearBackgroundFlyerData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Utilities.MY_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clears all data saved in the cache preferences.
        editor.clear().apply();
    }

    /**
     * Shows the app's custom_dialog_okay with a title and message. OK dismisses it.
     */
    public static void showOkayDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_okay);
        // The window is sized only after setContentView: full screen width, and height that wraps
        // the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This blocks only outside touches. The back key can still cancel the dialog, because
        // cancelability is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
