/*
 * Runs the home screen. On creation it reads an optional flyer stock code from the launching
 * intent and shows a looping slideshow background. It also loads the stores for this device and
 * mobile number from the profile service, fetches a client token, and connects the buttons, drawer
 * header icons and toolbar to the order form, history, invoice, profile and settings screens.
 * Volley delivers each response on the main thread, where it updates the shared store list, the
 * saved default store id and the single loading dialog. The profile response decides the flyer
 * path: a pending stock code leads either to the store selector or straight to an order form
 * check, which opens the order form or first offers to add the item. Steps pass state through
 * fields (mobileno, storeList, the flyer code) and the "storeid" preferences, so callProfileApi
 * must run before the requests that send mobileno.
 */
package com.melnovex.daiwa.food.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.StoreAdapter;
import com.melnovex.daiwa.food.api.VolleyCustomRequest;
import com.melnovex.daiwa.food.api.VolleyCustomRequest2;
import com.melnovex.daiwa.food.model.StoreModel;
import com.melnovex.daiwa.food.utils.Function;
import com.melnovex.daiwa.food.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, StoreAdapter.OnItemClickListener {

    /**
     * Key of the array in the profile response; each entry carries success and message and, when
     * successful, a nested store array under TAG_RETURNED.
     */
    static String TAG_RETURNED_PROFILE = "profile";
    /**
     * Key of the store array nested in each successful profile entry.
     */
    static String TAG_RETURNED = "stores";

    Context context;
    Activity activity;
    RelativeLayout bg;
    /**
     * Close icon of the store selector dialog; static, and reassigned each time getStore builds a
     * new dialog.
     */
    public static ImageView imageViewclosed;
    /**
     * Stores parsed from the profile response. Every adapter built here wraps this same list, and
     * entries are only appended, so each profile call adds to what is already there.
     */
    ArrayList<StoreModel> storeList = new ArrayList<>();
    ListView listView;
    StoreAdapter adapter;
    /**
     * Loading dialog shared by showLoadingDialog and dismissLoadingDialog; null until the first
     * show, and each show replaces the reference.
     */
    private ProgressDialog pDialog;
    /**
     * Mobile number read in callProfileApi; the later requests send this field, so they see a
     * value only after callProfileApi has run.
     */
    String mobileno;
    Button buttonForm, buttonStore, btnOrderHistory;

    /**
     * Store selector dialog size in pixels, 90% and 80% of the visible window frame, computed in
     * onCreate.
     */
    int width, height;
    TextView textView_storename;

    private static final int PERMISSION_REQUEST = 100;

    /**
     * Stock code passed in from a flyer; null means no flyer flow, and the store click callbacks
     * and the end of the profile response act only when it is set.
     */
    private String stockCodeFromFlyer = null;
    /**
     * True when the launching intent flagged the flyer as coming from the background; it skips the
     * store selector in the profile routing and is passed on to the order form.
     */
    private boolean isFlyerFromBackground = false;


    /**
     * Builds the screen and starts the network work in a set order: background, flyer extras,
     * profile, then client token, then permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        activity = this;
        context = MainActivity.this;
        // bg is the view whose background both branches below and every later fallback replace.
        bg = (RelativeLayout) findViewById(R.id.background);

        // runBackground is set by setBackground, so the slideshow is downloaded once; later
        // creations of this screen reuse the frames already held in Utilities.animation.
        if (!Utilities.runBackground){
            setBackground();
        }else{
            bg.setBackground(Utilities.animation);
            // Stopping before starting restarts the shared animation so it plays on this
            // activity's background view.
            Utilities.animation.stop();
            Utilities.animation.start();
        }

        // Logs the value from Function.generateID, the same call the requests below send as
        // deviceid.
        Log.e("nav id",Function.generateID());

        // getData must come before callProfileApi, whose response reads the flyer fields it fills.
        getData();

        // callProfileApi sets mobileno synchronously before queuing its request, which
        // getClientTokenForDropIn below relies on.
        callProfileApi();

        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Example: a 1080 x 2000 visible frame gives a 972 x 1600 store selector; the int cast
        // drops any fraction.
        width = (int) (displayRectangle.width() * 0.9f);
        height = (int) (displayRectangle.height() * 0.8f);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar icon, and syncState sets the icon to match the
        // drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        textView_storename = (TextView) findViewById(R.id.textView_storename);
        TextView appVersion = (TextView) findViewById(R.id.tvVersion);
        // The version label is fixed text set here, not read from the installed package.
        appVersion.setText("Version 2.0.13");


        buttonStore = (Button) findViewById(R.id.buttonStore);
        buttonForm = (Button) findViewById(R.id.buttonForm);
        btnOrderHistory = (Button) findViewById(R.id.btnOrderHistory);

        // The store button opens the selector directly, whereas the form button first checks that
        // a default store is saved.
        buttonStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getStore();
            }
        });

        buttonForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goToForm();
            }
        });

        btnOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goToHistory();
            }
        });


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header holds the shortcut icons, so they are looked up in the first header
        // view rather than the activity layout.
        View header=navigationView.getHeaderView(0);
        ImageView ivHome = header.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // The home icon only closes the drawer, since this screen is already the home
                // screen.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
            }
        });

        ImageView ivOrderForm = header.findViewById(R.id.ivOrderForm);
        ivOrderForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToForm();
            }
        });

        ImageView ivOrderHistory = header.findViewById(R.id.ivOrderHistory);
        ivOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHistory();
            }
        });

        ImageView ivOrderInvoice = header.findViewById(R.id.ivInvoice);
        ivOrderInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToInvoice();
            }
        });

        ImageView ivProfile = header.findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfile();
            }
        });

        ImageView ivSetting = header.findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSetting();
            }
        });

        // Queued right after the profile request, so the storeid it sends is whatever an earlier
        // session saved, or the "Not Available" default; the profile response saves its default
        // store only later.
        getClientTokenForDropIn();
        onTokenRefresh();

        requestPermission();
    }

    /**
     * Reads the flyer extras; a missing bundle or key leaves both fields at their defaults.
     */
    private void getData() {

        Bundle intentData = getIntent().getExtras();
        if (intentData != null) {
            // The code is kept only when present, so a missing extra leaves the field null.
            if (intentData.getString("STOCK_CODE_FROM_FLYER") != null) {
                stockCodeFromFlyer = intentData.getString("STOCK_CODE_FROM_FLYER");
            }

            // getBoolean returns false when the key is absent. When true, the stock code is read
            // again and assigned even if null, so the background case overrides the check above.
            if (intentData.getBoolean("IS_FLYER_FROM_BACKGROUND")) {
                isFlyerFromBackground = true;
                stockCodeFromFlyer = intentData.getString("STOCK_CODE_FROM_FLYER");
            }
        }
    }

    /**
     * Store selection callback; continues the flyer flow if a stock code is pending.
     */
    @Override
    public void onItemClick() {
        // Same logic as the listeners set on each adapter in getStore and callProfileApi: a store
        // pick continues the flyer flow only when a code is pending.
        if (stockCodeFromFlyer != null) {
            callOrderFormCheckApi();
        }
    }

    /**
     * Downloads the slideshow frames and shows them as a looping background, falling back to the
     * static drawable on any failure.
     */
    private void setBackground(){

        // Set before the request finishes, so later creations of this screen take the reuse branch
        // in onCreate whether or not this fetch succeeds.
        Utilities.runBackground=true;
        // Local dialog, separate from the pDialog field, so the profile and client token dialogs
        // do not replace it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();

        String url = Utilities.URL_GET_BACKGROUND;

        Map<String, String> params = new HashMap<>();
        params.put("function1", "slider");

        // Fallback shared by every failure path below; it sets the static drawable and dismisses
        // this dialog, so it must run on the main thread.
        final Runnable staticBackground = new Runnable() {
            @Override
            public void run() {
                bg.setBackground(getResources().getDrawable(R.drawable.background,null));
                pDialog.dismiss();
            }
        };
        // A new queue is created for each request, as in the other calls on this screen.
        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest request = new VolleyCustomRequest(Request.Method.POST, url,params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The images are downloaded on a worker thread, not on the main thread
                        // that delivers this response, and the background is set back on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONArray jsonArray = response.getJSONArray("pagereturn");
                                    // Each entry with success 1 adds its frames to the shared
                                    // animation, so two such entries give up to eight frames.
                                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                                        JSONObject jObjectRespone = jsonArray.getJSONObject(i);
                                        int success = jObjectRespone.getInt("success");

                                        // Any other success value switches to the static
                                        // background, even if an earlier entry had set the
                                        // animation.
                                        if (success == 1) {
                                            BitmapDrawable bitmapdr = null;
                                            URL url = null;
                                            // Reads keys img1 to img4, four frames of 3000 ms each, which
                                            // gives a 12-second loop.
                                            for (int j = 1; j < 5; j++) {
                                                String img = jObjectRespone.getString("img" + j);
                                                try {
                                                    url = new URL(img);
                                                    // try-with-resources closes the stream after
                                                    // decoding, even when decoding throws.
                                                    try (InputStream in = (InputStream) url.getContent()) {
                                                        bitmapdr = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
                                                    }
                                                } catch (IOException e) {
                                                    // A frame that fails to download is left out.
                                                    continue;
                                                }

                                                try {
                                                    // Frames go into the static Utilities.animation,
                                                    // which outlives this activity and is reused in
                                                    // onCreate.
                                                    Utilities.animation.addFrame(bitmapdr, 3000 );
                                                }
                                                catch (OutOfMemoryError e){
                                                    // On memory exhaustion this screen closes and the
                                                    // splash screen starts over, while the loop still
                                                    // goes on with the next image.
                                                    finish();
                                                    Intent intent = new Intent(context,Splash.class);
                                                    startActivity(intent);
                                                }
                                                catch (Exception e){}

                                            }
                                            // View and dialog changes must happen on the main
                                            // thread, so they are posted from the worker.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utilities.animation.setOneShot(false);
                                                    bg.setBackground(Utilities.animation);
                                                    Utilities.animation.start();
                                                    pDialog.dismiss();
                                                }
                                            });
                                        }
                                        else {
                                            runOnUiThread(staticBackground);
                                        }
                                    }
                                    // An empty array never enters the loop body, so the fallback
                                    // is applied here.
                                    if (jsonArray.length() == 0) {
                                        runOnUiThread(staticBackground);
                                    }

                                } catch (Exception e) {
                                    // A missing key or malformed entry ends parsing and shows the
                                    // static background.
                                    runOnUiThread(staticBackground);
                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers errors on the main thread, so the fallback runs directly here.
                staticBackground.run();
            }
        }) {
        };
        queue.add(request);
    }

    /**
     * Opens the order form only when a default store id is saved. The "Not Available" default
     * means none is saved, and the alert's OK leads into the store selector.
     */
    public void goToForm(){
        SharedPreferences preferences = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String stores = preferences.getString("storeid","Not Available");

        if (stores.equalsIgnoreCase("Not Available")) {
            final Dialog openDialog = new Dialog(context);
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setContentView(R.layout.custom_dialog_okay);
            openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            openDialog.setCanceledOnTouchOutside(false);

            TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
            TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
            Button btnOk = (Button) openDialog.findViewById(R.id.dialogButtonOK);

            dialog_title.setText("ALERT");
            dialog_message.setText("Please Select Default Store Before Continue");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    openDialog.dismiss();
                    // The alert is dismissed before the selector opens, so the two dialogs do not
                    // stack.
                    getStore();
                }
            });

            openDialog.show();
        }
        else {
            startActivity(new Intent(getApplicationContext(), OrderForm.class));
        }
    }

    public void goToHistory(){
        startActivity(new Intent(getApplicationContext(), OrderHistory.class));
    }

    public void goToInvoice(){
        startActivity(new Intent(getApplicationContext(),OrderInvoice.class));
    }

    public void goToProfile(){
        startActivity(new Intent(getApplicationContext(),Profile.class));
    }

    public void goToSetting(){
        startActivity(new Intent(getApplicationContext(), Setting.class));
    }

    /**
     * Shows a store selector that cannot be cancelled by back or outside taps, listing storeList
     * through a new StoreAdapter; only the close icon dismisses it.
     */
    public void getStore(){
        final Dialog dialogconfirm = new Dialog(context, R.style.DialogAnimation);
        dialogconfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogconfirm.setContentView(R.layout.custom_store_selector);
        dialogconfirm.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogconfirm.getWindow().getAttributes());
        dialogconfirm.show();
        // The size comes from width and height measured in onCreate, so this must not run before
        // onCreate.
        dialogconfirm.getWindow().setLayout(width, height);

        // The listView field now points at this dialog's list, replacing any list set up earlier.
        listView = (ListView) dialogconfirm.findViewById(R.id.listView);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A fresh adapter over the same storeList on each opening, so stores added by
        // callProfileApi show the next time.
        adapter = new StoreAdapter(activity, storeList);
        // Picking a store while a flyer code is pending continues to the order form check.
        adapter.setOnItemClickListener(new StoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (stockCodeFromFlyer != null) {
                    callOrderFormCheckApi();
                }
            }
        });

        // Covers a layout without the list id; the list made here is never added to the dialog.
        if (listView == null) {
            listView = new ListView(context);
        }
        listView.setAdapter(adapter);
        if (listView != null) {
            Function.setListViewHeightBasedOnItems(listView);
        }

        imageViewclosed = (ImageView) dialogconfirm.findViewById(R.id.imageViewclosed);
        imageViewclosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogconfirm.dismiss();
            }
        });
    }

    /**
     * Requests storage, camera and fine location together when any one is not yet granted, under
     * request code PERMISSION_REQUEST.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, PERMISSION_REQUEST);
        }
    }

    /**
     * Every menu item only closes the drawer; returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Loads the profile stores for this device and mobile number, fills storeList, saves the
     * default store, then starts the flyer path if a stock code is pending.
     */
    public void callProfileApi(){
        showLoadingDialog();

        SharedPreferences preference = getSharedPreferences("mobileno",MODE_PRIVATE);
        // Falls back to "Not Available" when no number is saved, and that text is then sent as the
        // mobile number.
        mobileno = preference.getString("mobileno","Not Available");

        Map<String, String> params = new HashMap<>();
        params.put("deviceid",Function.generateID());
        params.put("mobileno",mobileno);

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest request = new VolleyCustomRequest(Request.Method.POST, Utilities.URL_CHECK_PROFILE,params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray = response.getJSONArray(TAG_RETURNED_PROFILE);
                            // Each profile entry is handled on its own; one whose success is not 1
                            // shows its server message in an alert.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObjectRespone = jsonArray.getJSONObject(i);

                                int success = jObjectRespone.getInt("success");
                                String message = jObjectRespone.getString("message");

                                if (success==1){

                                    // A successful entry without the store array throws here and
                                    // ends in the catch below.
                                    JSONArray arrayData = jObjectRespone.getJSONArray(TAG_RETURNED);
                                    for (int j = 0; j < arrayData.length(); j++) {
                                        JSONObject jsonObject = arrayData.getJSONObject(j);

                                        String storeId = jsonObject.getString(Utilities.TAG_ID);
                                        String storeName = jsonObject.getString(Utilities.TAG_COMPANY_NAME);
                                        String storeNo = jsonObject.getString(Utilities.TAG_STORE_NO);
                                        String add1 = jsonObject.getString(Utilities.TAG_ADD_1);
                                        String add2 = jsonObject.getString(Utilities.TAG_ADD_2);
                                        String city = jsonObject.getString(Utilities.TAG_CITY);
                                        String postcode = jsonObject.getString(Utilities.TAG_POSTCODE);
                                        String stateId = jsonObject.getString(Utilities.TAG_STATE_ID);
                                        String stateName = jsonObject.getString(Utilities.TAG_STATE_NAME);
                                        String stateShortName = jsonObject.getString(Utilities.TAG_STATE_SHORT_NAME);
                                        String status = jsonObject.getString(Utilities.TAG_STORE_STATUS);
                                        // Two ids are read: TAG_ID goes into the model, while
                                        // TAG_STORE_ID is the value saved as the default store.
                                        String storeID = jsonObject.getString(Utilities.TAG_STORE_ID);

                                        storeList.add(new StoreModel(storeId, storeName,storeNo, add1,add2,city,postcode,stateId,stateName,stateShortName,status));

                                        // Status "1" marks the default store: its name is shown
                                        // and its id saved. If several stores have it, the last
                                        // one wins.
                                        if (status.equals("1")) {
                                            textView_storename.setText(storeName);

                                            SharedPreferences csharedPrefs = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = csharedPrefs.edit();
                                            editor.putString("storeid", storeID);
                                            // commit writes synchronously, so goToForm and the
                                            // flyer requests that follow read the new id.
                                            editor.commit();
                                        }
                                    }

                                    // Rebuilds the adapter so a selector opened later lists the
                                    // added stores.
                                    adapter = new StoreAdapter(activity, storeList);
                                    adapter.setOnItemClickListener(new StoreAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick() {
                                            if (stockCodeFromFlyer != null) {
                                                callOrderFormCheckApi();
                                            }
                                        }
                                    });
                                    if (listView == null) {
                                        listView = new ListView(context);
                                    }
                                    listView.setAdapter(adapter);
                                    Function.setListViewHeightBasedOnItems(listView);
                                    adapter.notifyDataSetChanged();
                                    // Dismissed once per successful entry; with several entries
                                    // the later calls act on the same dialog.
                                    dismissLoadingDialog();
                                }
                                else {
                                    // A failed entry shows the server message; OK only closes the
                                    // alert.
                                    final Dialog openDialog = new Dialog(context);
                                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    openDialog.setContentView(R.layout.custom_dialog_okay);
                                    openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    openDialog.setCanceledOnTouchOutside(false);

                                    TextView dialog_title = (TextView) openDialog.findViewById(R.id.dialog_title);
                                    TextView dialog_message = (TextView) openDialog.findViewById(R.id.dialog_message);
                                    Button btnOk = (Button) openDialog.findViewById(R.id.dialogButtonOK);

                                    dialog_title.setText("ALERT");
                                    dialog_message.setText(message);

                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            openDialog.dismiss();
                                        }
                                    });

                                    openDialog.show();
                                    dismissLoadingDialog();
                                }
                            }
                        }
                        catch (Exception e){
                            // A parse error closes the dialog, and the flyer routing below still
                            // runs with whatever stores were added before it.
                            dismissLoadingDialog();
                        }

                        // With more than one store, a foreground launch first shows the selector,
                        // whose click callback continues; a background launch or at most one store
                        // goes straight to the check. Example: three stores and no background flag
                        // open the selector.
                        if (stockCodeFromFlyer != null) {
                            if (storeList.size() > 1) {
                                if (!isFlyerFromBackground ) {
                                    getStore();
                                } else {
                                    callOrderFormCheckApi();
                                }
                            } else {
                                callOrderFormCheckApi();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog; the flyer routing above is skipped.
                dismissLoadingDialog();
            }
        }) {
        };
        queue.add(request);
    }

    /**
     * Task form of the background fetch; it fills its own AnimationDrawable rather than the shared
     * Utilities.animation.
     */
    class RefreshChanges extends AsyncTask<String, Void, String>
    {
        private ProgressDialog mProgressDialog;
        AnimationDrawable animation = new AnimationDrawable();

        public RefreshChanges()
        {
            mProgressDialog = new ProgressDialog(MainActivity.this .context);
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog.setTitle("Whatever title");
            mProgressDialog.setMessage("Whatever message");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... url)
        {
            // doInBackground only queues the request and returns an empty string, so onPostExecute
            // runs once the request is queued, and the listeners below run later on the main
            // thread.
            String url_request = Utilities.URL_GET_BACKGROUND;

            Map<String, String> params = new HashMap<>();
            params.put("function1", "slider");

            RequestQueue queue = Volley.newRequestQueue(context);
            VolleyCustomRequest request = new VolleyCustomRequest(Request.Method.POST, url_request,params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                JSONArray jsonArray = response.getJSONArray("pagereturn");
                                for (int i = 0 ; i < jsonArray.length() ; i++) {
                                    JSONObject jObjectRespone = jsonArray.getJSONObject(i);
                                    int success = jObjectRespone.getInt("success");

                                    if (success == 1) {
                                        BitmapDrawable bitmapdr = null;
                                        URL url = null;
                                        for (int j = 1; j < 5; j++) {
                                            String img = jObjectRespone.getString("img" + j);
                                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                            StrictMode.setThreadPolicy(policy);
                                            try {
                                                url = new URL(img);
                                                bitmapdr = new BitmapDrawable(getResources(), BitmapFactory.decodeStream((InputStream) url.getContent()));
                                            } catch (IOException e) {
                                            }

                                            try {
                                                animation.addFrame(bitmapdr, 3000 );
                                            }
                                            catch (OutOfMemoryError e){
                                                finish();
                                                Intent intent = new Intent(context,Splash.class);
                                                startActivity(intent);
                                            }
                                            catch (Exception e){}

                                        }
                                        // The looping animation is set once all four image keys
                                        // have been tried.
                                        animation.setOneShot(false);
                                        bg.setBackground(animation);
                                        animation.start();
                                    }
                                    else {
                                        bg.setBackground(getResources().getDrawable(R.drawable.background,null));
                                    }
                                }

                            } catch (Exception e) {
                                bg.setBackground(getResources().getDrawable(R.drawable.background,null));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bg.setBackground(getResources().getDrawable(R.drawable.background,null));
                }
            }) {
            };
            queue.add(request);
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Releases the dialog reference after dismissing it.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen comes back to the front.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Applies the same keyboard setting when restarting from the stopped state.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void onTokenRefresh() {

        String refreshedToken = String.valueOf(FirebaseMessaging.getInstance().getToken());
    }

    /**
     * Fetches a client token for this device, mobile number and saved store, and stores it in the
     * preferences file named TAG_CLIENT_TOKEN under the same key.
     */
    private void getClientTokenForDropIn(){
        final ProgressDialog pDialog1 = new ProgressDialog(context);
        pDialog1.setCancelable(false);
        pDialog1.setMessage("Loading..");
        pDialog1.show();

        SharedPreferences preferences = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String storeid = preferences.getString("storeid","Not Available");

        String url = Utilities.URL_GET_CLIENT_TOKEN;

        Map<String, String> params = new HashMap<>();
        params.put("deviceid",Function.generateID());
        params.put("mobileno",mobileno);
        params.put("storeid",storeid);

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest2 request = new VolleyCustomRequest2(Request.Method.POST, url,params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Here success sits at the top level of the response, unlike the
                            // profile and background responses, which wrap entries in an array.
                            int success = response.getInt("success");

                            if (success == 1) {

                                JSONObject jsonObject =  response.getJSONObject(Utilities.TAG_DATA);

                                String clientToken = jsonObject.getString("clienttoken");

                                SharedPreferences clientPrefs = getSharedPreferences(Utilities.TAG_CLIENT_TOKEN, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = clientPrefs.edit();
                                editor.putString(Utilities.TAG_CLIENT_TOKEN, clientToken);
                                // apply writes to disk in the background; reads in this process
                                // see the new value at once.
                                editor.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes on both success and parse failure.
                        pDialog1.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and no token is saved.
                VolleyLog.d("JSON", "Error: " + error.getMessage());
                pDialog1.dismiss();
            }
        }) {
        };
        // Each attempt may take up to 5 * 60 * 1000 = 300000 ms, five minutes. retry rethrows, so
        // a timeout or failure goes straight to the error listener with no second attempt.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5*60*1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5*60*1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        queue.add(request);
    }

    /**
     * Each call replaces pDialog, so every show must be paired with a dismiss before the next
     * show.
     */
    private void showLoadingDialog() {
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading..");
        pDialog.show();
    }

    private void dismissLoadingDialog() {
        // pDialog is null before the first showLoadingDialog, so this needs a prior show.
        pDialog.dismiss();
    }

    /**
     * Asks whether to add the flyer item, using the server message as the title with the
     * description hidden; yes adds it, no only closes.
     */
    private void showAddFromFlyerDialog(String message) {

        final Dialog openDialog = new Dialog(context);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.custom_dialog_yes_no);
        openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        openDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) openDialog.findViewById(R.id.dialog_title);
        TextView tvDescription = (TextView) openDialog.findViewById(R.id.dialog_message);
        Button btnOk = (Button) openDialog.findViewById(R.id.dialogButtonOk);
        Button btnNo = (Button) openDialog.findViewById(R.id.dialogButtonNo);

        tvDescription.setVisibility(View.GONE);

        tvTitle.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addToOrderFormApi();
                openDialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openDialog.dismiss();
            }
        });

        openDialog.show();

    }

    /**
     * Adds the flyer stock code to the order form for the saved store, then opens the order form.
     */
    private void addToOrderFormApi() {

        SharedPreferences preferences = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String storeid = preferences.getString("storeid","Not Available");

        String url = Utilities.URL_ADD_PRODUCT;

        Map<String, String> params = new HashMap<>();
        params.put("deviceid", Function.generateID());
        params.put("mobileno", mobileno);
        params.put("storeid", storeid);
        // add_array is a JSON array holding one object, and quote escapes the code, so AB"1
        // becomes [{"stockcode":"AB\"1"}].
        params.put("add_array", "[" +
                "{\"stockcode\":" + JSONObject.quote(stockCodeFromFlyer) + "}"
                + "]");

        RequestQueue queue = Volley.newRequestQueue(context);

        VolleyCustomRequest2 request = new VolleyCustomRequest2(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    int success = response.getInt("success");
                    String message = response.getString("message");

                    // Opens the form whatever success holds; only a response missing success or
                    // message skips it, since the reads above throw first.
                    goToOrderFormWithFlyer();

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("nav error2", String.valueOf(error.getMessage()));
            }
        });

        queue.add(request);

    }

    /**
     * Checks whether the flyer stock code is already on the order form for the saved store.
     * Success 0 offers to add it, and any other value opens the form directly.
     */
    private void callOrderFormCheckApi() {

        // Uses the shared pDialog, so the profile dialog must already be dismissed, as it is
        // before the profile routing calls this.
        showLoadingDialog();

        SharedPreferences preferences = context.getSharedPreferences("storeid", Context.MODE_PRIVATE);
        String storeid = preferences.getString("storeid","Not Available");

        String url = Utilities.URL_ORDER_FORM_CHECK;

        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobileno);
        params.put("deviceid", Function.generateID());
        params.put("storeid", storeid);
        // Each caller, whether the click callbacks or the profile routing, checks that the code is
        // non-null first.
        params.put("stockcode", stockCodeFromFlyer);

        RequestQueue queue = Volley.newRequestQueue(context);
        VolleyCustomRequest2 request = new VolleyCustomRequest2(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int success = response.getInt("success");
                    String message = response.getString("message");

                    if (success == 0) {
                        // The server message becomes the dialog title.
                        showAddFromFlyerDialog(message);
                    } else {

                        goToOrderFormWithFlyer();
                    }

                    // Dismissed after the next dialog or screen starts; the failure paths only
                    // dismiss.
                    dismissLoadingDialog();
                } catch (Exception e) {
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
            }
        });

        queue.add(request);

    }

    /**
     * Passes both flyer extras under the same keys getData reads, so the order form gets the same
     * code and flag.
     */
    private void goToOrderFormWithFlyer() {
        Intent intent = new Intent(context, OrderForm.class);
        intent.putExtra("STOCK_CODE_FROM_FLYER", stockCodeFromFlyer);
        intent.putExtra("IS_FLYER_FROM_BACKGROUND", isFlyerFromBackground);
        startActivity(intent);
    }
}
