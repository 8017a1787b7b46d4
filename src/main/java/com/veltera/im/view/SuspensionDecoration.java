package com.veltera.im.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.veltera.im.model.GroupClassify;

import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 6 owns it and replaces this): the group list's section headers.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    public SuspensionDecoration(Context context, List<GroupClassify> datas) {
    }
}
