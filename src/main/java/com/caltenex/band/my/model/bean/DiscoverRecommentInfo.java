/*
 * Models an article-list reply with the same shape as DiscoverBannerInfo: children that each carry
 * a url and a header title. The two are separate types, so a change to one reply's shape needs no
 * change to the other.
 */
package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * news/discovery.json, evaluation.json and fun.json: discover article lists.
 */
public class DiscoverRecommentInfo {
    private List<ChildrenBean> children;

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public static class ChildrenBean {
        private String url;
        private HeaderBean header;

        public String getUrl() {
            return url;
        }

        public HeaderBean getHeader() {
            return header;
        }

        public static class HeaderBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
