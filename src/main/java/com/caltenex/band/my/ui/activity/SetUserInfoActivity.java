/*
 * Hosts the user-info setup flow: a gender-choosing fragment is loaded as the root, and callers
 * fill the shared SetUserInfo returned by getUserInfo. setUserInfoComplete turns it into form
 * fields plus a derived post key and sends them through the presenter. The presenter then calls
 * back updateUserInfoSuccess, which stores the values locally and moves on to band scanning, or
 * showErrorDiglog, which shows a toast.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SetUserInfo;
import com.caltenex.band.my.presenter.UpdateUserInfoPresenter;
import com.caltenex.band.my.presenter.impl.UpdateUserInfoPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.GenderChooceFragment;
import com.caltenex.band.my.ui.view.SetUserInfoView;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.caltenex.band.my.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @file：SetUserInfoActivity.java
 * @description：设置用户信息
 */
public class SetUserInfoActivity extends CrpBaseActivity implements SetUserInfoView {

    @BindView(R.id.tb_setuserinfo_title)
    TitleBar tbSetuserinfoTitle;

    /**
     * A single instance for the activity's lifetime; it is read both when uploading and when
     * saving after success.
     */
    private SetUserInfo userInfo = new SetUserInfo();
    private UpdateUserInfoPresenter mUpdateUserInfoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_info);
        ButterKnife.bind(this);
        // The activity is passed as the view, so the presenter's results arrive in
        // updateUserInfoSuccess or showErrorDiglog.
        mUpdateUserInfoPresenter = new UpdateUserInfoPresenterImpl(this, this);
        initTitle();
        loadGenderFragment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter once the activity goes away.
        mUpdateUserInfoPresenter.onDestroy();
    }

    private void initTitle() {
        tbSetuserinfoTitle.setTitleContent(getString(R.string.user_info));
    }

    public void loadGenderFragment() {
        // Skips loading when the container already holds this fragment, so it is not added twice.
        if (findFragment(GenderChooceFragment.class) == null) {
            loadRootFragment(R.id.fl_setuserinfo_container, GenderChooceFragment.newInstance());
        }
    }

    @Override
    public void updateUserInfoSuccess() {

        // Values are persisted locally only after the server accepted them.
        saveUserInfo(userInfo);

        Intent intent = new Intent(SetUserInfoActivity.this, ScanBandActivity.class);
        intent.putExtra(ScanBandActivity.FINISH_TYPE, ScanBandActivity.SKIP_TYPE);
        startActivity(intent);
        finish();
    }

    @Override
    public void showErrorDiglog(String msg) {
        ToastUtils.showShort(this, msg);
    }

    public void setUserInfoComplete() {
        // Birthday holds a year, so age is the current year minus it: a year 30 before the current
        // one gives "30".
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String age = String.valueOf(currentYear - userInfo.getBirthday());
        String height = String.valueOf(userInfo.getHeight());
        String weight = String.valueOf(userInfo.getWeight());
        String gender = String.valueOf(userInfo.getGendar());
        String mobphone = AppSettings.getUserPhoneNumber();
        String truename = "";

        // The key is built from the same six strings that are sent, in the order phone, name,
        // gender, age, height, weight.
        String postKey = new PostKeyGenerator().getPostKey(mobphone, truename, gender, age, height, weight);

        Map<String, String> values = new HashMap<>();
        values.put("gender", String.valueOf(gender));
        values.put("weight", String.valueOf(weight));
        // Height is sent under the field name "tall".
        values.put("tall", String.valueOf(height));
        values.put("age", String.valueOf(age));
        values.put("truename", truename);
        values.put("mobphone", mobphone);
        values.put("lf_postkey", postKey);
        mUpdateUserInfoPresenter.updateUserInfo(values);
    }

    private void saveUserInfo(SetUserInfo userInfo) {
        int birth = userInfo.getBirthday();
        int height = userInfo.getHeight();
        int weight = userInfo.getWeight();
        int gender = userInfo.getGendar();

        AppSettings.setUserBirthYear(birth);
        AppSettings.setUserHeight(height);
        AppSettings.setUserWeight(weight);
        AppSettings.setUserGendar(gender);
    }

    public SetUserInfo getUserInfo() {
        return userInfo;
    }

}
