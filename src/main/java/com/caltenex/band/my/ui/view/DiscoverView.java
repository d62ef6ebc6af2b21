/*
 * Callback contract for the discover screen. Separate success callbacks deliver recommendation,
 * banner and weight-loss data, and one failure callback covers all of them. DISCOVER_TYPE is a
 * string key, and the ints 1 to 4 are distinct type codes.
 */
package com.caltenex.band.my.ui.view;

import com.caltenex.band.my.model.bean.DiscoverBannerInfo;
import com.caltenex.band.my.model.bean.DiscoverRecommentInfo;
import com.caltenex.band.my.model.bean.WeightLossInfo;

public interface DiscoverView {

    void onRecommentSuccess(DiscoverRecommentInfo discoverRecommentInfo);

    void onBannerSuccess(DiscoverBannerInfo discoverBannerInfo);

    void onWeightSuccess(WeightLossInfo weightLossInfo);

    void onFailure();

    String DISCOVER_TYPE = "discover_type";
    int DISCOVER_RECOMMEND = 1;
    int DISCOVER_EVALUATION = 2;
    int DISCOVER_FUN = 3;
    int DISCOVER_LOSS = 4;
}
