/*
 * A ScrollView that adds no behaviour of its own; each constructor passes straight to ScrollView,
 * so it scrolls exactly as a ScrollView does.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 发现页的滚动容器；其中的网格与列表都不自行滚动，整页在这里滚动。
 */
public class CrpScrollView extends ScrollView {

    public CrpScrollView(Context context) {
        super(context);
    }

    public CrpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrpScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
