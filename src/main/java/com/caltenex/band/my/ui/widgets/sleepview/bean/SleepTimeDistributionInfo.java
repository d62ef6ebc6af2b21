package com.caltenex.band.my.ui.widgets.sleepview.bean;

import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一晚的睡眠分布：按时间先后的睡眠段（类型、起止时间、分钟数）。保存为 JSON。
 * <p>
 * The list starts empty, so parsers can add segments to getDetail() at once.
 */
public class SleepTimeDistributionInfo {

    private List<DeviceSleepDataInfo.DataBean.DetailBean> detail = new ArrayList<>();

    public List<DeviceSleepDataInfo.DataBean.DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DeviceSleepDataInfo.DataBean.DetailBean> detail) {
        this.detail = detail;
    }
}
