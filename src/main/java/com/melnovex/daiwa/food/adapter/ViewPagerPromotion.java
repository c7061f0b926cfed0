/*
 * Supplies a ViewPager with one page for each image URL in the list. For each position,
 * instantiateItem inflates the slider layout, loads that URL into the page's centre ImageView with
 * Glide, adds the view to the pager and returns the view as the page's key. destroyItem removes
 * that same view. isViewFromObject pairs pages by identity, which works because the key and the
 * view are one object. Page count follows the list size at each call.
 */
package com.melnovex.daiwa.food.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnovex.daiwa.food.R;

import java.util.List;

public class ViewPagerPromotion extends PagerAdapter {
    /**
     * Used both to reach the layout inflater and as the Glide request context.
     */
    private final Context context;
    private final List<String> imgUrl;
    private boolean showFullImg;

    public ViewPagerPromotion(Context context, List<String> imgUrl, boolean showFullImg) {
        this.context = context;
        this.imgUrl = imgUrl;
        this.showFullImg = showFullImg;
    }

    @Override
    public int getCount() {
        return imgUrl.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the view is attached to the pager explicitly a few lines
        // below.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_image_slider, null);

        // Each page view carries its position as a tag.
        view.setTag(position);

        ImageView sliderImgCenter = view.findViewById(R.id.slider_image_center);

        Glide.with(context).load(imgUrl.get(position)).into(sliderImgCenter);

        ViewPager vp = (ViewPager) container;
        // Inserted at child index 0. The pager places pages by their own position, not by child
        // order.
        vp.addView(view,0);

        // The returned view doubles as the page key that destroyItem and isViewFromObject receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison, because the key handed out by instantiateItem is the page view
        // itself.
        return view == object;
    }
}
