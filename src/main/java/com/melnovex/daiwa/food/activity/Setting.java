/*
 * Sets up a toolbar whose back arrow finishes the screen and fills the pager from an
 * AboutUsAdapter built with this activity.
 */
package com.melnovex.daiwa.food.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melnovex.daiwa.food.R;
import com.melnovex.daiwa.food.adapter.AboutUsAdapter;

/**
 * The settings screen: AboutUsModel's pages in a pager.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpager);
        // AboutUsAdapter is built with this activity as its only argument; the pages it shows are
        // not decided here.
        viewPager.setAdapter(new AboutUsAdapter(this));
    }
}
