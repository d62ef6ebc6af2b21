/*
 * Feeds a grid of titled entries read once from a string array resource; each tile is a centred
 * TextView, reused when the grid passes one back. Position is the only key, so getItemTitle,
 * getItem and getItemId all refer to the same array index.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenex.band.my.R;

/**
 * 发现页的入口宫格：每格一个标题，取自 R.array.discover_item_titles，位置与
 * DiscoverItemUtils 的位置一一对应。
 */
public class DiscoverItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mTitles;

    public DiscoverItemAdapter(Context context) {
        mContext = context;
        mTitles = context.getResources().getStringArray(R.array.discover_item_titles);
    }

    /**
     * Returns the same value as getItem; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItemTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public String getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvTitle;
        if (convertView == null) {
            tvTitle = new TextView(mContext);
            tvTitle.setGravity(Gravity.CENTER);
            // Converts 16 dp to pixels for the current screen: at density 2.0 this is 32.0,
            // truncated to 32.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    mContext.getResources().getDisplayMetrics());
            tvTitle.setPadding(padding, padding, padding, padding);
        } else {
            tvTitle = (TextView) convertView;
        }
        tvTitle.setText(mTitles[position]);
        return tvTitle;
    }
}
