package com.caltenex.band.my.presenter;

/**
 * Sends the user's settings to the band.
 */
public interface PushUserInfoPresenter {
    /**
     * 身高、体重、年龄、性别
     */
    void sendUserInfo();

    /**
     * 目标步数
     */
    void sendUserGoalStep();

    /**
     * 公制/英制
     */
    void sendMetricSystem();
}
