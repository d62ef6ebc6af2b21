package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 用于 ScrollView 中的 RecyclerView：列表按全部条目的高度展开（LinearLayoutManager 自动测量），自身不再滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // The enclosing scroll view does the scrolling.
        return false;
    }
}
