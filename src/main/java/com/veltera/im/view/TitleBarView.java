/*
 * Lets callers swap the title bar's centre view: each call removes the previously set view,
 * remembers the new one and adds it centred at its own wrap-content size.
 */
package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 标题栏 whose centre view can be replaced (TitleViewDropHelper puts its drop-down title there).
 */
public class TitleBarView extends FrameLayout {

    private View centerView;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterCustomView(View view) {
        // Only the view set here is removed, so other children of the bar stay and repeated calls
        // never stack centre views.
        if (centerView != null) {
            removeView(centerView);
        }
        centerView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
