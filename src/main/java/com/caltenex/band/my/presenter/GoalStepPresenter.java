/*
 * Fetches the goal step count for a token, bound to an RxActivity.
 */
package com.caltenex.band.my.presenter;

import com.trello.rxlifecycle.components.RxActivity;

public interface GoalStepPresenter {
    /**
     * 获取目标步数
     */
    void getGoalSetp(String token, RxActivity rxActivity);

}
