/*
 * Holds one page of the article list, where each entry pairs an article title with its detail_url.
 */
package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * cms/article/list: one page of weight-loss articles.
 */
public class WeightLossInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private String detail_url;

        public String getTitle() {
            return title;
        }

        public String getDetail_url() {
            return detail_url;
        }
    }
}
