/*
 * Pages a ViewPager through the AboutUsModel enum, one page per constant in declaration order.
 * Each page inflates its constant's layout into the container, and its title comes from that
 * constant's string resource.
 */
package com.melnovex.daiwa.food.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.melnovex.daiwa.food.model.AboutUsModel;

public class AboutUsAdapter extends PagerAdapter {
    private Context mContext;

    public AboutUsAdapter(Context context){
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        AboutUsModel model = AboutUsModel.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(model.getLayoutResId(), container, false);
        // The pager needs instantiateItem to add the view itself. The view is also returned as the
        // page key, which isViewFromObject matches by identity and destroyItem removes.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return AboutUsModel.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AboutUsModel customPagerEnum = AboutUsModel.values()[position];
        return mContext.getString(customPagerEnum.getTitleResId());
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
