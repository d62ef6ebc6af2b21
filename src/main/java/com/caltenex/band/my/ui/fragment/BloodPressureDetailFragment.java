/*
 * Detail screen for one blood pressure record, shown inside the history activity. On lazy init it
 * uses the record handed to the constructor or, failing that, reloads it by the id in the
 * arguments, and it calls pop when neither yields a record. It then fills in the systolic and
 * diastolic values and four heart rate zone labels from RateDegreeUtils. When the record has a
 * heart rate, it sizes an indicator bar from that rate and the measured width of its area, and
 * grows the bar in with an animation.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.db.dao.achievement.BloodPressureRecordDaoImpl;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.RateDegreeUtils;

public class BloodPressureDetailFragment extends CrpBaseFragment {

    @BindView(R.id.tv_measure_hr)
    TextView tvMeasureHr;
    @BindView(R.id.rl_hr_area)
    RelativeLayout rlHrArea;
    @BindView(R.id.tv_systolic_blood)
    TextView tvSystolicBlood;
    @BindView(R.id.tv_diastolic_blood)
    TextView tvDiastolicBlood;
    @BindView(R.id.ll_hr_des_area)
    LinearLayout llHrDesArea;
    @BindView(R.id.iv_rate_degree)
    ImageView ivRateDegree;
    @BindView(R.id.rate_degree_area)
    RelativeLayout rateDegreeArea;
    @BindView(R.id.tv_rate_fat_buring)
    TextView tvRateFatBuring;
    @BindView(R.id.tv_rate_cardiopulmonary)
    TextView tvRateCardiopulmonary;
    @BindView(R.id.tv_rate_fstamina)
    TextView tvRateFstamina;
    @BindView(R.id.tv_rate_anaerobic)
    TextView tvRateAnaerobic;
    @BindView(R.id.rl_hr_dis_area)
    RelativeLayout rlHrDisArea;

    Unbinder unbinder;

    @BindView(R.id.tv_hr_unit)
    TextView tvHrUnit;
    @BindView(R.id.tv_sbp)
    TextView tvSbp;
    @BindView(R.id.tv_sbp_unit)
    TextView tvSbpUnit;
    @BindView(R.id.tv_measure)
    TextView tvMeasure;
    @BindView(R.id.tv_dbp)
    TextView tvDbp;
    @BindView(R.id.tv_dbp_unit)
    TextView tvDbpUnit;
    /**
     * Key for the record id in the arguments; newInstance writes it only for a non-null record.
     */
    private static final String RECORD_ID = "record_id";
    private BloodPressureRecord mBloodPressure;

    /**
     * Used when the system recreates the screen; the record is then reloaded by the id in the
     * arguments.
     */
    public BloodPressureDetailFragment() {
    }

    /**
     * The record is kept in this field and its id in the arguments. If it is null, the screen
     * closes itself on lazy init.
     */
    public BloodPressureDetailFragment(BloodPressureRecord bloodPressureRecord) {
        this.mBloodPressure = bloodPressureRecord;
    }

    public static BloodPressureDetailFragment newInstance(BloodPressureRecord bloodPressureRecord) {
        BloodPressureDetailFragment fragment = new BloodPressureDetailFragment(bloodPressureRecord);
        Bundle args = new Bundle();
        if (bloodPressureRecord != null) {
            args.putLong(RECORD_ID, bloodPressureRecord.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_blood_detail, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (mBloodPressure == null) {
            // If no id was stored, getLong returns 0 and that id is queried. A null result leads
            // to pop below rather than to a crash.
            mBloodPressure = new BloodPressureRecordDaoImpl().queryBloodOfId(getArguments().getLong(RECORD_ID));
        }
        if (mBloodPressure == null) {
            pop();
        } else {
            setTextColor();
            setTitle();
            int dbp = mBloodPressure.getDbp();
            int sbp = mBloodPressure.getSbp();
            int hr = mBloodPressure.getHr();
            setBloodData(sbp, dbp);
            setRateDegree();
            setRateDegreeWidth(hr);
        }
    }

    private void setTextColor() {
        tvMeasureHr.setTextColor(getResources().getColor(R.color.dark_grey));
        tvHrUnit.setTextColor(getResources().getColor(R.color.dark_grey));
        tvSbp.setTextColor(getResources().getColor(R.color.dark_grey));
        tvSystolicBlood.setTextColor(getResources().getColor(R.color.dark_grey));
        tvSbpUnit.setTextColor(getResources().getColor(R.color.dark_grey));
        tvDbp.setTextColor(getResources().getColor(R.color.dark_grey));
        tvDiastolicBlood.setTextColor(getResources().getColor(R.color.dark_grey));
        tvDbpUnit.setTextColor(getResources().getColor(R.color.dark_grey));
        tvMeasure.setVisibility(View.GONE);
    }

    private void setTitle() {
        ((UserHistoryDataActivity) getActivity()).setTitle(getString(R.string.blood_pressure_detail));
    }

    private void setBloodData(int sbp, int dbp) {
        tvDiastolicBlood.setText(String.valueOf(dbp));
        tvSystolicBlood.setText(String.valueOf(sbp));
    }

    private void setRateDegree() {
        // Only the first four entries are used, in the order of the labels they fill: fat burning,
        // cardiopulmonary, stamina and anaerobic. Each float is truncated, so 112.8 shows as 112.
        Float[] rateDegreeByAge = RateDegreeUtils.getRateDegreeByAge();
        tvRateFatBuring.setText(String.valueOf(rateDegreeByAge[0].intValue()));
        tvRateCardiopulmonary.setText(String.valueOf(rateDegreeByAge[1].intValue()));
        tvRateFstamina.setText(String.valueOf(rateDegreeByAge[2].intValue()));
        tvRateAnaerobic.setText(String.valueOf(rateDegreeByAge[3].intValue()));
    }

    private void setRateDegreeWidth(final int heartRate) {
        // A rate of zero or less counts as no measurement, and the value, description and
        // distribution areas are all hidden. Otherwise only the value area is made visible; the
        // other two keep whatever visibility the layout gives them.
        if (heartRate <= 0) {
            rlHrArea.setVisibility(View.GONE);
            llHrDesArea.setVisibility(View.GONE);
            rlHrDisArea.setVisibility(View.GONE);
        } else {
            rlHrArea.setVisibility(View.VISIBLE);
            tvMeasureHr.setText(String.valueOf(heartRate));
            // width is only known once the area has been laid out
            rateDegreeArea.post(new Runnable() {
                @Override
                public void run() {
                    // The heart rate reaches this runnable through the final parameter and is
                    // passed on with the measured width.
                    int width = rateDegreeArea.getWidth();
                    setLastRateDistribute(width, heartRate);
                }
            });
        }
    }

    private void setLastRateDistribute(int width, int heartRate) {
        // A width of zero or less hides the indicator instead of giving it a size computed from no
        // space.
        if (width <= 0) {
            ivRateDegree.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = ivRateDegree.getLayoutParams();
            // The indicator width comes from RateDegreeUtils, computed from the area width and the
            // heart rate. The layout params object is changed and set back so the view lays out
            // again.
            layoutParams.width = RateDegreeUtils.getRateDegreeWidth(width, heartRate);
            ivRateDegree.setLayoutParams(layoutParams);

            setDegreeScaleAnimation(ivRateDegree);
        }
    }

    @NonNull
    private void setDegreeScaleAnimation(ImageView imageView) {
        // Scales x from 0 to 1 while y stays at 1, so the bar grows horizontally from its left
        // edge, the default pivot, over 1500 ms. Fill-after keeps the bar at full width once the
        // animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 1f, 1f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setFillAfter(true);
        imageView.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field, so code that touches them must not run after
        // this point.
        unbinder.unbind();
    }
}
