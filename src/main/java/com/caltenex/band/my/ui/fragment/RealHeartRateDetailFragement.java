/*
 * Shows one real-time heart-rate reading: its value and date, four zone thresholds, and a bar
 * whose width reflects the reading, animated as it grows from the left. The record is obtained as
 * in DynamicRateDetailFragment, directly or by id from the DAO, and the fragment pops itself if
 * neither gives one. After the title, the texts and thresholds are set at once, while the bar's
 * width waits until the zone area has been laid out.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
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
import com.caltenex.band.my.db.dao.achievement.RealRateRecordDaoImpl;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.RateDegreeUtils;

/**
 * 实时心率
 */

public class RealHeartRateDetailFragement extends CrpBaseFragment {

    @BindView(R.id.tv_rate_detail)
    TextView tvRateDetail;
    @BindView(R.id.tv_rate_date)
    TextView tvRateDate;
    @BindView(R.id.tv_rate_fat_buring)
    TextView tvRateFatBuring;
    @BindView(R.id.tv_rate_cardiopulmonary)
    TextView tvRateCardiopulmonary;
    @BindView(R.id.tv_rate_fstamina)
    TextView tvRateFstamina;
    @BindView(R.id.ll_rate_des_area)
    LinearLayout llRateDesArea;
    @BindView(R.id.tv_rate_anaerobic)
    TextView tvRateAnaerobic;
    @BindView(R.id.rate_degree_area)
    RelativeLayout rateDegreeArea;
    @BindView(R.id.iv_rate_degree)
    ImageView ivRateDegree;
    Unbinder unbinder;

    /**
     * Bundle key shared by newInstance and onLazyInitView for the record id.
     */
    private static final String RECORD_ID = "record_id";
    /**
     * Set by the constructor or loaded in onLazyInitView; the later setters assume it is not null.
     */
    private RateRecord mRealRate;

    /**
     * Used when the system recreates the screen; the record is then reloaded by the id in the
     * arguments.
     */
    public RealHeartRateDetailFragement() {
    }

    /**
     * The record is kept in this field and its id in the arguments Bundle.
     */
    public RealHeartRateDetailFragement(RateRecord rateRecord) {
        mRealRate = rateRecord;
    }

    public static RealHeartRateDetailFragement newInstance(RateRecord rateRecord) {
        RealHeartRateDetailFragement fragment = new RealHeartRateDetailFragement(rateRecord);
        Bundle args = new Bundle();
        // A null record stores no id, so the lookup in onLazyInitView reads the default 0.
        if (rateRecord != null) {
            args.putLong(RECORD_ID, rateRecord.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_real_heart_rate_detail, container, false);
        // Fills the @BindView fields; the Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (mRealRate == null) {
            // Reached when the fragment was created with the no-arg constructor, so the record is
            // fetched by id.
            mRealRate = new RealRateRecordDaoImpl().queryRateOfId(getArguments().getLong(RECORD_ID));
        }
        if (mRealRate == null) {
            // With no record, leave this screen instead of showing empty views.
            pop();
            return;
        }
        setTitle();
        setRealHeartRate();
        setRateDegree();
        setRateDegreeWidth();
    }

    private void setTitle() {
        // The host must be UserHistoryDataActivity or the cast throws.
        UserHistoryDataActivity activity = (UserHistoryDataActivity) getActivity();
        activity.setTitle(getString(R.string.heart_rate_detail));
    }

    private void setRealHeartRate() {
        String date = getString(R.string.rate_date_format);
        // The format pattern comes from resources and is then replaced by the formatted date.
        date = DateUtils2.date2String(mRealRate.getDate(), date);
        tvRateDetail.setText(String.valueOf(mRealRate.getRealRate()));
        tvRateDate.setText(date);
    }

    private void setRateDegree() {
        Float[] rateDegree = RateDegreeUtils.getRateDegreeByAge();
        // The array needs at least four entries; each value is truncated to int for display, so
        // 113.9 shows "113".
        tvRateFatBuring.setText(String.valueOf((int) rateDegree[0].floatValue()));
        tvRateCardiopulmonary.setText(String.valueOf((int) rateDegree[1].floatValue()));
        tvRateFstamina.setText(String.valueOf((int) rateDegree[2].floatValue()));
        tvRateAnaerobic.setText(String.valueOf((int) rateDegree[3].floatValue()));
    }

    private void setRateDegreeWidth() {
        // post runs the code later on the UI thread, after the pending layout pass, so getWidth
        // returns the measured width rather than 0.
        rateDegreeArea.post(new Runnable() {
            @Override
            public void run() {
                int areaWidth = rateDegreeArea.getWidth();
                setLastRateDistribute(areaWidth);
            }
        });
    }

    private void setLastRateDistribute(int areaWidth) {
        // Zero passes this check; only a negative width skips the sizing and the animation.
        if(areaWidth >= 0){
            ViewGroup.LayoutParams layoutParams = ivRateDegree.getLayoutParams();
            // RateDegreeUtils turns the area width and the reading into the bar's pixel width.
            int degreeWidth = RateDegreeUtils.getRateDegreeWidth(areaWidth, mRealRate.getRealRate());
            layoutParams.width = degreeWidth;
            ivRateDegree.setLayoutParams(layoutParams);

            // 设置动画
            setDegreeScaleAnimation(ivRateDegree);
        }
    }

    private void setDegreeScaleAnimation(ImageView degreeImgView) {
        // X scales from 0 to 1 while Y stays at 1; with the default pivot at the left edge, the
        // bar grows rightward from zero width.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1);
        scaleAnimation.setDuration(1500);
        // Keeps the full-width end state once the 1500 ms run finishes.
        scaleAnimation.setFillAfter(true);
        degreeImgView.setAnimation(scaleAnimation);
        // Starts the animation right away rather than waiting for it to be scheduled.
        scaleAnimation.startNow();
    }
}
