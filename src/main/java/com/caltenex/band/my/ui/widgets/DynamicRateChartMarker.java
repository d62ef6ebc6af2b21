package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltenex.band.my.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 动态心率图的标记：显示被点中的柱子的心率和时间。
 * <p>
 * The band records one reading a minute, so reading i was taken i minutes after the start date.
 * The given layout must hold the TextViews tv_marker_rate and tv_marker_time.
 */
public class DynamicRateChartMarker extends RelativeLayout {

    private final TextView tvMarkerRate;
    private final TextView tvMarkerTime;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private Date mStartDate;

    public DynamicRateChartMarker(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        tvMarkerRate = findViewById(R.id.tv_marker_rate);
        tvMarkerTime = findViewById(R.id.tv_marker_time);
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    /**
     * Shows reading {@code index} of the chart, whose value is {@code rate}. Without a start date
     * the time is left empty.
     */
    void refreshContent(int index, float rate) {
        tvMarkerRate.setText(String.valueOf((int) rate));
        if (mStartDate != null) {
            Date date = new Date(mStartDate.getTime() + index * 60 * 1000L);
            tvMarkerTime.setText(mTimeFormat.format(date));
        } else {
            tvMarkerTime.setText("");
        }
    }
}
