package com.veltera.im.utils;

import android.view.View;

/**
 * 点击监听: the subclass implements onClick(View) and asks isDoubleClick() to skip a repeated tap.
 */
public abstract class OnClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    /**
     * True when this is called again within a second of the last call that returned false.
     */
    public boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
