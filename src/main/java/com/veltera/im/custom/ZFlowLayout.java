package com.veltera.im.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): the interests' flow layout.
 */
public class ZFlowLayout extends LinearLayout {
    public ZFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
