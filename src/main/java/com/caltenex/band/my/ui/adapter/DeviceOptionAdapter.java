/*
 * Turns an ordered label-to-icon map into grid tiles, each one a TextView with the label and the
 * drawable resource above it. The entries are copied into a list at construction so that positions
 * can index them, and updateOptionData later swaps in the caller's list directly. getView compares
 * each label with the firmware-update string to decide which tile gets the dot.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenex.band.my.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备页的功能宫格：每格一个图标和名称，顺序与给定的 LinkedHashMap 相同。
 * <p>
 * While a firmware update is available, the firmware-update tile carries a red dot.
 */
public class DeviceOptionAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Map.Entry<String, Integer>> mOptions;
    private boolean isFirmwareUpdate = false;

    public DeviceOptionAdapter(Context context, LinkedHashMap<String, Integer> options) {
        mContext = context;
        mOptions = new ArrayList<>(options.entrySet());
    }

    /**
     * Only stored; getView reads it, so the dot appears or disappears the next time the tiles are
     * drawn.
     */
    public void setFirmwareUpdate(boolean firmwareUpdate) {
        isFirmwareUpdate = firmwareUpdate;
    }

    /**
     * Replaces the tiles and redraws the grid.
     */
    public void updateOptionData(ArrayList<Map.Entry<String, Integer>> options) {
        mOptions = options;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Map.Entry<String, Integer> getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvOption;
        if (convertView == null) {
            tvOption = new TextView(mContext);
            tvOption.setGravity(Gravity.CENTER);
            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int padding = dp2px(12);
            tvOption.setPadding(padding, padding, padding, padding);
            tvOption.setCompoundDrawablePadding(dp2px(6));
        } else {
            tvOption = (TextView) convertView;
        }
        Map.Entry<String, Integer> option = mOptions.get(position);
        tvOption.setText(option.getKey());
        // Resetting all four drawables to the icon alone also clears a dot left on a recycled
        // tile.
        tvOption.setCompoundDrawablesWithIntrinsicBounds(0, option.getValue(), 0, 0);

        // The tile is found by its label text, so the label must equal the device_firmware_update
        // string exactly.
        boolean isFirmwareOption = TextUtils.equals(option.getKey(),
                mContext.getString(R.string.device_firmware_update));
        if (isFirmwareOption && isFirmwareUpdate) {
            // getCompoundDrawables() returns left, top, right and bottom; index 1 keeps the icon
            // set just above, while the dot goes on the right.
            tvOption.setCompoundDrawablesWithIntrinsicBounds(null,
                    tvOption.getCompoundDrawables()[1], createRedDot(), null);
        }
        return tvOption;
    }

    private GradientDrawable createRedDot() {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        int size = dp2px(8);
        dot.setSize(size, size);
        return dot;
    }

    private int dp2px(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 6 dp at density 1.75 is 10.5,
        // plus 0.5 gives 11.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
