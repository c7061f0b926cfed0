package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.R;

/**
 * The pages of the settings screen, in order: a title and a layout each.
 */
public enum AboutUsModel {

    ABOUT(R.string.about_us, R.layout.about_us),
    CONTACT(R.string.contact_us, R.layout.contact_us);

    private final int mTitleResId;
    private final int mLayoutResId;

    AboutUsModel(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
