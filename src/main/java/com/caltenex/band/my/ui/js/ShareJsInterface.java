/*
 * Passes a web page's share request to the share board. share stores the title, description and
 * link in fields, then opens the board on the UI thread. The board listener given to the
 * constructor reads them back through the getters when a platform is picked. Each call overwrites
 * the previous content, so the getters return the most recent request.
 */
package com.caltenex.band.my.ui.js;

import android.webkit.JavascriptInterface;

import com.caltenex.band.my.ui.activity.WebViewActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 网页分享桥：页面调用 jsBridge.share(title, des, url)，这里记下分享内容并打开分享面板；
 * 面板上的选择交给 WebViewActivity 的监听者，它再读回这些内容去分享。
 */
public class ShareJsInterface {

    /**
     * Platforms offered on the board, in display order.
     */
    private static final SHARE_MEDIA[] DISPLAY_LIST = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    private final WebViewActivity mActivity;
    private final ShareBoardlistener mShareBoardlistener;

    private String mShareTitle;
    private String mShareDes;
    private String mShareUrl;

    public ShareJsInterface(WebViewActivity activity, ShareBoardlistener shareBoardlistener) {
        mActivity = activity;
        mShareBoardlistener = shareBoardlistener;
    }

    /**
     * Called from the page's script, on the browser's thread; the board is opened on the main
     * thread.
     */
    @JavascriptInterface
    public void share(String title, String des, String url) {
        mShareTitle = title;
        mShareDes = des;
        mShareUrl = url;
        // The fields are set before the board is posted, so the listener can read this call's
        // content when a platform is chosen.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(mActivity)
                        .setDisplayList(DISPLAY_LIST)
                        .setShareboardclickCallback(mShareBoardlistener)
                        .open();
            }
        });
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public String getShareDes() {
        return mShareDes;
    }

    public String getShareUrl() {
        return mShareUrl;
    }
}
