package com.caltenex.band.my.utils;

import com.caltenex.band.my.retrofit.ApiStores;

/**
 * 发现页列表项（R.array.discover_item_titles 的顺序）：0 活动、1 健康贴士打开网页，
 * 2 评测报告、3 趣活、4 减肥打开 DiscoverDetailActivity（discover_type 同下标）。
 */
public class DiscoverItemUtils {

    private static final String HEALTH_TIPS_URL = "http://app.vendor.example/cms/help?cid=3";

    private DiscoverItemUtils() {
    }

    /**
     * @return 该项的网页地址，列表详情项为 null
     */
    public static String getDiscoverItemUrl(int position) {
        switch (position) {
            case 0:
                return ApiStores.MOYOUNG_SHOP;
            case 1:
                return HEALTH_TIPS_URL;
            default:
                return null;
        }
    }

    /**
     * @return DiscoverDetailActivity 的 discover_type：2 评测报告，3 趣活，4 减肥
     */
    public static int getDiscoverType(int position) {
        return position;
    }
}
