package com.veltera.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.veltera.im.model.GroupClassify;

import java.util.List;

/**
 * 悬停分组标题: 列表每一项是一个分组, 滚动时当前分组的标题停在顶部。
 * 持有调用者的 list, 之后追加的分组同样生效。
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<GroupClassify> classifies;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int titleHeight;

    public SuspensionDecoration(Context context, List<GroupClassify> classifies) {
        this.classifies = classifies;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || parent.getChildCount() == 0) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        View first = parent.getChildAt(0);
        // 第一项的标题还在屏幕内时不需要悬停
        if (position < 0 || position >= classifies.size() || first.getTop() >= 0) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        c.drawRect(parent.getPaddingLeft(), 0, parent.getWidth() - parent.getPaddingRight(), titleHeight, paint);
        paint.setColor(Color.DKGRAY);
        c.drawText("" + classifies.get(position).title, parent.getPaddingLeft() + titleHeight / 2f,
                titleHeight / 2f + paint.getTextSize() / 2f, paint);
    }
}
