/*
 * Shows the user's profile summary screen: a default avatar chosen by gender, the nickname, goal
 * steps, and achievement figures (best steps, total distance with its unit, days the goal was
 * met), plus rows that open other screens. Values come from AppSettings and from an
 * AchievementRecordDao created in onCreateView, so onLazyInitView, onHiddenChanged and the event
 * handlers all need that DAO and the bound views in place first. Achievements are filled by two
 * routes: setUserAchievement reads per-type records, while calculateAchievementInfo reads one
 * aggregate and formats the distance with its unit. EventBus stays registered from onCreateView to
 * onDestroyView, and in that window main-thread events refresh the avatar, name, goal and figures.
 */
package com.caltenex.band.my.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.AchievementRecord;
import com.caltenex.band.my.feedback.FeedbackHelper;
import com.caltenex.band.my.db.achievementinfo.AchievementInfo2;
import com.caltenex.band.my.db.dao.AchievementRecordDao;
import com.caltenex.band.my.db.dao.achievement.AchievementRecordDaoImpl;
import com.caltenex.band.my.event.LabelEvent;
import com.caltenex.band.my.event.AvatarChangeEvent;
import com.caltenex.band.my.event.UnitSwitchEvent;
import com.caltenex.band.my.event.NameEvent;
import com.caltenex.band.my.presenter.impl.ObtainAchievementPresenterImpl;
import com.caltenex.band.my.presenter.impl.WechatAuthorizePresenterImpl;
import com.caltenex.band.my.ui.activity.AboutUsActivity;
import com.caltenex.band.my.ui.activity.BindAccountActivity;
import com.caltenex.band.my.ui.activity.GoalSettingActivity;
import com.caltenex.band.my.ui.activity.UserInfoActivity;
import com.caltenex.band.my.ui.activity.WebViewActivity;
import com.caltenex.band.my.ui.activity.WechatQrCodeActivity;
import com.caltenex.band.my.ui.activity.WechatSportActivity;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.view.AccomplishmentView;
import com.caltenex.band.my.ui.view.WechatAuthorizeView;
import com.caltenex.band.my.ui.widgets.CircleImageView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ConfigUtils;
import com.caltenex.band.my.utils.DistanceUtils;
import com.caltenex.band.my.utils.ToastUtils;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both AccomplishmentView and WechatAuthorizeView, so the two presenters it creates
 * report back into this fragment through showAchievementList, onFailure and onResult.
 */
