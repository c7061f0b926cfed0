/*
 * Collects a delivery method, a time slot and a date for an order, then passes them to OrderSubmit
 * with the fee and grand total from the incoming intent. The spinner and date listeners cache each
 * choice in fields. The Next button reads those fields, rejects a missing date or slot, and
 * adjusts the totals when the method is not delivery. The static activity field, set in onCreate,
 * is what the static alertDialog1Btn builds its dialog on.
 */
package com.melnovex.daiwa.food.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.model.DeliveryObject;
import com.melnovex.daiwa.food.utils.Utilities;

import java.text.DecimalFormat;

public class OrderOption extends AppCompatActivity {

    Context context;
    /**
     * Static so that alertDialog1Btn can reach it. It holds whichever OrderOption instance ran
     * onCreate last.
     */
    static Activity activity;
    private Spinner spndelivery, spnslot;
    Button button_next;
    String deliverymethod, slot;
    private DatePicker datePicker;
    int selectedMonth, selectedYear;
    /**
     * -1 means no date chosen. Only onDateChanged replaces it, so a user who leaves the picker on
     * its starting date is treated as not having chosen one.
     */
    int selectedDay = -1;
    DeliveryObject deliveryObject = null;
    int slotIndex;
    String deliveryFee;
    String grandTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_options);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderOption.this.finish();
            }
        });
        // The bundle must contain the delivery object, delivery fee and grand total, since
        // getIntentExtra reads the bundle without a null check.
        getIntentExtra(getIntent().getExtras());

        activity = OrderOption.this;
        context = OrderOption.this;
        // delivery spinner
        spndelivery = (Spinner) findViewById(R.id.spinner_delivery);
        spnslot = (Spinner) findViewById(R.id.spinner_slot);
        spndelivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deliverymethod = spndelivery.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnslot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                slot = spnslot.getSelectedItem().toString();
                slotIndex = spnslot.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        button_next = (Button) findViewById(R.id.button_next);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // Subtracting one second from the current time makes today the earliest selectable day, so
        // past dates cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        int adayOfMonth = datePicker.getDayOfMonth();
        int aselectedMonth = datePicker.getMonth() + 1;
        int aselectedYear = datePicker.getYear();
        // Starts the picker on its current date and stores later changes with a 1-based month. For
        // example, a change to the 7th of March sets selectedMonth to 3 and selectedDay to 7.
        datePicker.init(aselectedYear, aselectedMonth - 1, adayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                selectedDay = datePicker.getDayOfMonth();
                selectedMonth = datePicker.getMonth() + 1;
                selectedYear = datePicker.getYear();
            }
        });

        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                // Not zero-padded, so month 3 and day 7 give "<year>-3-7". The string is sent as
                // dtstart.
                String dtstart = selectedYear + "-" + selectedMonth + "-" + selectedDay;

                if (selectedDay != -1) {
                    // Spinner position 0 counts as no slot chosen.
                    if (slotIndex == 0) {
                        Toast.makeText(getApplicationContext(), "Please Select Preferred Delivery Slot", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(context, OrderSubmit.class);

                    // Pickup orders carry no delivery fee
                    if (!deliverymethod.equalsIgnoreCase("delivery")) {
                        DecimalFormat df = new DecimalFormat("0.00");

                        double fee = Double.parseDouble(deliveryFee);
                        double total = Double.parseDouble(grandTotal);

                        intent.putExtra(Utilities.TAG_DELIVERY_FEE, "0.00");
                        intent.putExtra(Utilities.TAG_GRAND_TOTAL, "$" + df.format(total - fee));
                    } else {
                        // The delivery path passes the fee unchanged and puts "$" before the
                        // incoming grand total.
                        intent.putExtra(Utilities.TAG_DELIVERY_FEE, deliveryFee);
                        intent.putExtra(Utilities.TAG_GRAND_TOTAL, "$" + grandTotal);
                    }

                    // Edited orders carry their order ID, order number and previous stock codes on
                    // to OrderSubmit.
                    if (getIntent().getBooleanExtra(Utilities.TAG_IS_EDITED_ORDER, false)) {
                        intent.putExtra(Utilities.TAG_IS_EDITED_ORDER, true);
                        intent.putExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER, getIntent().getStringExtra(Utilities.TAG_ORDER_ID_FOR_EDITED_ORDER));
                        intent.putExtra(Utilities.TAG_ORDER_NO, getIntent().getStringExtra(Utilities.TAG_ORDER_NO));
                        intent.putStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES, getIntent().getStringArrayListExtra(Utilities.TAG_ORDER_HISTORY_STOCK_CODES));
                    }
                    intent.putExtra(Utilities.TAG_DELIVERY_OBJECT, deliveryObject);
                    intent.putExtra("slot", slot.toString());
                    intent.putExtra("deliverymethod", deliverymethod);
                    intent.putExtra("dtstart", dtstart);
                    startActivity(intent);

                } else {
                    alertDialog1Btn("Alert", "Please Select Preferred Delivery Date", false, "OK");
                }
            }
        });
    }

    private void getIntentExtra(Bundle bundle) {
        deliveryObject = bundle.getParcelable(Utilities.TAG_DELIVERY_OBJECT);
        deliveryFee = bundle.getString(Utilities.TAG_DELIVERY_FEE);
        grandTotal = bundle.getString(Utilities.TAG_GRAND_TOTAL);
    }

    /**
     * Shows a non-cancelable single-button dialog on the static activity. When isFinish is true,
     * the button also finishes that activity.
     */
    public static void alertDialog1Btn(String title, String message, final boolean isFinish, String btnLabel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(btnLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
