/*
 * Collects weight, height and birth year on a single RulerView, with currentType (111, 112, 113)
 * selecting which value the ruler edits and how it is ranged and labelled. Each ruler move flows
 * through saveUserData, which stores the value and its conversion, and then setUserInfoData, which
 * formats it for display; the getters fall back to defaults for unset values. The Previous and
 * Next buttons step currentType and call setRulerVisibility to restyle the ruler. The last Next
 * writes everything into the SetUserInfo held by SetUserInfoActivity and reports completion. Unit
 * switching is offered only when LanguageUtils.isSimplified() is false.
 */
package com.caltenex.band.my.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SetUserInfo;
import com.caltenex.band.my.ui.activity.SetUserInfoActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.ruler.RulerView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.UnitConverter;

import java.util.Calendar;

/**
 * Three-step wizard sharing one ruler: weight, then height, then birth year. Metric and imperial
 * values are kept side by side, each value set converted into the other unit, so the unit chosen
 * at the end keeps what was set in either.
 */
public class SetUserInfoFragment extends CrpBaseFragment {

    /**
     * Defaults the getters use when a value has not been set in the active unit; birth year falls
     * back to 1990.
     */
    private static final int DEFAULT_WEIGHT_LB = 132;
    private static final int DEFAULT_WEIGHT_KG = 60;
    private static final int DEFAULT_HEIHT_CM = 160;
    private static final int DEFAULT_HEIGHT_IN = 63;
    private static final int DEFAULT_BIRTH_YEAR = 1990;

