/*
 * Declares three tutorial pages, each holding a title string and a layout resource read through
 * the two getters.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.R;

/**
 * The tutorial's pages, in order: a title and a layout each.
 */
public enum SplashTutorialModel {

    /**
     * Declaration order sets values() and ordinal order, which is the page order.
     */
    ORDER(R.string.tutorial_order, R.layout.tutorial_order),
    DELIVERY(R.string.tutorial_delivery, R.layout.tutorial_delivery),
    INVOICE(R.string.tutorial_invoice, R.layout.tutorial_invoice);

    private final int mTitleResId;
    private final int mLayoutResId;

    SplashTutorialModel(int titleResId, int layoutResId) {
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
