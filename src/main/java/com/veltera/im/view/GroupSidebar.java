package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 建群选择联系人的字母索引 (minimal version for the friends screens; the groups issue owns this
 * class): the same A-Z bar as Sidebar.
 */
public class GroupSidebar extends Sidebar {

    public GroupSidebar(Context context) {
        super(context);
    }

    public GroupSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
