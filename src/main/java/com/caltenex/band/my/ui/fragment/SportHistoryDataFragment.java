/*
 * Builds a 30-day step history screen from every stored sport record. The records go into parallel
 * lists indexed by days before the current date, empty days are padded, and the lists are reversed
 * so today is the last bar. Selecting a bar fills steps, time, calories, distance and the change
 * against the previous day from the record at that index. Between onCreateView and onDestroyView
 * the fragment listens on the default EventBus, and a ShareEvent opens the share screen for the
 * selected day's record.
 */
package com.caltenex.band.my.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.event.ShareEvent;
import com.caltenex.band.my.model.bean.SportShareDataInfo;
import com.caltenex.band.my.ui.activity.ShareActivity;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.AnlBarChart;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.DistanceUtils;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportHistoryDataFragment extends CrpBaseFragment {
    @BindView(R.id.sport_chart)
    AnlBarChart sportChart;
    @BindView(R.id.tv_sport_today_calorie)
    TextView tvSportTodayCalorie;
    @BindView(R.id.tv_sport_today_distance)
    TextView tvSportTodayDistance;
    @BindView(R.id.tv_sport_today_distance_unit)
    TextView tvSportTodayDistanceUnit;
    @BindView(R.id.tv_sport_today_time)
    TextView tvSportTodayTime;
    @BindView(R.id.tv_sport_today_steps)
    TextView tvSportTodaySteps;
    @BindView(R.id.tv_sport_add_precent)
    TextView tvSportAddPrecent;
    Unbinder unbinder;

    /**
     * steps, dates and sports are parallel, so entry i describes one day. Until initSportChart
     * reverses all three, entry i is i days before currentDate; afterwards index 0 is the oldest
     * day and the last index is today.
     */
    private List<Float> steps = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private List<SportRecord> sports = new ArrayList<>();
    private Date currentDate = new Date();
    /**
     * Highest daily step count seen; together with the goal it sizes the chart's vertical range.
     */
    private int maxStep = 0;
    /**
     * Index of the bar whose figures are shown, -1 until one is described, which also makes a
     * share request do nothing.
     */
    private int currentSelectIndex = -1;

    public static SportHistoryDataFragment newInstance() {
        Bundle args = new Bundle();
        SportHistoryDataFragment fragment = new SportHistoryDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_history_data, container, false);
        unbinder = ButterKnife.bind(this, view);
        //初始化EventBus
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so events stop arriving once the view is gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setTitle();
        // Must run before initSportChart, which pads, reverses and reads these lists.
        getCurrentSportList();
        initSportChart();
    }

    private void setTitle() {
        ((UserHistoryDataActivity)getActivity()).setTitle(getString(R.string.device_sport_data));
    }

    //监听EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startShareActivity(ShareEvent event){
        // Only a selection inside the list opens the share screen.
        if (currentSelectIndex < 0 || currentSelectIndex >= sports.size()) {
            return;
        }
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("sport_data", new SportShareDataInfo(sports.get(currentSelectIndex)));
        startActivity(intent);
    }

    /**
     * 获取最近30天的运动数据
     */
    private void getCurrentSportList() {
        SportRecordDaoImpl sportRecordDao = new SportRecordDaoImpl();
        List<SportRecord> sportRecords = sportRecordDao.getAllSpoertRecord();
        if (sportRecords == null || sportRecords.size() == 0) {
            // With no records currentSelectIndex is still -1, so this only shows placeholders, and
            // initSportChart then pads 30 empty days.
            setSportStatisticsData(currentSelectIndex);
            return;
        }
        // Each record lands at index equal to its days-ago count only when records arrive newest
        // first with at most one per day, because padding runs up to beforeDays before every
        // append.
        for (int i = 0; i < sportRecords.size(); i++) {
            SportRecord sportRecord = sportRecords.get(i);
            Date date = sportRecord.getDate();
            int beforeDays = 0;
            try {
                // An unparsable date is logged and leaves beforeDays at 0, which places the record
                // at today.
                beforeDays = DateUtils2.daysBetween(date, currentDate);
            } catch (ParseException e) {
                LogUtils.e("----" + e.toString());
            }
            if (beforeDays < 0) {
                continue;
            }
            // The first record 30 or more days old fills the window to 30 entries and ends the
            // loop.
            if (beforeDays >= 30) {
                addNullSportData(30);
                break;
            }
            addNullSportData(beforeDays);
            int step = sportRecord.getSteps();
            addSportData(sportRecord);

            if (step > maxStep) {
                maxStep = step;
            }
        }
    }

    private void initSportChart(){
        sportChart.initChart();
        int goalColor = getContext().getResources().getColor(R.color.yellow);
        int restingColor = getContext().getResources().getColor(R.color.grey);
        int[] barChartColors = new int[]{getContext().getResources().getColor(R.color.light_yellow)};
        int goalStep = AppSettings.getUserGoalSteps();
        // Pads to 30 entries so the chart spans at least a month even with few or no records.
        if (steps.size() < 30) {
            addNullSportData(30);
        }
        // For example, a best day of 12000 steps and a goal of 10000 gives 12000 and a top of
        // 13200, so the goal line fits beneath it.
        float maxValue = maxStep > goalStep ? maxStep : goalStep;
        sportChart.setMaxValue(maxValue + maxValue / 10);
        // The three lists are reversed together so their indexes stay aligned with the chart's x
        // positions, oldest first.
        Collections.reverse(dates);
        Collections.reverse(steps);
        Collections.reverse(sports);
        sportChart.setData(dates, barChartColors, goalColor, steps);
        sportChart.setLimitLine(goalStep, restingColor);
        sportChart.setVisibleXRangeMaximum(9);
        // Nine bars are visible, the view scrolls to the end, and today (the last entry) is
        // highlighted and described.
        sportChart.moveViewToX(steps.size());
        int pos = steps.size() - 1;
        sportChart.highlightValue(pos, 0);
        setSportStatisticsData(pos);
        sportChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener(){

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Reselecting the bar already shown does not rebuild the labels.
                if (e.getXIndex() != currentSelectIndex) {
                    setSportStatisticsData(e.getXIndex());
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }


    private void addNullSportData(int newDays) {
        // Appends empty days until steps holds newDays entries; a target at or below the size adds
        // nothing.
        int days = newDays - steps.size();
        if (days > 0) {
            for (int i = 0; i < days; i++) {
                addSportData(null);
            }
        }
    }
    private void addSportData(SportRecord sportRecord) {
        float stepData = 0;
        if(sportRecord!=null) {
            stepData = sportRecord.getSteps();
        }
        steps.add(stepData);
        sports.add(sportRecord);
        // The label is currentDate moved back by this entry's index, so entry 0 is today.
        dates.add(DateUtils2.formatDateOfOffsetDay(
                currentDate, -(steps.size() - 1)));
    }

    private void setSportStatisticsData(int position) {
        if (position < 0) {
            setNullSportData();
            return;
        }
        // Set before the null check, so an empty day still becomes the current selection.
        currentSelectIndex = position;
        DecimalFormat perDecimalFormat = new DecimalFormat("0.0");
        SportRecord todaySportRecord = sports.get(position);
        if (todaySportRecord == null) {
            setNullSportData();
            return;
        }
        // After the reversal, position - 1 is the day before. The percentage shows -.- for the
        // first bar, for an empty previous day and for zero previous steps.
        int previousDaySteps = 0;
        if (position == 0) {
            tvSportAddPrecent.setText("-.-");
        } else {
            SportRecord beforeSportRecord = sports.get(position - 1);
            if (beforeSportRecord == null) {
                tvSportAddPrecent.setText("-.-");
            } else {
                previousDaySteps = beforeSportRecord.getSteps();
            }
        }
        int step = todaySportRecord.getSteps();
        float calory = todaySportRecord.getCalory();
        float distance = todaySportRecord.getDistance();
        // Activity time is derived from the step count by FitnessUtils rather than read from the
        // record, and is shown with one decimal.
        float time = FitnessUtils.getTimeOfStep(step);
        tvSportTodaySteps.setText(String.valueOf(step));
        tvSportTodayTime.setText(perDecimalFormat.format(time));
        tvSportTodayCalorie.setText(perDecimalFormat.format(calory));
        tvSportTodayDistance.setText(DistanceUtils.formatSportDistance(distance));
        tvSportTodayDistanceUnit.setText(DistanceUtils.getSportDistanceUnit(distance));
        //处理前一天的计步数为0的情况
        if (previousDaySteps <= 0) {
            tvSportAddPrecent.setText("-.-");
        } else {
            // Today's steps as a truncated whole percentage of the previous day's, so 4500 after
            // 3000 gives 150%. The float math avoids integer division, and the check above avoids
            // dividing by zero.
            int percent = (int) (step / (previousDaySteps * 1.0f) * 100);
            tvSportAddPrecent.setText(percent + "%");
        }
    }

    private void setNullSportData() {
        tvSportAddPrecent.setText("-.-");
        tvSportTodayCalorie.setText("-.-");
        tvSportTodayDistance.setText("-.-");
        tvSportTodaySteps.setText("-.-");
        tvSportTodayTime.setText("-.-");
        // The unit label is still filled, using the unit DistanceUtils gives for a distance of 1,
        // so only the numbers show placeholders.
        tvSportTodayDistanceUnit.setText(DistanceUtils.getSportDistanceUnit(1f));
    }
}
