/*
 * Loads the discover screen's banner, fun, recommended, evaluation-report and weight-loss content,
 * the last one by page.
 */
package com.caltenex.band.my.presenter;

public interface DiscoverContentPresenter {
    void getBannerContent();

    void getFunContent();

    void getRecommentContent();

    void getEvaluationReport();

    void getWeightLoss(int curPage);

    void onDestroy();
}
