/*
 * Builds a 30-day sleep history screen from every stored sleep record. On lazy init the records go
 * into four parallel lists indexed by days before the current date, with missing days padded as
 * zero bars and null records. The lists are then reversed so today is the last bar. The chart
 * shows nine bars at a time, scrolls to today and highlights it, and selecting a bar fills the
 * deep, light and total labels and the time distribution view from the record at that index. The
 * chart's top is the larger of the longest night and an age-based goal, plus a tenth.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.AnlBarChart;
import com.caltenex.band.my.ui.widgets.sleepview.SleepTimeDistributionView;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.SleepTimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SleepHistoryDataFragment extends CrpBaseFragment {
    @BindView(R.id.sleep_chart)
    AnlBarChart sleepChart;
    @BindView(R.id.tv_deep_sleep_time_hour)
    TextView tvDeepSleepTimeHour;
    @BindView(R.id.tv_deep_sleep_time_minute)
    TextView tvDeepSleepTimeMinute;
    @BindView(R.id.tv_light_sleep_time_hour)
    TextView tvLightSleepTimeHour;
    @BindView(R.id.tv_light_sleep_time_minute)
    TextView tvLightSleepTimeMinute;
    @BindView(R.id.sleep_time_distribution)
    SleepTimeDistributionView sleepTimeDistribution;
    @BindView(R.id.tv_sleep_total_time_hour)
    TextView tvSleepTotalTimeHour;
    @BindView(R.id.tv_sleep_total_time_minute)
    TextView tvSleepTotalTimeMinute;
    @BindView(R.id.tv_sleep_end_timme)
    TextView tvSleepEndTimme;
    @BindView(R.id.tv_sleep_start_time)
    TextView tvSleepStartTime;
    Unbinder unbinder;
    /**
     * Fixed when the fragment is created, and every days-ago offset and date label is measured
     * from this instant.
     */
    private Date currentDate = new Date();

    /**
     * The four lists are parallel, so entry i of each describes the same day. Until initSleepChart
     * reverses them all together, entry i is i days before currentDate; afterwards index 0 is the
     * oldest day and the last index is today.
     */
    private List<Float> deepSleepDatas = new ArrayList<>();
    private List<Float> shallowSleepDatas = new ArrayList<>();
    private List<SleepRecord> sleeps = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    /**
     * Largest deep-plus-light value seen, in the units returned by DateUtils2.minute2Hour;
     * together with the goal it sizes the chart's vertical range.
     */
    private float maxSleep = 0;
    /**
     * Index of the bar whose figures are on screen, -1 until one is shown; it lets repeated
     * selections of the same bar be ignored.
     */
    private int currentSelectIndex = -1;
    public static SleepHistoryDataFragment newInstance() {
        Bundle args = new Bundle();
        SleepHistoryDataFragment fragment = new SleepHistoryDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_history_data, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, so the bound views must not be
        // touched after this.
        unbinder.unbind();
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setTitle();
        // Must run before initSleepChart, which pads, reverses and reads the lists filled here.
        getCurrentSleepRecordList();
        initSleepChart();
    }

    private void setTitle() {
        ((UserHistoryDataActivity)getActivity()).setTitle(getString(R.string.device_sleep_data));
    }

    /**
     * 获取最近30天的睡眠数据，单位：分钟
     */
    private void getCurrentSleepRecordList() {
        SleepRecordDaoImpl sleepRecordDao = new SleepRecordDaoImpl();
        List<SleepRecord> sleepRecords = sleepRecordDao.getAllSleepRecord();
        // With no records the labels show placeholders now, and initSleepChart still pads 30 empty
        // days afterwards.
        if (sleepRecords == null || sleepRecords.size() == 0) {
            setNullSleepData();
            return;
        }
        // Each record lands at index equal to its days-ago count only when records arrive newest
        // first with at most one per day, because padding runs up to beforeDays before every
        // append. For example, records 0, 1 and 4 days old land at indexes 0, 1 and 4, with empty
        // days at 2 and 3.
        for (int i = 0; i < sleepRecords.size(); i++) {
            SleepRecord sleepRecord = sleepRecords.get(i);
            Date date = sleepRecord.getDate();
            int beforeDays = 0;
            try {
                // If the date cannot be parsed, beforeDays stays 0 and the record is treated as
                // today's.
                beforeDays = DateUtils2.daysBetween(date, currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Records dated after currentDate are skipped.
            if (beforeDays < 0) {
                continue;
            }
            // The first record 30 or more days old fills the window with empty days up to 30
            // entries and ends the loop, so later records are not read.
            if (beforeDays >= 30) {
                addNullSleepData(30);
                break;
            }
            addNullSleepData(beforeDays);
            float total = 0;
            try {
                // Deep plus light minutes are converted the same way as the chart values. A
                // NumberFormatException leaves total at 0, so that record cannot raise maxSleep.
                total = DateUtils2.minute2Hour(
                        sleepRecord.getDeep() + sleepRecord.getShallow());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (maxSleep < total) {
                maxSleep = total;
            }
            addSleepData(sleepRecord);
        }
    }

    private void initSleepChart(){
        sleepChart.initChart();
        int restingColor = getContext().getResources().getColor(R.color.grey);
        int deepSleepColor = getContext().getResources().getColor(R.color.sleep_chart_deep_bar_color);
        int shallowSleepColor = getContext().getResources().getColor(R.color.sleep_chart_shallow_bar_color);
        int goalColor = getContext().getResources().getColor(R.color.purple);
        int[] barChartColors = new int[]{deepSleepColor, shallowSleepColor};
        int goalSleepTime = getGoalSleepTime();
        // Pads to 30 entries so the chart spans at least a month even when records stop early or
        // none exist.
        if (shallowSleepDatas.size() < 30) {
            addNullSleepData(30);
        }
        // This local shadows the field. For example, a longest night of 9 and a goal of 8 gives 9
        // and a top of 9.9, leaving a tenth of headroom above the tallest bar or the goal line.
        float maxSleep = this.maxSleep > goalSleepTime ? this.maxSleep : goalSleepTime;
        sleepChart.setMaxValue(maxSleep + maxSleep / 10);
        // All four lists are reversed together so their indexes stay aligned, and the chart then
        // reads from the oldest day on the left to today on the right.
        Collections.reverse(dates);
        Collections.reverse(deepSleepDatas);
        Collections.reverse(shallowSleepDatas);
        Collections.reverse(sleeps);
        sleepChart.setData(dates, barChartColors, goalColor, deepSleepDatas, shallowSleepDatas);
        sleepChart.setLimitLine(goalSleepTime, restingColor);
        // Shows nine bars, scrolls to the right end, then highlights and describes the last bar,
        // which is today after the reversal.
        sleepChart.setVisibleXRangeMaximum(9);
        sleepChart.moveViewToX(shallowSleepDatas.size());
        int pos = shallowSleepDatas.size() - 1;
        sleepChart.highlightValue(pos, 0);
        setSleepStatisticsData(pos);
        sleepChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex,
                                        Highlight h) {
                // Skips the refresh when the bar already shown is selected again.
                if (e.getXIndex() != currentSelectIndex) {
                    setSleepStatisticsData(e.getXIndex());
                }
            }


            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void addNullSleepData(int newDays) {
        // Appends empty days until the list holds newDays entries; a target at or below the
        // current size adds nothing.
        int days = newDays - shallowSleepDatas.size();
        if (days > 0) {
            for (int i = 0; i < days; i++) {
                addSleepData(null);
            }
        }
    }

    private void addSleepData(SleepRecord sleepRecord) {
        int deepTime = 0;
        int shallowTime = 0;
        if (sleepRecord != null) {
            deepTime = sleepRecord.getDeep();
            shallowTime = sleepRecord.getShallow();
        }
        deepSleepDatas.add(DateUtils2.minute2Hour(deepTime));
        shallowSleepDatas.add(DateUtils2.minute2Hour(shallowTime));
        // The label is currentDate moved back by this entry's own index, so entry 0 is today and
        // entry 5 is five days earlier.
        dates.add(DateUtils2.formatDateOfOffsetDay(
                currentDate, -(shallowSleepDatas.size() - 1)));
        // A null record marks a padded day, and setSleepStatisticsData shows placeholders for it.
        sleeps.add(sleepRecord);

    }

    private int getGoalSleepTime() {
        int userBirthYear = AppSettings.getUserBirthYear();
        String currentDateOfYear = DateUtils2.getCurrentDate("yyyy");
        // Age is the difference of calendar years only, so a birth year 30 years back gives 30
        // whatever the birthday.
        int age = Integer.valueOf(currentDateOfYear) - userBirthYear;
        return FitnessUtils.getGoalSleepTimeOfAge(age);
    }

    private void setSleepStatisticsData(int position) {
        if (position < 0) {
            setNullSleepData();
        }
        // Stored before reading the record so the chart listener can skip reselection of this bar.
        currentSelectIndex = position;
        // After initSleepChart the index matches the chart's x index, with the oldest day at 0.
        SleepRecord sleepRecord = sleeps.get(position);
        if (sleepRecord == null) {
            setNullSleepData();
            setSleepTimeDistribution(null);
        } else {
            int deepSleepTime = sleepRecord.getDeep();
            int shallowSleepTime = sleepRecord.getShallow();
            int totalSleepTime = deepSleepTime + shallowSleepTime;

            setSleepTimeDistribution(sleepRecord.getDetail());

            if (deepSleepTime <= 0) {
                tvDeepSleepTimeHour.setText("-.-");
                tvDeepSleepTimeMinute.setText("-.-");
            } else {
                // Minutes are split into whole hours and leftover minutes, so 125 minutes shows 2
                // and 5; zero or negative values show placeholders.
                tvDeepSleepTimeHour.setText(String.valueOf(deepSleepTime / 60));
                tvDeepSleepTimeMinute.setText(String.valueOf(deepSleepTime % 60));
            }
            if (shallowSleepTime <= 0) {
                tvLightSleepTimeHour.setText("-.-");
                tvLightSleepTimeMinute.setText("-.-");
            } else {
                tvLightSleepTimeHour.setText(String.valueOf(shallowSleepTime / 60));
                tvLightSleepTimeMinute.setText(String.valueOf(shallowSleepTime % 60));
            }
            if (totalSleepTime <= 0) {
                tvSleepTotalTimeHour.setText("-.-");
                tvSleepTotalTimeMinute.setText("-.-");
            } else {
                tvSleepTotalTimeHour.setText(String.valueOf(totalSleepTime / 60));
                tvSleepTotalTimeMinute.setText(String.valueOf(totalSleepTime % 60));
            }
        }
    }
    private void setNullSleepData() {
        tvDeepSleepTimeHour.setText("-.-");
        tvDeepSleepTimeMinute.setText("-.-");

        tvLightSleepTimeHour.setText("-.-");
        tvLightSleepTimeMinute.setText("-.-");

        tvSleepTotalTimeHour.setText("-.-");
        tvSleepTotalTimeMinute.setText("-.-");
    }

    /**
     * 睡眠时间分布
     * @param sleepTimeDistributionData json格式
     */
    private void setSleepTimeDistribution(String sleepTimeDistributionData) {
        LogUtils.d("sleep data: " + sleepTimeDistributionData);
        // The JSON is drawn only when it parses, has at least one segment and the first segment's
        // total is positive.
        if (!TextUtils.isEmpty(sleepTimeDistributionData)) {
            SleepTimeDistributionInfo sleepTimeDistributionInfo
                    = JsonUtils.json2Bean(sleepTimeDistributionData, SleepTimeDistributionInfo.class);
            List<DeviceSleepDataInfo.DataBean.DetailBean> detail =
                    sleepTimeDistributionInfo == null ? null : sleepTimeDistributionInfo.getDetail();
            if (detail != null && detail.size() > 0 && detail.get(0).getTotal() > 0) {
                sleepTimeDistribution.setVisibility(View.VISIBLE);
                sleepTimeDistribution.setSleepTimeDistribution(sleepTimeDistributionInfo);
                // The start label comes from the first segment, and the end label is worked out by
                // SleepTimeUtils from the whole segment list.
                tvSleepStartTime.setText(detail.get(0).getStart());
                tvSleepEndTimme.setText(SleepTimeUtils.getSleepEndTime(detail));
                return;
            }
        }
        // Empty, unparsable or zero-total data falls back to a fixed 20:00 and the localized now
        // text, and the distribution view is given null.
        tvSleepStartTime.setText("20:00");
        tvSleepEndTimme.setText(getString(R.string.now));
        sleepTimeDistribution.setSleepTimeDistribution(null);
    }
}
