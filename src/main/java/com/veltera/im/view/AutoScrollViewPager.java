/*
 * Scrolling runs on a main-thread Handler. startAutoScroll posts the runnable, which advances a
 * page and reposts itself every interval until the view is detached.
 */
package com.veltera.im.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every interval ms; after the last page it goes back to
 * the first, with the page animation when borderAnimation is on.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean borderAnimation = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With zero or one page nothing moves, but the runnable still reposts itself.
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // With 4 pages, from item 3 next is 4, so the pager wraps to item 0.
                if (next >= count) {
                    setCurrentItem(0, borderAnimation);
                } else {
                    setCurrentItem(next, true);
                }
            }
            // interval is read on each run, so setInterval takes effect from the next tick.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll(int delayTimeInMills) {
        // Removing first keeps a single pending run, so repeated starts do not stack extra ticks.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, delayTimeInMills);
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop. Nothing restarts it on reattach, so startAutoScroll must be called
        // again.
        handler.removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
