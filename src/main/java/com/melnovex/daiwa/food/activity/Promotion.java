/*
 * onCreate fills a pager with a copy of OrderSubmit.promotionUrl. The toolbar arrow and the back
 * key both go through onBackPressed, so either way out clears the URLs and returns to
 * MainActivity.
 */
package com.melnovex.daiwa.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.ViewPagerPromotion;

import java.util.ArrayList;

/**
 * Shows the promotion images that OrderSubmit collected, after an order is placed. Closing it
 * clears them and goes back home, since the order is done.
 */
public class Promotion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter gets its own copy, so clearing OrderSubmit.promotionUrl in onBackPressed
        // leaves the list the pager holds unchanged.
        viewPager.setAdapter(new ViewPagerPromotion(this, new ArrayList<>(OrderSubmit.promotionUrl), true));
    }

    @Override
    public void onBackPressed() {
        OrderSubmit.promotionUrl.clear();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task forward and
        // finishes the screens above it, instead of stacking a new home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
