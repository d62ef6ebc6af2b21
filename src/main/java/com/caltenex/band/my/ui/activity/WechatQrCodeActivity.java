/*
 * Fetches a ticket from the authorize presenter, encodes it as a QR image sized to the on-screen
 * view, and lets the user save that image to the gallery before switching to WeChat. The image
 * view is measured in a posted callback, so the width and height fields are set before the
 * presenter request starts. The ticket arrives in onAuthorizeSuccess, is encoded on the
 * computation scheduler and stored in mQrBitmap. The save handler later writes that bitmap out on
 * the io scheduler. The presenter is released in onDestroy.
 */
package com.caltenex.band.my.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.presenter.WechatAuthorizePresenter;
import com.caltenex.band.my.presenter.impl.WechatAuthorizePresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.WechatAuthorizeView;
import com.caltenex.band.my.utils.AppUtils;
import com.caltenex.band.my.utils.ImageUtils;
import com.caltenex.band.my.utils.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微信二维码扫码绑定
 */
public class WechatQrCodeActivity extends CrpBaseActivity implements WechatAuthorizeView {

    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;

    private WechatAuthorizePresenter mWechatAuthorizePresenter;
    /**
     * Holds null until a ticket has been encoded and shown; the save handler passes whatever is
     * here to the gallery insert.
     */
    private Bitmap mQrBitmap;
    /**
     * Measured pixel size of ivQrCode, used as the encode size so the QR image matches the view.
     */
    private int mQrWidth;
    private int mQrHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr_code);
        ButterKnife.bind(this);

        mWechatAuthorizePresenter = new WechatAuthorizePresenterImpl(this, this);

        // Posting defers the read until after layout; reading getWidth directly in onCreate would
        // give 0 because the view has not been measured yet.
        ivQrCode.post(new Runnable() {

            @Override
            public void run() {
                mQrWidth = ivQrCode.getWidth();
                mQrHeight = ivQrCode.getHeight();
                mWechatAuthorizePresenter.getWechatAuthorize();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the presenter, which was given this activity as its view, gets its teardown
        // call.
        mWechatAuthorizePresenter.onDestroy();
    }

    @OnClick(R.id.tv_save)
    public void onClick() {
        // The gallery write runs on the io scheduler, and the toasts and navigation come back on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<Uri>() {

            @Override
            public void call(Subscriber<? super Uri> subscriber) {
                // One timestamp both names the file, as IMG_ plus the formatted date and time plus
                // .jpg, and is passed to the insert as the time taken.
                long dateTaken = System.currentTimeMillis();
                String filename = "IMG_"
                        + DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";

                Uri uri = ImageUtils.insertImage(getContentResolver(), dateTaken, filename,
                        mQrBitmap, null);
                // A null Uri is emitted rather than an error, so onNext has to handle both
                // outcomes.
                subscriber.onNext(uri);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Uri>() {

                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShort(WechatQrCodeActivity.this, CrpApplication.getContext()
                                .getString(R.string.qr_code_save_error));
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Uri uri) {
                        // A null Uri means no gallery entry was produced, so the error toast shows
                        // and the screen stays open.
                        if (uri == null) {
                            ToastUtils.showShort(WechatQrCodeActivity.this, CrpApplication
                                    .getContext()
                                    .getString(R.string.qr_code_save_error));
                        } else {
                            ToastUtils.showShort(WechatQrCodeActivity.this, CrpApplication
                                    .getContext()
                                    .getString(R.string.qr_code_save_success));
                            // Only a successful save opens WeChat and closes this screen.
                            AppUtils.startAppOfPackageName(WechatQrCodeActivity.this, "com.tencent.mm");
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onAuthorizeSuccess(String qrTicket) {
        // A null or empty ticket shows the failure toast and leaves the image view without a QR
        // code.
        if (TextUtils.isEmpty(qrTicket)) {
            ToastUtils.showShort(this, CrpApplication.getContext().getString(R.string.obtain_qr_code_fail));
        } else {
            // Encoding runs off the main thread, and the result is observed on the main thread
            // because it is set on the ImageView.
            Observable.just(qrTicket)
                    .map(new Func1<String, Bitmap>() {

                        // The measured view size from onCreate is passed in, so this must run only
                        // after the posted measurement.
                        @Override
                        public Bitmap call(String qrContent) {
                            // 配置参数并生成二维码图片
                            return new com.github.yoojia.qrcode.qrcode.d.a_2()
                                    .width(mQrWidth)
                                    .height(mQrHeight)
                                    .build()
                                    .encode(qrContent);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Encoding errors are only printed; no toast appears and mQrBitmap
                            // keeps its previous value.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // Stored so the save button writes exactly the bitmap on screen.
                            mQrBitmap = bitmap;
                            ivQrCode.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Left empty; this screen reacts only to onAuthorizeSuccess.
     */
    @Override
    public void onResult(boolean isAuthorize) {
    }

    @Override
    public void onFailure(String msg) {
    }

}