    @BindView(R.id.ruler)
    RulerView ruler;
    @BindView(R.id.tv_userinfo_data)
    TextView tvUserinfoData;
    @BindView(R.id.tv_userinfo_unit)
    TextView tvUserinfoUnit;
    @BindView(R.id.btn_userinfo_previous)
    Button btnUserinfoPrevious;
    @BindView(R.id.btn_userinfo_next)
    Button btnUserinfoNext;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_switch_unit)
    TextView tvSwitchUnit;
    @BindView(R.id.year_birth)
    TextView yearBirth;

    /**
     * Current wizard step: 111 is weight, 112 is height and 113 is birth year; it starts on
     * weight.
     */
    private int currentType = 111;
    /**
     * A value of -1 marks a field not set yet; the getters treat any value of 0 or below as unset.
     */
    private int weightLb = -1;
    private int weightKg = -1;
    private int heightCm = -1;
    private int heightIn = -1;
    private int birthYear = -1;
    /**
     * true means imperial (lb, inches) is active and false means metric (kg, cm).
     */
    private boolean isSwitchUnit = false;
    /**
     * True only on step 111; setSwitchUnitText and switchUserData read it to choose the weight or
     * height labels and ruler.
     */
    private boolean isWeight = true;

    private SetUserInfo userInfo;
    Unbinder unbinder;

    public static SetUserInfoFragment newInstance() {
        return new SetUserInfoFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_userinfo, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The host must be SetUserInfoActivity; its user info supplies the gender icon here and
        // receives the results at the end.
        userInfo = ((SetUserInfoActivity) getActivity()).getUserInfo();
        setUserHeadOfSex(userInfo.getGendar());
        initSwitchImperial();

        initRuler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setUserHeadOfSex(int sex) {
        // 2 selects the female icon and 1 the male; any other value leaves the layout's default
        // image.
        if (sex == 2) {
            ivSex.setImageResource(R.drawable.ic_female_204);
        } else if (sex == 1) {
            ivSex.setImageResource(R.drawable.ic_male_204);
        }
    }

    private void initSwitchImperial() {
        if (!LanguageUtils.isSimplified()) {
            setSwitchUnitText(isSwitchUnit);
            tvSwitchUnit.setVisibility(View.VISIBLE);
            tvSwitchUnit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvSwitchUnit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flipping units only changes which stored value is shown; saveUserData
                    // already filled both units, so nothing is converted here.
                    isSwitchUnit = !isSwitchUnit;
                    setSwitchUnitText(isSwitchUnit);
                    switchUserData();
                }
            });
        }
    }

    private void initRuler() {
        ruler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                // Each ruler move is stored first and then displayed.
                saveUserData(value);
                setUserInfoData(value);
            }
        });
        setWeightRulerStyle();
    }

    private void setRulerStyle(int partitionWidth, int partitionValue, int smallScaleCount,
                               int partitionScale) {
        ruler.setPartitionWidthInDP(partitionWidth);
        ruler.setPartitionValue(partitionValue);
        ruler.setSmallPartitionCount(smallScaleCount);
        ruler.setPartitionScale(partitionScale);
    }

    private void switchUserData() {
        int currentData = 0;
        // Reads the value again in the new unit and rebuilds the ruler for the current step; for
        // example, switching to imperial with weightLb unset shows 132.
        if (isWeight) {
            currentData = getUserWeight();
            setWeightRulerStyle();
        } else {
            currentData = getUserHeight();
            setHeighrRulerStyle();
        }
        tvUserinfoData.setText(String.valueOf(currentData));
    }

    private void setSwitchUnitText(boolean switchUnit) {
        String unit = null;
        // The switch text is built from the unit string of the system the user can change to: in
        // imperial it uses the kg or cm string, and in metric the lb or feet string, while
        // tvUserinfoUnit shows the current unit.
        if (switchUnit) {
            if (isWeight) {
                unit = getString(R.string.kg);
                tvUserinfoUnit.setText(R.string.weight_unit_lb);
            } else {
                unit = getString(R.string.cm);
                tvUserinfoUnit.setText(R.string.height_unit_inch);
            }
        } else {
            if (isWeight) {
                unit = getString(R.string.lb);
                tvUserinfoUnit.setText(R.string.weight_unit);
            } else {
                unit = getString(R.string.feet);
                tvUserinfoUnit.setText(R.string.height_unit);
            }
        }
        String imperialUnit = String
                .format(getString(R.string.switch_imperial_unit), unit);
        tvSwitchUnit.setText(imperialUnit);
    }

    @OnClick({R.id.btn_userinfo_previous, R.id.btn_userinfo_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_userinfo_previous:
                onPreviousEvent();
                break;
            case R.id.btn_userinfo_next:
                onNextEvent();
                break;
            default:
                break;
        }
    }

    private void onPreviousEvent() {
        switch (currentType) {
            // On the first step, Previous leaves this fragment via pop(); later steps go back one
            // step and restyle the ruler, and leaving 113 restores the Next label.
            case 111:
                pop();
                break;
            case 112:
                currentType = 111;
                setRulerVisibility();
                break;
            case 113:
                currentType = 112;
                setRulerVisibility();
                btnUserinfoNext.setText(getString(R.string.next));
                break;
        }
    }

    private void onNextEvent() {
        switch (currentType) {
            case 111:
                currentType = 112;
                break;
            case 112:
                currentType = 113;
                btnUserinfoNext.setText(getString(R.string.complete));
                break;
            // The final Next saves into userInfo, stores the unit choice in AppSettings and tells
            // the host activity; setRulerVisibility still runs after the switch.
            case 113:
                saveUserInfo();
                AppSettings.switchImperialUnit(isSwitchUnit);
                ((SetUserInfoActivity)getActivity()).setUserInfoComplete();
                break;
        }
        setRulerVisibility();
    }

    private void saveUserInfo() {
        // Height and weight are saved in whichever unit is active, and birthYear is at least the
        // default here because getUserBirthYear wrote 1990 into it when step 113 opened.
        userInfo.setHeight(getUserHeight());
        userInfo.setWeight(getUserWeight());
        userInfo.setBirthday(birthYear);
    }

    /**
     * 设置标尺的显示
     */
    private void setRulerVisibility() {
        switch (currentType) {
            case 111:
                isWeight = true;
                setSwitchUnitVisibility(View.VISIBLE);

                setSwitchUnitText(isSwitchUnit);
                setWeightRulerStyle();
                break;
            case 112:
                isWeight = false;
                setSwitchUnitVisibility(View.VISIBLE);

                setSwitchUnitText(isSwitchUnit);
                setHeighrRulerStyle();

                yearBirth.setVisibility(View.GONE);
                break;
            case 113:
                tvUserinfoUnit.setText(getString(R.string.year_unit));
                Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
                setRulerStyle(50, 5, 5, 1);
                // The year ruler covers the hundred years up to now, starting at the chosen or
                // default birth year; with current year Y, for example, it ranges from Y-100 to Y.
                setRulerValue(currentYear - 100, currentYear, getUserBirthYear());

                tvSwitchUnit.setVisibility(View.INVISIBLE);
                yearBirth.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 设置体重标尺
     */
    private void setWeightRulerStyle() {
        int weight = getUserWeight();
        setRulerStyle(50, 5, 5, 1);
        if (isSwitchUnit) {
            // Imperial weight ranges from 44 to 440 and metric weight from 20 to 200, starting at
            // the current or default weight.
            setRulerValue(44, 440, weight);
        } else {
            setRulerValue(20, 200, weight);
        }
    }

    /**
     * 设置身高标尺
     */
    private void setHeighrRulerStyle() {
        int height = getUserHeight();
        if (isSwitchUnit) {
            // Imperial height uses 12-inch partitions over 36 to 95 inches; metric height uses
            // 5-unit partitions over 91 to 241 cm.
            setRulerStyle(100, 12, 12, 12);
            setRulerValue(36, 95, height);
        } else {
            setRulerStyle(50, 5, 5, 1);
            setRulerValue(91, 241, height);
        }
    }

    private int getUserBirthYear() {
        // Also writes the default back into birthYear, so opening step 113 makes 1990 the saved
        // year unless the ruler moves.
        if (birthYear <= 0) {
            birthYear = DEFAULT_BIRTH_YEAR;
        }
        return birthYear;
    }

    /**
     * 获取体重
     *
     * @return 返回当前单位下设置的体重，未设置时返回该单位的默认值
     */
    private int getUserWeight() {
        // Traced: imperial with weightLb 150 gives 150, imperial unset gives 132, metric with
        // weightKg 70 gives 70, and metric unset leaves 0, which falls through to 60.
        int weight = 0;
        if (isSwitchUnit && weightLb > 0) {
            weight = weightLb;
        } else if (isSwitchUnit && weightLb <= 0) {
            weight = DEFAULT_WEIGHT_LB;
        } else if (!isSwitchUnit && weightKg > 0) {
            weight = weightKg;
        }
        return weight > 0 ? weight : DEFAULT_WEIGHT_KG;
    }

    /**
     * 获取身高
     *
     * @return 返回当前单位下设置的身高，未设置时返回该单位的默认值
     */
    private int getUserHeight() {
        // Works like getUserWeight: imperial unset gives 63 inches, and metric unset falls through
        // to 160 cm.
        int height = 0;
        if (isSwitchUnit && heightIn > 0) {
            height = heightIn;
        } else if (isSwitchUnit && heightIn <= 0) {
            height = DEFAULT_HEIGHT_IN;
        } else if (!isSwitchUnit && heightCm > 0) {
            height = heightCm;
        }
        return height > 0 ? height : DEFAULT_HEIHT_CM;
    }

    /**
     * 保存用户当前的设置
     */
    private void saveUserData(int value) {
        // Each ruler value is stored in its unit and converted into the other, so a later switch
        // finds both filled; for example, 70 on the metric weight ruler sets weightKg to 70 and
        // weightLb to UnitConverter.kg2Lbs(70).
        switch (currentType) {
            case 111:
                if (isSwitchUnit) {
                    weightLb = value;
                    weightKg = UnitConverter.lb2Kgs(value);
                } else {
                    weightKg = value;
                    weightLb = UnitConverter.kg2Lbs(value);
                }
                break;
            case 112:
                if (isSwitchUnit) {
                    heightIn = value;
                    heightCm = UnitConverter.inch2Cms(value);
                } else {
                    heightCm = value;
                    heightIn = UnitConverter.cm2Inches(value);
                }
                break;
            case 113:
                birthYear = value;
                break;
        }
    }

    /**
     * 设置标尺的范围值以及初始值
     */
    private void setRulerValue(int start, int end, int origin) {
        // The range and origin are set first, and then refershRule redraws the ruler with them.
        ruler.setStartValue(start);
        ruler.setEndValue(end);
        ruler.setOriginValue(origin);
        ruler.refershRule();

    }

    /**
     * 非简体中文时设置公英制切换按钮的可见性
     */
    private void setSwitchUnitVisibility(int visibility) {
        // When isSimplified() returns true, the visibility is left untouched.
        if (!LanguageUtils.isSimplified()) {
            tvSwitchUnit.setVisibility(visibility);
        }
    }

    private void setUserInfoData(int value) {
        String data;
        // Imperial height is shown as feet and inches, so 63 becomes 5'3"; weight, metric height
        // and years show the plain number.
        if (currentType != 113 && !isWeight && isSwitchUnit) {
            data = (value / 12) + "'" + (value % 12) + "\"";
        } else {
            data = String.valueOf(value);
        }
        tvUserinfoData.setText(data);
    }


}
