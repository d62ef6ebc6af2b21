/*
 * Reads the end time of a night's sleep from its list of sleep segments.
 */
package com.caltenex.band.my.utils;

import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;

import java.util.List;

/**
 * 睡眠时间
 */
public class SleepTimeUtils {

    private SleepTimeUtils() {
    }

    /**
     * 睡眠结束时间：睡眠分布中最后一段的结束时间（HH:mm）
     */
    public static String getSleepEndTime(List<DeviceSleepDataInfo.DataBean.DetailBean> details) {
        // The segments are assumed to be in time order. An empty list throws
        // IndexOutOfBoundsException.
        return details.get(details.size() - 1).getEnd();
    }
}
