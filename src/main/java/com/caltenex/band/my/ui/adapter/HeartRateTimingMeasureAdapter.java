/*
 * Fills a list of timed heart-rate readings through BaseQuickAdapter's convert callback. The row
 * position picks a two-hour slot of the day, and each integer in the data is the rate shown for
 * that slot.
 */
package com.caltenex.band.my.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caltenex.band.my.R;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.Date;
import java.util.List;

public class HeartRateTimingMeasureAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public HeartRateTimingMeasureAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_heart_rate_timing_measure, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer rate) {
        // The layout position is the slot index, so the data list must hold exactly one entry per
        // slot, in slot order.
        int position = helper.getLayoutPosition();
        //每隔两个小时测量一次，所以每一项偏移2小时
        Date dateOfOffsetHour = DateUtils2.getDateOfOffsetHour(DateUtils2.getTimesmorning(0),
                position * 2);
        // Row 0 uses a fixed label; any other row formats getTimesmorning(0) plus position × 2
        // hours with "a hh:mm", so for example position 3 is offset by 6 hours.
        String timing = position == 0 ? "上午 00:00"
                : DateUtils2.date2String(dateOfOffsetHour, "a hh:mm");
        helper.setText(R.id.tv_timing_measure_time, timing);

        // A rate of 0 is shown as "--"; a null entry would throw when it is unboxed for this
        // comparison.
        String rateValue = rate == 0 ? "--" : String.valueOf(rate);
        helper.setText(R.id.tv_timing_measure_value, rateValue);
    }
}
