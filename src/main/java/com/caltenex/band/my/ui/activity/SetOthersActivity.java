/*
 * Lets the user pick one personal value (gender for type 1, birth year for type 2, height for type
 * 3, weight for type 4) on wheels and returns the chosen text to the caller. onCreate reads the
 * type and starting value from the intent, then initView parses the start value into mCurPosition,
 * fills the wheel lists and positions the wheels. In non-Chinese locales a unit wheel lets the
 * user switch between metric and imperial, and height is split over two wheels (m + cm or ft +
 * in). Listeners rebuild the lists in place on a unit switch. Confirming or tapping the dismiss
 * area saves the unit choice and returns the value.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.event.UnitSwitchEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.ui.widgets.wheel.adapter.ArrayWheelAdapter;
import com.caltenex.band.my.ui.widgets.wheel.listener.OnItemSelectedListener;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @file：SetOthersActivity.java
 * @description：设置 性别/生日/身高/体重
 */
public class SetOthersActivity extends CrpBaseActivity {

    /**
     * Row-dependent bounds for the centimetre wheel: the 0 m row runs 91..99 and the 2 m row runs
     * 0..41, so metric heights cover 91..241 cm.
     */
    private static final int HEIGHT_CM_MINIMUM = 0;
    private static final int DEFAULT_HEIGHT_CM_MINIMUM = 91;
    private static final int HEIGHT_CM_MAXIMUM = 99;
    private static final int DEFAULT_HEIGHT_CM_MAXIMUM = 41;
    private static final int HEIGHT_IN_MINIMUM = 0;
    private static final int HEIGHT_IN_MAXIMUM = 11;
    private static final int HEIGHT_M_MINIMUM = 0;
    private static final int HEIGHT_M_MAXIMUM = 2;
    private static final int HEIGHT_FT_MINIMUM = 3;
    private static final int HEIGHT_FT_MAXIMUM = 7;
    /**
     * Single-wheel centimetre range used in the Chinese locale, where no unit choice is shown.
     */
    private static final int HEIGHT_MINIMUM = 50;
    private static final int HEIGHT_MAXIMUM = 240;
    /**
     * Item positions on the unit wheel.
     */
    private static final int METRIC_UNIT_POSITION = 0;
    private static final int IMPERIAL_UNIT_POSITION = 1;

    /**
     * Weight wheel ranges. 20..200 kg gives 181 rows and 44..440 lb gives 397 rows.
     */
    private static final int WEIGHT_KG_MINIMUM = 20;
    private static final int WEIGHT_KG_MAXIMUM = 200;
    private static final int WEIGHT_LB_MINIMUM = 44;
    private static final int WEIGHT_LB_MAXIMUM = 440;

    @BindView(R.id.wv_activity_set_first)
    WheelView mFirstWheelView;
    @BindView(R.id.wv_activity_set_second)
    WheelView mSecondWheelView;
    @BindView(R.id.wv_activity_set_third)
    WheelView mThirdWheelView;
    /**
     * In non-Chinese locales these two side wheels are shown with one blank item each.
     */
    @BindView(R.id.wv_activity_lift_full)
    WheelView liftFull;
    @BindView(R.id.wv_activity_right_full)
    WheelView rightFull;

