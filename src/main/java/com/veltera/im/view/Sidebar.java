package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 字母索引条 (minimal: only what ChoiceFriendActivity calls).
 */
public class Sidebar extends View {

    private ListView listView;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
