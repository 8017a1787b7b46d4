package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Minimal version so the screens of issue 4 compile (issue 5 owns it and replaces this): the title bar.
 */
public class TitleBarView extends LinearLayout {
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterCustomView(View view) {
    }
}