public class UserFragment extends CrpBaseFragment
        implements AccomplishmentView, WechatAuthorizeView{

    @BindView(R.id.ll_name_area)
    LinearLayout llNameArea;
    @BindView(R.id.iv_user_head)
    CircleImageView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_max_steps)
    TextView tvUserMaxSteps;
    @BindView(R.id.tv_user_total_distance)
    TextView tvUserTotalDistance;
    @BindView(R.id.tv_user_total_days)
    TextView tvUserTotalDays;
    @BindView(R.id.tv_user_goal_steps)
    TextView tvUserGoalSteps;
    @BindView(R.id.account_setting)
    RelativeLayout accountSetting;
    @BindView(R.id.wechat_sport)
    RelativeLayout wechatSport;
    @BindView(R.id.online_service)
    RelativeLayout onlineService;
    @BindView(R.id.user_feedback)
    RelativeLayout userFeedback;
    @BindView(R.id.tv_user_total_distance_unit)
    TextView tvUserTotalDistanceUnit;
    @BindView(R.id.about_us_line)
    View aboutUsLine;
    @BindView(R.id.user_profile)
    RelativeLayout userProfile;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; a binding throws if
     * unbound twice, so each created view must be unbound exactly once.
     */
    Unbinder unbinder;
    /**
     * Recreated on every onCreateView; both the per-type record list and the aggregated
     * AchievementInfo2 are read from it.
     */
    private AchievementRecordDao mAchievementRecordDao;

    /**
     * Attaches an empty argument Bundle; no arguments are read anywhere in this class.
     */
    public static UserFragment newInstance() {
        Bundle args = new Bundle();

        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registering here and unregistering in onDestroyView gives one registration per view;
        // EventBus rejects a second registration of the same subscriber, so the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        mAchievementRecordDao = new AchievementRecordDaoImpl();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible triggers a refresh, and it uses the aggregate path, which
        // also rewrites the distance unit label.
        if (!hidden) {
            getAchievementInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind keeps event handlers from running against view fields that
        // unbind is about to set to null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support Fragment's private child fragment manager via reflection
        try {
            // Looks up the private field by name on the support Fragment class; if that field does
            // not exist the exception is rethrown unchecked and detach crashes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this,null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Order matters: stored settings first, then the locally stored records, then a presenter
        // request whose reply arrives in showAchievementList and repaints from the records;
        // setViewOfLocaler runs last to hide rows. getActivity() must be a CrpBaseActivity or the
        // cast throws ClassCastException.
        setDefaultAvater();
        setUserNickname(AppSettings.getUserNickname());
        // String.valueOf of an int is never empty, so the goal text is always set here, for
        // example 8000 becomes "8000" followed by the step string.
        setUserGoalSteps(String.valueOf(AppSettings.getUserGoalSteps()));
        setUserAchievement();
        new ObtainAchievementPresenterImpl((CrpBaseActivity) getActivity(), this).getUserAchievementInfo(AppSettings.getToken());
        setViewOfLocaler();
    }

    @OnClick({
            R.id.user_info_area,
            R.id.account_setting,
            R.id.wechat_sport,
            R.id.user_goal,
            R.id.online_service,
            R.id.user_feedback,
            R.id.about_us,
            R.id.user_profile,
    })
    public void onClick(View view) {
        // Shared by every case that breaks out of the switch; wechat_sport and user_feedback
        // return early, so this intent is never started for them.
        Intent intent = new Intent();
        switch (view.getId()) {
            // The header area and the profile row open the same screen.
            case R.id.user_info_area:
            case R.id.user_profile:
                intent.setClass(getContext(), UserInfoActivity.class);
                break;
            case R.id.account_setting:
                intent.setClass(getContext(), BindAccountActivity.class);
                break;
            case R.id.wechat_sport:
                // The binding status comes back through onResult, which opens the screen.
                new WechatAuthorizePresenterImpl((CrpBaseActivity) getActivity(), this).getWechatOfficialBindingStatus();
                return;
            case R.id.online_service:
                // WebViewActivity receives the page address under "load_url" and its title under
                // "title".
                intent.setClass(getContext(), WebViewActivity.class);
                intent.putExtra("load_url", ConfigUtils.getOperationGuideUrl());
                intent.putExtra("title", getString(R.string.operation_guide));
                break;
            case R.id.user_goal:
                intent.setClass(getContext(), GoalSettingActivity.class);
                break;
            case R.id.user_feedback:
                FeedbackHelper.openFeedback();
                return;
            case R.id.about_us:
                intent.setClass(getContext(), AboutUsActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    public void showAchievementList() {
        // Nothing is passed in; the figures are repainted from whatever the DAO returns at this
        // moment.
        setUserAchievement();
    }

    @Override
    public void onAuthorizeSuccess(String openid) {
    }

    @Override
    public void onFailure(String message) {
        // Shows the presenter's error text as a short toast.
        ToastUtils.showShort(getContext(), message);
    }

    @Override
    public void onResult(boolean result) {
        // The destination is chosen from two stored flags rather than from result: both true opens
        // WechatSportActivity, either one false opens WechatQrCodeActivity.
        Intent intent = new Intent();
        if (AppSettings.getWechatBand() && AppSettings.getBoundWechatOfficialStatus()) {
            intent.setClass(getContext(), WechatSportActivity.class);
        } else {
            intent.setClass(getContext(), WechatQrCodeActivity.class);
        }
        startActivity(intent);
    }

    /**
     * MAIN thread mode lets all four handlers touch views directly even when an event is posted
     * from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchImperialUnitEvent(UnitSwitchEvent event) {
        // Uses the aggregate path because only it reformats the distance and rewrites the unit
        // label.
        getAchievementInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarEvent(AvatarChangeEvent event) {
        // Still shows only a gender-based default image; no custom picture is loaded here.
        setDefaultAvater();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNicknameEvent(LabelEvent event) {
        // The new nickname travels in text; an empty value falls back to the default name.
        setUserNickname(event.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGoalStepEvent(NameEvent event) {
        // Goal steps travel as a string in name; an empty value leaves the old text.
        setUserGoalSteps(event.name);
    }

    private void setViewOfLocaler() {
        // Hides the name area and the WeChat, online-service, feedback and account rows, and shows
        // the profile row instead; click listeners stay attached, but a gone view cannot be
        // tapped.
        llNameArea.setVisibility(View.GONE);
        userProfile.setVisibility(View.VISIBLE);
        wechatSport.setVisibility(View.GONE);
        onlineService.setVisibility(View.GONE);
        userFeedback.setVisibility(View.GONE);
        accountSetting.setVisibility(View.GONE);
    }

    /**
     * Refresh entry shared by onHiddenChanged and the unit-switch event.
     */
    private void getAchievementInfo() {
        calculateAchievementInfo();
    }

    private void setUserGoalSteps(String goalSteps) {
        // A null or empty value leaves the current text unchanged.
        if (!TextUtils.isEmpty(goalSteps)) {
            tvUserGoalSteps.setText(goalSteps + getString(R.string.step));
        }
    }

    private void setDefaultAvater() {
        // Gender code 1 gives the male image; every other value gives the female image.
        if (AppSettings.getUserGendar() == 1) {
            ivUserHead.setImageResource(R.drawable.ic_default_male);
        } else {
            ivUserHead.setImageResource(R.drawable.ic_default_female);
        }
    }

    private void setUserNickname(String nickname) {
        String displayName = TextUtils.isEmpty(nickname) ? getString(R.string.default_nickname) : nickname;
        tvUserName.setText(displayName);
    }

    private void setUserAchievement() {
        // Null entries and types other than 1, 2 and 4 are skipped; if several records share a
        // type, the last one wins because each writes the same view.
        for (AchievementRecord achievement : mAchievementRecordDao.getAllAchievementRecord()) {
            if (achievement != null) {
                int present = achievement.getPresent();
                // Record types: 1 = best steps, 2 = total distance, 4 = days the goal was met
                switch (achievement.getType()) {
                    case 1:
                        tvUserMaxSteps.setText(String.valueOf(present));
                        break;
                    case 2:
                        // Integer division truncates: a present value of 2500 shows "2", and
                        // anything below 1000 shows "0"; the unit label is left as it is.
                        tvUserTotalDistance.setText(String.valueOf(present / 1000));
                        break;
                    case 4:
                        tvUserTotalDays.setText(String.valueOf(present));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void calculateAchievementInfo() {
        // A null result leaves all four views unchanged.
        AchievementInfo2 achievementInfo = mAchievementRecordDao.calculateAchievementInfo();
        if (achievementInfo != null) {
            int bestSteps = achievementInfo.getBestSteps();
            int goalsMet = achievementInfo.getGoalsMet();
            // Distance is formatted as text here, unlike the truncated integer in
            // setUserAchievement, and the unit label is set alongside it.
            String totalDistanceText = DistanceUtils.formatTotalSportDistance(achievementInfo.getTotalDistance());

            tvUserMaxSteps.setText(String.valueOf(bestSteps));
            tvUserTotalDays.setText(String.valueOf(goalsMet));
            tvUserTotalDistance.setText(totalDistanceText);
            tvUserTotalDistanceUnit.setText(DistanceUtils.getSportStatisticsDistanceUnit());
        }
    }

}