    /**
     * Taken once when the class is initialised, so the birth-year wheel covers the 101 years
     * ending at that year.
     */
    private static final int YEAR_MAXIMUM = Calendar.getInstance().get(Calendar.YEAR);
    private static final int YEAR_MINIMUM = YEAR_MAXIMUM - 100;
    /**
     * Lists behind the first and second wheels. They are cleared and refilled in place when the
     * unit changes.
     */
    private ArrayList<String> mFirstList;
    private ArrayList<String> mSecondList;
    /**
     * Picker kind from the intent, 1..4; -1 when the extra is missing.
     */
    private int mType;
    /**
     * For gender, year, weight and Chinese-locale height this is a row index. For two-wheel height
     * it is the total in cm or inches, and the cm bounds are derived from it.
     */
    private int mCurPosition;
    private String female;
    private String male;
    private boolean isImperialUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_others);
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
        Intent intent = getIntent();
        mType = intent.getIntExtra("set_user_others_type", -1);
        // Both labels must be loaded before initView, because getCurrentPosition compares the
        // incoming text against them.
        female = getString(R.string.female);
        male = getString(R.string.male);
        // The saved unit decides the initial ranges and the unit wheel's starting row.
        isImperialUnit = AppSettings.isSwitchImperialUnit();
        initView();
    }

    private void initView() {
        // Must run before getWheelData, because the cm wheel bounds read mCurPosition.
        getCurrentPosition();
        getWheelData();
        mFirstWheelView.setAdapter(new ArrayWheelAdapter<>(mFirstList));
        mFirstWheelView.setCyclic(false);
        // For two-wheel height mCurPosition is a total rather than a row, so setHeightOffset below
        // overrides this selection.
        mFirstWheelView.setCurrentItem(mCurPosition);

        // In the Chinese locale only the first wheel is used, with no unit choice and height as
        // one cm wheel.
        if (!LanguageUtils.isZH()) {

            liftFull.setVisibility(View.VISIBLE);
            rightFull.setVisibility(View.VISIBLE);

            ArrayList<String> list = new ArrayList<String>();
            list.add(" ");
            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(list);
            liftFull.setAdapter(arrayWheelAdapter);
            rightFull.setAdapter(arrayWheelAdapter);

            if (mType == 3) {
                initUnitWheelView(getString(R.string.m), getString(R.string.ft_in));

            } else if (mType == 4) {
                initUnitWheelView(getString(R.string.kg), getString(R.string.lbs));
            }
            if (mType == 3) {
                mSecondWheelView.setVisibility(View.VISIBLE);
                mSecondWheelView.setAdapter(new ArrayWheelAdapter<>(mSecondList));
                mSecondWheelView.setCyclic(false);
                setHeightOffset(mCurPosition);
            }
        }
    }

    /**
     * Splits a total height into wheel rows. Imperial 70 in gives 5 ft and 10 in, so row 2 (5 - 3)
     * and row 10. Metric 175 cm gives row 1 and row 75. Metric 95 cm gives row 0 and row 4,
     * because that row's list starts at 91.
     */
    private void setHeightOffset(int position) {

        int firstIndex;
        int secondIndex;
        int firstOffset = 0;
        int secondOffset = 0;

        if (isImperialUnit) {
            firstIndex = position / 12;
            secondIndex = position % 12;
            firstOffset = HEIGHT_FT_MINIMUM;

        } else {
            firstIndex = position / 100;
            secondIndex = position % 100;

            if (firstIndex == 0) {
                // below one metre the centimetre wheel starts at 91
                secondOffset = DEFAULT_HEIGHT_CM_MINIMUM;
            }
        }
        mSecondWheelView.setCurrentItem(secondIndex - secondOffset);
        mFirstWheelView.setCurrentItem(firstIndex - firstOffset);
    }

    /**
     * Only reached for height or weight in non-Chinese locales, so the first wheel's listener
     * below is registered only then.
     */
    private void initUnitWheelView(String metricUnit, String imperialUnit) {
        mThirdWheelView.setVisibility(View.VISIBLE);
        ArrayList<String> list = new ArrayList<String>();
        list.add(metricUnit.toUpperCase());
        list.add(imperialUnit.toUpperCase());
        mThirdWheelView.setAdapter(new ArrayWheelAdapter<String>(list));
        mThirdWheelView.setCyclic(false);
        if (isImperialUnit) {
            mThirdWheelView.setCurrentItem(IMPERIAL_UNIT_POSITION);
        } else {
            mThirdWheelView.setCurrentItem(METRIC_UNIT_POSITION);
        }
        mThirdWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mType == 3) {
                    if (index == IMPERIAL_UNIT_POSITION) {
                        //切换至 ft
                        isImperialUnit = true;
                        // Rebuilds the metric total from the wheels: row 1 with the item "75"
                        // gives 175 cm, which is then converted to inches.
                        int baseCm = HEIGHT_M_MINIMUM * 100 + HEIGHT_CM_MINIMUM;
                        int cm = mFirstWheelView.getCurrentItem() * 100 + Integer.valueOf(mSecondList.get(mSecondWheelView.getCurrentItem()));
                        mCurPosition = UnitConverter.cm2Inches(baseCm + cm);
                    } else if (index == METRIC_UNIT_POSITION) {
                        //切换至 m
                        isImperialUnit = false;
                        // Rebuilds the imperial total: row 2 (5 ft) and row 10 give 36 + 24 + 10 =
                        // 70 inches, which is then converted to cm.
                        int feet = HEIGHT_FT_MINIMUM * 12 + HEIGHT_IN_MINIMUM;
                        int inches = mFirstWheelView.getCurrentItem() * 12 + mSecondWheelView.getCurrentItem();
                        mCurPosition = UnitConverter.inch2Cms(feet + inches);
                    }
                    LogUtils.d("mCurPosition: " + mCurPosition);
                    // The flag has already flipped, so the lists are rebuilt for the new unit and
                    // the converted total is placed on them.
                    initHeightData();
                    setHeightOffset(mCurPosition);

                } else if (mType == 4) {

                    // Read before the flag flips, so the offset is the old unit's minimum: metric
                    // row 50 means 70 kg.
                    int weight = mFirstWheelView.getCurrentItem() + getMinWeight();
                    if (index == IMPERIAL_UNIT_POSITION) {
                        //切换至 lbs
                        isImperialUnit = true;
                        mCurPosition = UnitConverter.kg2Lbs(weight);
                    } else if (index == METRIC_UNIT_POSITION) {
                        //切换至 kg
                        isImperialUnit = false;
                        mCurPosition = UnitConverter.lb2Kgs(weight);
                    }
                    initWeightData();
                    // The row is relative to the new unit's minimum, for example pounds minus 44.
                    mFirstWheelView.setCurrentItem(mCurPosition - getMinWeight());
                }
            }
        });

        // In metric, a new metre row changes the cm bounds (91..99, 0..99 or 0..41). In imperial
        // the inch list is always 0..11, so nothing is rebuilt.
        mFirstWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtils.d("index: " + index);
                if (!isImperialUnit) {
                    int minimumHeight = HEIGHT_CM_MINIMUM;
                    int maximumHeight = HEIGHT_CM_MAXIMUM;
                    if (index == 0) {
                        minimumHeight = DEFAULT_HEIGHT_CM_MINIMUM;
                    } else if (index == 2) {
                        maximumHeight = DEFAULT_HEIGHT_CM_MAXIMUM;
                    }
                    mSecondList.clear();
                    for (int i = minimumHeight; i <= maximumHeight; i++) {
                        LogUtils.d("height: " + i);
                        mSecondList.add(String.valueOf(i));
                    }
                    // After a rebuild, the cm wheel resets to the first entry of the new range.
                    mSecondWheelView.setCurrentItem(0);
                }
            }
        });
    }


    private void getWheelData() {
        mFirstList = new ArrayList<>();
        mSecondList = new ArrayList<>();
        switch (mType) {
            case 1:
                mFirstList.add(male);
                mFirstList.add(female);
                break;
            case 2:
                // Years run oldest first, matching the year - YEAR_MINIMUM row used in
                // getCurrentPosition.
                for (int i = YEAR_MINIMUM; i <= YEAR_MAXIMUM; i++) {
                    mFirstList.add(String.valueOf(i));
                }
                break;
            case 3:
                initHeightData();
                break;
            case 4:
                initWeightData();
                break;
            default:
                break;
        }
        LogUtils.i("mList.size = " + mFirstList.size());
    }

    private void initWeightData() {
        mFirstList.clear();
        for (int i = getMinWeight(); i <= getMaxWeight(); i++) {
            LogUtils.d("weight: " + i);
            mFirstList.add(String.valueOf(i));
        }
    }

    /**
     * The Chinese-locale branch appends without clearing. That is safe only because this method is
     * then called once, from getWheelData with fresh lists, since the unit listener is not
     * registered in that locale.
     */
    private void initHeightData() {
        if (!LanguageUtils.isZH()) {
            int maximumHeight;
            int minimumHeight;
            if (isImperialUnit) {
                maximumHeight = HEIGHT_FT_MAXIMUM;
                minimumHeight = HEIGHT_FT_MINIMUM;
            } else {
                maximumHeight = HEIGHT_M_MAXIMUM;
                minimumHeight = HEIGHT_M_MINIMUM;
            }
            mFirstList.clear();
            mSecondList.clear();
            for (int i = minimumHeight; i <= maximumHeight; i++) {
                mFirstList.add(String.valueOf(i));
            }
            // The cm bounds depend on mCurPosition, so the caller must update it before
            // rebuilding.
            for (int i = getMinHeightOfUnit(); i <= getMaxHeightOfUnit(); i++) {
                mSecondList.add(String.valueOf(i));
            }

        } else {
            for (int i = HEIGHT_MINIMUM; i <= HEIGHT_MAXIMUM; i++) {
                mFirstList.add(String.valueOf(i));
            }
        }
    }

    private void getCurrentPosition() {
        Intent intent = getIntent();
        String curStr = intent.getStringExtra("set_user_others_content");
        // With no incoming value mCurPosition stays 0, selecting the first row.
        if (curStr != null) {
            if (TextUtils.equals(male, curStr)) {
                mCurPosition = 0;
            } else if (TextUtils.equals(female, curStr)) {
                mCurPosition = 1;
            } else {
                // Any text that is neither gender label must be numeric, or parseInt throws
                // NumberFormatException.
                int curNum = Integer.parseInt(curStr);
                switch (mType) {
                    case 2:
                        mCurPosition = curNum - YEAR_MINIMUM;
                        break;
                    case 3:
                        if (LanguageUtils.isZH()) {
                            mCurPosition = curNum - HEIGHT_MINIMUM;
                        } else {
                            // Kept as a total (cm or inches) for the two-wheel layout;
                            // setHeightOffset turns it into rows.
                            mCurPosition = curNum;
                        }
                        break;
                    case 4:
                        mCurPosition = curNum - getMinWeight();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @OnClick(R.id.tv_activity_set_cancel)
    public void cancel() {
        finish();
    }

    @OnClick(R.id.tv_activity_set_confirm)
    public void confirm() {
        setChooceResult();
    }

    /**
     * Tapping outside the wheels commits the selection just like confirm.
     */
    @OnClick(R.id.v_activity_set_others_dismiss_area)
    public void dismiss() {
        setChooceResult();
    }

    /**
     * An empty selection closes without setting a result. Otherwise the unit is saved first, so
     * the caller reads the new unit alongside the value.
     */
    private void setChooceResult() {
        String secetedItem = getSecetedItem();
        if (TextUtils.isEmpty(secetedItem)) {
            finish();
        } else {
            if (mThirdWheelView.getVisibility() == View.VISIBLE) {
                int thirdIndex = mThirdWheelView.getCurrentItem();
                // Uses the unit wheel's current row rather than the field.
                boolean isImperialUnit = false;
                if (thirdIndex == METRIC_UNIT_POSITION) {
                    isImperialUnit = false;
                } else if (thirdIndex == IMPERIAL_UNIT_POSITION) {
                    isImperialUnit = true;
                }
                AppSettings.switchImperialUnit(isImperialUnit);

                //切换了度量单位以后更新数据
                BleCmdPoster.postEvent(new UnitSwitchEvent());
            }

            Intent intent = new Intent();
            // Uses the same key the value arrived under, so the caller can pass it back in
            // unchanged.
            intent.putExtra("set_user_others_content", secetedItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Joins the two height wheels into one total: metric "1" and "75" give "175" (cm), imperial
     * "5" and "10" give "70" (inches). With a single wheel, its item text is returned as is.
     */
    private String getSecetedItem() {
        String firstItem = mFirstList.get(mFirstWheelView.getCurrentItem());
        String secondItem = null;
        if (!TextUtils.isEmpty(firstItem)) {
            if (mSecondWheelView.getVisibility() == View.VISIBLE) {
                secondItem = mSecondList.get(mSecondWheelView.getCurrentItem());
            }
            if (!TextUtils.isEmpty(secondItem)) {
                int thirdIndex = mThirdWheelView.getCurrentItem();
                int current = 0;
                if (thirdIndex == METRIC_UNIT_POSITION) {
                    current = Integer.valueOf(firstItem) * 100 + Integer.valueOf(secondItem);
                } else if (thirdIndex == IMPERIAL_UNIT_POSITION) {
                    current = Integer.valueOf(firstItem) * 12 + Integer.valueOf(secondItem);
                }
                return String.valueOf(current);
            } else {
                return firstItem;
            }
        }
        return null;
    }

    private int getMinWeight() {
        return isImperialUnit ? WEIGHT_LB_MINIMUM : WEIGHT_KG_MINIMUM;
    }

    private int getMaxWeight() {
        return isImperialUnit ? WEIGHT_LB_MAXIMUM : WEIGHT_KG_MAXIMUM;
    }

    private int getMinHeightOfUnit() {
        // Imperial always starts inches at 0. Metric starts at 91 only below 100 cm, so 95 gives
        // 91 and 175 gives 0.
        return isImperialUnit || mCurPosition >= 100 ? HEIGHT_IN_MINIMUM : DEFAULT_HEIGHT_CM_MINIMUM;
    }

    private int getMaxHeightOfUnit() {
        // The cm wheel stops at 41 only from 200 cm (the 2 m row); otherwise it runs to 99.
        return isImperialUnit ? HEIGHT_IN_MAXIMUM : mCurPosition >= 200 ?
                DEFAULT_HEIGHT_CM_MAXIMUM : HEIGHT_CM_MAXIMUM;
    }

}
