/*
 * Lets the user pick a daily step goal on a cyclic wheel from 4000 to 16000 in steps of 1000. The
 * wheel starts at the stored goal, or at a goal derived from BMI when none is stored. Leaving by
 * the back key or the back icon saves the choice, posts it on EventBus as a NameEvent, pushes it
 * to the band and closes the screen.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.event.NameEvent;
import com.caltenex.band.my.presenter.impl.PushUserInfoPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.ui.widgets.wheel.adapter.NumericWheelAdapter;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.UnitConverter;

import org.greenrobot.eventbus.EventBus;

/**
 * 目标设置
 */

public class GoalSettingActivity extends CrpBaseActivity {

    /**
     * The bounds are counted in thousands of steps, and wheel index 0 stands for MIN_STEPS * 1000.
     */
    private static final int MIN_STEPS = 4;
    private static final int MAX_STEPS = 16;
    @BindView(R.id.wl_goal_setting)
    WheelView wlGoalSetting;
    @BindView(R.id.tv_goal_title)
    TextView tvGoalTitle;
    @BindView(R.id.tv_goal_remind)
    TextView tvGoalRemind;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);
        ButterKnife.bind(this);
        tvGoalTitle.setText(getString(R.string.goal_setting).toUpperCase());
        initGoalSteps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key saves the goal and closes, rather than only closing.
     */
    @Override
    public void onBackPressedSupport() {
        saveUserGoalStep();
    }

    private void initGoalSteps() {
        //当前目标步数
        int currentGoalSteps = AppSettings.getUserGoalSteps();
        //BMI对应的目标步数
        int goalStepsOfBmi = getGoalStepsOfBmi();
        // A stored goal of zero or less counts as unset.
        int goalSteps = currentGoalSteps <= 0 ? goalStepsOfBmi : currentGoalSteps;

        // The hint shows the BMI-based goal even when a stored goal is used.
        tvGoalRemind.setText(String.format(getString(R.string.goal_remind), goalStepsOfBmi));

        wlGoalSetting.setCyclic(true);
        // The "%d000" format appends three zeros to each value, so 7 is shown as 7000.
        wlGoalSetting.setAdapter(new NumericWheelAdapter(MIN_STEPS, MAX_STEPS, "%d000"));
        // Integer division drops the hundreds, e.g. 8500 / 1000 = 8, and 8 - 4 gives index 4.
        int index = goalSteps / 1000 - MIN_STEPS;

        wlGoalSetting.setCurrentItem(index);
        wlGoalSetting.setTextSize(18.0F);
    }

    private int getGoalStepsOfBmi() {
        // Height is stored in centimetres (inches when imperial, converted first) and turned into
        // metres, e.g. 170 becomes 1.7; weight in kilograms (pounds when imperial).
        boolean imperial = AppSettings.isSwitchImperialUnit();
        float userHeight = (imperial ? UnitConverter.inch2Cms(AppSettings.getUserHeight()) : AppSettings.getUserHeight()) / 100f;
        float userWeight = imperial ? UnitConverter.lb2Kgs(AppSettings.getUserWeight()) : AppSettings.getUserWeight();

        float bmi = FitnessUtils.getBMI(userHeight, userWeight);
        return FitnessUtils.getGoalStepsOfBmi(bmi);
    }

    private void saveUserGoalStep() {

        int currentItem = wlGoalSetting.getCurrentItem();
        // Inverse of the index calculation: index 4 gives (4 + 4) * 1000 = 8000.
        int goalSteps = (currentItem + MIN_STEPS) * 1000;

        AppSettings.setUserGoalSteps(goalSteps);

        // Other screens learn the new goal as a string through this event before the band is
        // updated.
        EventBus.getDefault().post(new NameEvent(String.valueOf(goalSteps)));
        //（同步更新到固件）设置用户目标步数
        pushGoalStep();
        finish();
    }

    @OnClick(R.id.iv_back)
    public void back() {
        saveUserGoalStep();
    }

    private void pushGoalStep() {
        // Yc/Xy bands get the goal through the command queue; all other bands get the push flag
        // set and then a send through the presenter.
        if (BandTypes.isYcXyBand()) {
            YcCommandQueue.getInstance().insertCmdQueue(new BleCommand(22));
        } else {
            AppSettings.setPushUserInfo(true);
            new PushUserInfoPresenterImpl().sendUserGoalStep();
        }
    }
}
