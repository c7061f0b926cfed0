/*
 * Shows a payment result screen built entirely from the launching intent's extras: the amount
 * prefixed with AUD, a status, a toolbar title, and a line joining the date with the invoice
 * number. Both the close icon and the view-order button just finish the activity, returning to
 * whatever screen started it.
 */
package com.melnovex.daiwa.food.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnovex.daiwa.food.R;

public class PaymentSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_success);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        TextView successPrice = (TextView) findViewById(R.id.tv_successPrice);
        TextView payType = (TextView) findViewById(R.id.tv_payType);
        TextView details = (TextView)findViewById(R.id.tv_successDetails);
        Button btnViewOrder = (Button)findViewById(R.id.btn_viewOrder);
        ImageView imgCross = (ImageView)findViewById(R.id.iv_close);

        // The intent must carry extras, or data is null and the next line throws; a missing key
        // gives null, shown as the text null, e.g. AUD null.
        Bundle data = getIntent().getExtras();
        String amount = "AUD "+data.getString("amount");
        String status = data.getString("status");
        String toolbarTitle = data.getString("title");
        // The date and invno extras are joined with a comma and an Invoice No label.
        String detailsText = data.getString("date")+", Invoice No: "+data.getString("invno");

        title.setText(toolbarTitle);
        successPrice.setText(amount);
        payType.setText(status);
        details.setText(detailsText);

        imgCross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnViewOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
    }
}
