package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Minimal version so the screens of issue 4 compile (issue 6 owns it and replaces this): the letter bar beside the friends list.
 */
public class Sidebar extends View {
    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
    }
}
