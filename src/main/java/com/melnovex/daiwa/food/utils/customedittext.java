/*
 * An edit text that intercepts the Back key before the input method sees it, refreshing
 * OrderForm's tab and returning its pager to the stored position.
 */
package com.melnovex.daiwa.food.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnovex.daiwa.food.activity.OrderForm;

public class customedittext extends AppCompatEditText {

    Context context;
    EditText quantity;

    public customedittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only Back is handled, with refreshTab running before the page switch. Returning true
        // consumes the event, so neither the input method nor the activity acts on it. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OrderForm.refreshTab();
            OrderForm.viewPager.setCurrentItem(OrderForm.position);
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

}
