/*
 * Shows one dynamic heart-rate record: its start and end times, the average rate, a five-zone
 * count distribution and a chart of the stored rate samples. The record comes either straight from
 * newInstance or, when the field is still empty, from the DAO by the id kept in the arguments; if
 * neither gives a record, the fragment pops itself. Once a record is present, onLazyInitView sets
 * the host's title, shows the distribution views, then fills the texts, the distribution and the
 * chart, in that order. Views are bound in onCreateView and released in onDestroyView.
 */
package com.caltenex.band.my.ui.fragment;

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
import com.caltenex.band.my.db.dao.achievement.DynamicRateRecordDaoImpl;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.DynamicRateChart;
import com.caltenex.band.my.ui.widgets.DynamicRateChartMarker;
import com.caltenex.band.my.ui.widgets.DynamicRateDistributionView;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.RateDegreeUtils;

import java.util.Date;
import java.util.List;

/**
 * 动态心率
 */

public class DynamicRateDetailFragment extends CrpBaseFragment {
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_dynamic_average_rate)
    TextView tvDynamicAverageRate;
    @BindView(R.id.rate_line)
    View rateLine;
    @BindView(R.id.dynamic_rate_distribution)
    DynamicRateDistributionView dynamicRateDistribution;
    @BindView(R.id.dynamic_rate_chart)
    DynamicRateChart dynamicRateChart;
    Unbinder unbinder;

    /**
     * Bundle key under which newInstance stores the record id and onLazyInitView reads it back.
     */
    private static final String RECORD_ID = "record_id";
    /**
     * Set by the constructor or loaded in onLazyInitView; once that method gets past its null
     * checks, the setters below read it without checking for null again.
     */
    private DynamicRateRecord mDynamicRate;

    /**
     * Used when the system recreates the screen; the record is then reloaded by the id in the
     * arguments.
     */
    public DynamicRateDetailFragment() {
    }

    /**
     * The record is kept in this field and its id in the arguments Bundle.
     */
    public DynamicRateDetailFragment(DynamicRateRecord dynamicRateRecord) {
        mDynamicRate = dynamicRateRecord;
    }

    /**
     * Passes the record to the constructor and its id to the arguments. A null record is allowed
     * here and is handled in onLazyInitView.
     */
    public static DynamicRateDetailFragment newInstance(DynamicRateRecord dynamicRateRecord){
        DynamicRateDetailFragment fragment = new DynamicRateDetailFragment(dynamicRateRecord);
        Bundle args = new Bundle();
        // With a null record no id is stored, so the later lookup reads getLong's default of 0.
        if (dynamicRateRecord != null) {
            args.putLong(RECORD_ID, dynamicRateRecord.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_dynamic_rate_detail, container, false);
        // Fills the @BindView fields; the Unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Taken when the fragment was built through the no-arg constructor, such as after the
        // system recreates it, so the record must be fetched by id.
        if (mDynamicRate == null) {
            mDynamicRate = new DynamicRateRecordDaoImpl().queryDynamicRateOfId(getArguments().getLong(RECORD_ID));
        }
        // No record from either source: leave this screen rather than fill views from a null
        // record.
        if (mDynamicRate == null) {
            pop();
            return;
        }
        setTitle();
        setDynamicRateUI();
        setDynamicRateData();
    }

    private void setTitle() {
        // The cast requires the host to be UserHistoryDataActivity; any other host throws
        // ClassCastException.
        UserHistoryDataActivity activity = (UserHistoryDataActivity) getActivity();
        activity.setTitle(getString(R.string.heart_rate_detail));
    }

    private void setDynamicRateUI() {
        rateLine.setVisibility(View.VISIBLE);
        dynamicRateDistribution.setVisibility(View.VISIBLE);
    }

    /**
     * Each value comes from the record loaded in onLazyInitView.
     */
    private void setDynamicRateData() {
        Date startDate = mDynamicRate.getStartDate();
        Date endDate = mDynamicRate.getEndDate();
        setRateMeasureDate(startDate, endDate);

        int average = mDynamicRate.getAverage();
        setAverageRate(average);

        int lightCount = mDynamicRate.getLightCount();
        int wightCount = mDynamicRate.getWightCount();
        int aerobicCount = mDynamicRate.getAerobicCount();
        int anaerobicCount = mDynamicRate.getAnaerobicCount();
        int maxCount = mDynamicRate.getMaxCount();
        // Counts are passed in the order light, wight, aerobic, anaerobic, max, the same order as
        // the bar colors in initDynamicRateChart.
        dynamicRateDistribution.setDynamicRateData(lightCount, wightCount, aerobicCount, anaerobicCount, maxCount);

        // The record's data string is parsed as a JSON Float array into the list of rate samples
        // the chart plots.
        List<Float> dynamicRates = JsonUtils.getListFromJSON(mDynamicRate.getData(), Float[].class);
        initDynamicRateChart(dynamicRates,startDate);
    }

    private void initDynamicRateChart(List<Float> dynamicRates,Date startDate) {
        // The chart gets its colors, zone areas and marker before setData supplies the samples at
        // the end.
        dynamicRateChart.initDynamicChart();

        // One color per zone, in the same order as the counts given to the distribution view.
        int[] colors = new int[]{
                getResources().getColor(R.color.rate_light),
                getResources().getColor(R.color.rate_wight),
                getResources().getColor(R.color.rate_aerobic),
                getResources().getColor(R.color.rate_anaerobic),
                getResources().getColor(R.color.rate_max)
        };
        dynamicRateChart.setBarColor(colors);
        dynamicRateChart.setBarHighlightColor(getResources().getColor(R.color.red));

        // The same threshold array that RealHeartRateDetailFragement shows as numbers is used here
        // for the chart's zone areas.
        Float[] rateDegreeByAge = RateDegreeUtils.getRateDegreeByAge();
        dynamicRateChart.setIntervalArea(rateDegreeByAge);

        DynamicRateChartMarker dynamicRateChartMarker = new DynamicRateChartMarker(getContext(), R.layout.marker_dynamic_rate);
        // The marker is given the record's start date as well as being attached to the chart.
        dynamicRateChartMarker.setStartDate(startDate);
        dynamicRateChart.setMarkerView(dynamicRateChartMarker);

        dynamicRateChart.setData(dynamicRates);
        // The chart is made visible only after its data has been set.
        if (dynamicRateChart.getVisibility() != View.VISIBLE) {
            dynamicRateChart.setVisibility(View.VISIBLE);
        }
    }

    private void setAverageRate(int average) {
        // A negative average shows the data_fillers placeholder instead of a number; for example
        // -1 shows the placeholder and 72 shows "72".
        String rate = average < 0 ? getString(R.string.data_fillers) : String.valueOf(average);
        tvDynamicAverageRate.setText(rate);
    }
    private void setRateMeasureDate(Date startDate, Date endDate) {
        // If either date is missing, both time views keep their layout text.
        if (startDate == null || endDate == null) {
            return;
        }

        String dateRormat = getString(R.string.date_format_of_time);
        String startDateStr = DateUtils2.date2String(startDate, dateRormat);
        String endDateStr = DateUtils2.date2String(endDate, dateRormat);
        tvStartTime.setText(startDateStr);
        tvEndTime.setText(endDateStr);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings from onCreateView; a second unbind throws, as
        // GenderChooceFragment_ViewBinding shows.
        unbinder.unbind();
    }
}
