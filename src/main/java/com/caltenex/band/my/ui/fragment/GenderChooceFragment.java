/*
 * Lets the user pick a gender during profile setup. A tap on the male or female view writes 1 or 2
 * into the SetUserInfo held by SetUserInfoActivity and then starts SetUserInfoFragment. The two
 * English subtitle views are hidden when LanguageUtils.isZH() returns false.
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SetUserInfo;
import com.caltenex.band.my.ui.activity.SetUserInfoActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.LanguageUtils;

/**
 * 个人信息 - 性别选择
 */

public class GenderChooceFragment extends CrpBaseFragment {
    @BindView(R.id.tv_male_en)
    TextView tvMaleEn;
    @BindView(R.id.tv_female_en)
    TextView tvFemaleEn;
    Unbinder unbinder;

    public static GenderChooceFragment newInstance() {
        return new GenderChooceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sex_chooce, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Subtitles stay visible only when isZH() is true.
        if (!LanguageUtils.isZH()){
            tvMaleEn.setVisibility(View.GONE);
            tvFemaleEn.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.sex_male, R.id.sex_female})
    public void onClick(View view) {
        // The host must be SetUserInfoActivity; the gender is written to the object that
        // getUserInfo returns.
        SetUserInfo userInfo = ((SetUserInfoActivity) getActivity()).getUserInfo();
        // Codes: male 1, female 2. Only these two ids have this handler bound, so one of the cases
        // always runs.
        switch (view.getId()) {
            case R.id.sex_male:
                userInfo.setGendar(1);
                break;
            case R.id.sex_female:
                userInfo.setGendar(2);
                break;
        }
        // Runs after either choice, so the next screen is started only once a gender has been
        // written.
        start(SetUserInfoFragment.newInstance());
    }
}
