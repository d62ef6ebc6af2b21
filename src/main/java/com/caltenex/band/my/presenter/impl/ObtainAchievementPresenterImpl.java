/*
 * Downloads the user's achievements, writes them to the local store through AchievementRecordDao,
 * and then asks AccomplishmentView to show the list. Each returned entity updates the most recent
 * local record of its type, or adds a new record when that type has none, so this code never adds
 * a second record for a type that already has one. A reply code of 100030 logs the user out
 * instead of saving. The list is refreshed on both completion and error, so it shows whatever is
 * stored locally even when the request fails.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.entity.AchievementRecord;
import com.caltenex.band.my.db.dao.AchievementRecordDao;
import com.caltenex.band.my.db.dao.achievement.AchievementRecordDaoImpl;
import com.caltenex.band.my.model.bean.AchievementInfo;
import com.caltenex.band.my.presenter.ObtainAchievementPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AccomplishmentView;
import com.caltenex.band.my.utils.AccountUtils;
import com.caltenex.band.my.utils.LanguageUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ObtainAchievementPresenterImpl implements ObtainAchievementPresenter {

    private CrpBaseActivity activity;
    /**
     * Created in the constructor and used only by saveAchievements.
     */
    private AchievementRecordDao recordDao;
    private AccomplishmentView view;

    public ObtainAchievementPresenterImpl(CrpBaseActivity activity, AccomplishmentView view) {
        this.activity = activity;
        this.view = view;
        recordDao = new AchievementRecordDaoImpl();
    }

    @Override
    public void getUserAchievementInfo(String token) {
        // The request is made only with a non-empty token while LanguageUtils.isSimplified is
        // true. Otherwise the list is not refreshed here at all.
        if (!TextUtils.isEmpty(token) && LanguageUtils.isSimplified()) {
            RetrofitClient.getApiStores().getUserAchievementInfo(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<AchievementInfo>() {
                        @Override
                        public void onCompleted() {
                            // Runs after onNext has saved the data, so the list reflects the new
                            // records. It also runs after a logout caused by code 100030.
                            refreshAchievementList();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request the list is still shown from the local data.
                            refreshAchievementList();
                        }

                        @Override
                        public void onNext(AchievementInfo achievementInfo) {
                            int code = achievementInfo.getCode();
                            if (code == 0) {
                                saveAchievements(achievementInfo);
                            } else if (100030 == code) {
                                AccountUtils.logout(activity, true);
                            }
                        }
                    });
        }
    }

    private void refreshAchievementList() {
        if (view != null) {
            //显示成就列表
            view.showAchievementList();
        }
    }

    private void saveAchievements(AchievementInfo achievementInfo) {
        List<AchievementInfo.AchievementEntity> achievementEntities = achievementInfo.getAchievement();
        for (AchievementInfo.AchievementEntity achievementEntity : achievementEntities) {
            // Only the newest record of the type is looked up and overwritten, so older records of
            // the same type stay unchanged.
            AchievementRecord recentRecord = recordDao.getRecentAchievementRecordOfType(achievementEntity.getType());
            int type = achievementEntity.getType();
            int grade = achievementEntity.getValue();
            String achievement = achievementEntity.getText();
            String target = achievementEntity.getText2();
            int present = achievementEntity.getValue2();
            // The server time is in seconds. The 1000L multiplier makes the product long; for
            // example, 1,500,000,000 seconds times 1000 would overflow an int.
            Date date = new Date(achievementEntity.getCreated_at() * 1000L);
            int achievementId = achievementEntity.getId();
            if (recentRecord == null) {
                // No local record of this type exists yet, so all seven fields are set on a new
                // record before it is added.
                AchievementRecord record = new AchievementRecord(null);
                record.setType(type);
                record.setGrade(grade);
                record.setAchievement(achievement);
                record.setTarget(target);
                record.setDate(date);
                record.setPresent(present);
                record.setAchievementId(achievementId);
                recordDao.addAchievementRecord(record);
            } else {
                recentRecord.setAchievement(achievement);
                recentRecord.setTarget(target);
                recentRecord.setGrade(grade);
                recentRecord.setType(type);
                recentRecord.setDate(date);
                recentRecord.setPresent(present);
                recentRecord.setAchievementId(achievementId);
                recordDao.updateAchievementRecord(recentRecord);
            }
        }
    }
}
