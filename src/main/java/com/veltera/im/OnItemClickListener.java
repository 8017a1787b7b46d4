package com.veltera.im;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防重复点击: onItemClick forwards to ItemClickListener unless an item was tapped less than a
 * second ago.
 */
public abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    public abstract void ItemClickListener(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            ItemClickListener(parent, view, position, id);
        }
    }
}
