package com.veltera.im;

import android.view.View;

/**
 * 防重复点击: onClick forwards to OnClickListener(View) unless the view was tapped less than a
 * second ago.
 */
public abstract class OnClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    public abstract void OnClickListener(View view);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            OnClickListener(v);
        }
    }
}
