package com.veltera.im.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. It keeps the swipe-to-close switch that screens set; there is no
 * gesture, so an activity closes through back and finish() only.
 */
public abstract class BaseSwipeBackActivity extends AppCompatActivity {

    private boolean swipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }
}
