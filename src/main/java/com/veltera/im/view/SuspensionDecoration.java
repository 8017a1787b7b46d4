package com.veltera.im.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.veltera.im.model.GroupClassify;

import java.util.List;

/**
 * 悬停分组标题 (minimal: only the constructor ChatGroupNewActivity calls; it keeps the list).
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<GroupClassify> datas;

    public SuspensionDecoration(Context context, List<GroupClassify> datas) {
        this.datas = datas;
    }
}
