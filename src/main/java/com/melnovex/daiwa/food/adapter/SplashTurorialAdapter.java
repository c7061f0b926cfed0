/*
 * Supplies one tutorial page for each SplashTutorialModel constant, in declaration order. Each
 * page inflates that constant's layout into the pager and is its own key, so isViewFromObject is a
 * reference check and destroyItem removes that same view.
 */
package com.melnovex.daiwa.food.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melnovex.daiwa.food.model.SplashTutorialModel;

public class SplashTurorialAdapter extends PagerAdapter {
    private Context mContext;

    public SplashTurorialAdapter(Context mContext)
    {
        this.mContext=mContext;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // position must be below values().length, which getCount returns.
        SplashTutorialModel modelObject = SplashTutorialModel.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), container, false);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return SplashTutorialModel.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SplashTutorialModel modelObject = SplashTutorialModel.values()[position];
        // Titles come from each constant's string resource through the stored context.
        return mContext.getString(modelObject.getTitleResId());
    }
}
