/*
 * Opens the URL from the LOAD_URL extra in an AdvancedWebView, under a title bar shown only when a
 * TITLE extra is given. Links matched by TaobaoUtils.isTaobaoUrl are handed to
 * TaobaoUtils.openTaobao, both at start and when a loaded page moves to one. With no network, a
 * retry area replaces the WebView, and retry() runs the whole setup again. When IS_SHARE is set,
 * pages can call the "jsBridge" interface to open a share board. Picking a platform snapshots the
 * WebView and shares the page's URL, title and description through UMShareAPI.
 */
package com.caltenex.band.my.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.js.ShareJsInterface;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.BitmapUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NetworkUtils;
import com.caltenex.band.my.utils.ShareUtils;
import com.caltenex.band.my.utils.TaobaoUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import im.delight.android.webview.AdvancedWebView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WebViewActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    @BindView(R.id.tb_webview_title)
    TitleBar tbWebviewTitle;
    @BindView(R.id.webview)
    AdvancedWebView webview;
    @BindView(R.id.load_progress)
    ProgressBar loadProgress;
    @BindView(R.id.net_disconnected_area)
    LinearLayout noNetArea;

    /**
     * Intent extra keys read by initView and initJsShare.
     */
    public static final String LOAD_URL = "load_url";
    public static final String TITLE = "title";
    public static final String IS_SHARE = "is_share";

    /**
     * Created only in initJsShare, so it stays null when sharing is off, hence the null check in
     * onActivityResult.
     */
    private UMShareAPI mShareAPI;

    private ShareJsInterface mJsShareWeeklyInterface;

    /**
     * Platform picked on the share board, kept for the share that starts after the snapshot.
     */
    private SHARE_MEDIA mShareMedia;

    /**
     * Last URL handed off from onPageStarted, so the same one is not opened twice in a row.
     */
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        webview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The WebView and, when sharing is on, the share API both receive the result.
        webview.onActivityResult(requestCode, resultCode, intent);
        if (mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // AdvancedWebView.onBackPressed returns false when it handled Back itself, e.g. by going
        // back in its history; the activity closes only when it returns true.
        if (!webview.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    private void initView() {
        String title = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            tbWebviewTitle.setTitleContent(title);
            tbWebviewTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
            tbWebviewTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(int viewId) {
                    finish();
                }
            });
        } else {
            tbWebviewTitle.setVisibility(View.GONE);
        }

        // An empty URL closes the activity at once, and a matched link is handed off before
        // closing.
        String url = getIntent().getStringExtra(LOAD_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (TaobaoUtils.isTaobaoUrl(url)) {
            TaobaoUtils.openTaobao(this, url);
            finish();
        } else if (!NetworkUtils.isNetworkConnected()) {
            noNetArea.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
        } else {
            noNetArea.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            // The bridge is registered before loadUrl, so the first page loaded can already call
            // it.
            initJsShare();
            webview.setListener(this, this);
            webview.loadUrl(url);
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar hides at 100 and otherwise shows the percentage.
                    if (newProgress == 100) {
                        loadProgress.setVisibility(View.GONE);
                    } else {
                        loadProgress.setVisibility(View.VISIBLE);
                        loadProgress.setProgress(newProgress);
                    }
                }
            });
        }
    }

    private void initJsShare() {
        // JavaScript and the bridge are enabled only when IS_SHARE is true.
        if (getIntent().getBooleanExtra(IS_SHARE, false))  {
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            mJsShareWeeklyInterface = new ShareJsInterface(this, mShareBoardlistener);
            webview.addJavascriptInterface(mJsShareWeeklyInterface, "jsBridge");
            mShareAPI = UMShareAPI.get(this);
        }
    }

    /**
     * A field initializer, so it already exists when initJsShare passes it to ShareJsInterface
     * during onCreate.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
            // Goes on only when ShareUtils.isUnInstall returns false for the chosen platform.
            if (!ShareUtils.isUnInstall(WebViewActivity.this, mShareAPI, share_media)) {
                mShareMedia = share_media;
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        // Both subscribeOn and observeOn use the main thread, so the WebView is
                        // drawn to a bitmap and the share is built on the UI thread.
                        subscriber.onNext(BitmapUtils.getViewBitmap(webview));
                        subscriber.onCompleted();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // URL, title and description are the values the page set through the
                        // bridge; the snapshot becomes the thumbnail.
                        String shareUrl = mJsShareWeeklyInterface.getShareUrl();
                        String title = mJsShareWeeklyInterface.getShareTitle();
                        String des = mJsShareWeeklyInterface.getShareDes();

                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle(title);
                        web.setDescription(des);
                        UMImage image = new UMImage(WebViewActivity.this, bitmap);
                        web.setThumb(image);
                        new ShareAction(WebViewActivity.this).setPlatform(mShareMedia)
                                .setCallback(mShareListener)
                                .withMedia(web)
                                .share();
                    }
                });
            }
        }
    };

    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Only a successful share shows a message.
            ToastUtils.showShort(WebViewActivity.this, getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @OnClick(R.id.btn_retry_action)
    public void retry() {
        // Re-reads the intent and repeats every check, so the page loads once the network is back.
        initView();
    }

    @Override
    public void onPageStarted(String url, Bitmap bitmap) {
        // Hands off each new matched URL that differs from the last one; the WebView's own loading
        // is not stopped here.
        if (!TextUtils.equals(mUrl, url) && TaobaoUtils.isTaobaoUrl(url)) {
            mUrl = url;
            TaobaoUtils.openTaobao(this, url);
        }
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Failures are logged and shown as a toast with the WebView's description.
        LogUtils.e(description + ": " + errorCode);
        ToastUtils.showShort(this, description);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
