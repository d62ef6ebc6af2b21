package com.caltenex.band.my.presenter;

/**
 * Pushes the goal step count set on the phone to the server.
 */
public interface UploadGoalStepPresenter {
    /**
     * 上传手机设置的目标步数
     * @param goalStep  目标步数
     */
    void uploadGoalSteps(int goalStep);

    /**
     * ondestory
     */
    void onDestroy();
}
