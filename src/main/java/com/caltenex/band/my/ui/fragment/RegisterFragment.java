/*
 * Drives the registration screen: it checks the phone number and asks the server for an SMS code,
 * lets the user pick an avatar from the gallery or the camera, and hands nickname, number, code
 * and password to an AccountPresenter. Avatar picking runs as a chain of activity results. A
 * gallery or camera request yields a file path, startCropActivity sends that path to CropActivity
 * under PHOTO_REQUEST_CUT, and the crop result is decoded into the round head view. The camera's
 * target file is kept in tempFile between starting the camera and its result. authTimer is built
 * with the view and cancelled with it, and it starts only after the server confirms that a code
 * was sent.
 */
package com.caltenex.band.my.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SmsCodeInfo;
import com.caltenex.band.my.presenter.AccountPresenter;
import com.caltenex.band.my.presenter.impl.AccountPresenterImpl;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.AccountActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.AuthCodeCountdown;
import com.caltenex.band.my.ui.widgets.CircleImageView;
import com.caltenex.band.my.ui.widgets.cropview.CropActivity;
import com.caltenex.band.my.utils.EditTextUtils;
import com.caltenex.band.my.utils.ImageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RegisterFragment extends CrpBaseFragment {
    /**
     * Request codes that onActivityResult uses to tell the three returning activities apart, so
     * each must differ from the others.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    @BindView(R.id.civ_create_head)
    CircleImageView civCreateHead;
    @BindView(R.id.et_create_nickname)
    EditText etCreateNickname;
    @BindView(R.id.et_create_number)
    EditText etCreateNumber;
    @BindView(R.id.et_create_authcode)
    EditText etCreateAuthcode;
    @BindView(R.id.et_create_password)
    EditText etCreatePassword;
    @BindView(R.id.tv_create_get_authcode)
    TextView tvCreateGetAuthcode;
    @BindView(R.id.tv_create_show_password)
    TextView tvCreateShowPassword;


    private AccountPresenter accountPresenter;
    /**
     * Set only when the camera option is chosen and read back when the camera returns, so it
     * carries the photo location across that round trip; it stays null until then.
     */
    private File tempFile;
    /**
     * Counts down on the get-code label; it is created in onCreateView, so it exists only while
     * the view does.
     */
    private AuthCodeCountdown authTimer;

    /**
     * accountPresenter stays null here (as when the system recreates the screen); register() then
     * makes one for the host AccountActivity.
     */
    public RegisterFragment() {
    }

    public static RegisterFragment newInstance(AccountPresenter accountPresenter) {
        return new RegisterFragment(accountPresenter);
    }

    public RegisterFragment(AccountPresenter accountPresenter) {
        this.accountPresenter = accountPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Binding must come before the countdown is made, because the countdown is given the bound
        // get-code label.
        ButterKnife.bind(this, view);
        authTimer = new AuthCodeCountdown(tvCreateGetAuthcode);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running countdown so it no longer updates the label of a destroyed view.
        authTimer.cancel();
    }

    @OnClick({R.id.civ_create_head, R.id.tv_create_get_authcode,
            R.id.tv_create_show_password, R.id.btn_register_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_create_head:
                showHeadChooceDialog();
                break;
            case R.id.tv_create_get_authcode:
                // The number is trimmed before it is checked, so surrounding spaces do not break
                // the 11-character test.
                String userPhone = etCreateNumber.getText().toString().trim();
                getPhoneAuthcode(userPhone);
                break;
            case R.id.tv_create_show_password:
                EditTextUtils.setEditTextTransformation(etCreatePassword, tvCreateShowPassword);
                break;
            case R.id.btn_register_commit:
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneAuthcode(String userMobile) {
        // Only the length is checked, not the characters; for example, a 10-character entry only
        // shows the warning toast and sends nothing.
        if (TextUtils.isEmpty(userMobile) || userMobile.length() != 11) {
            Toast.makeText(getContext(), getString(R.string.phone_number_warn), Toast.LENGTH_LONG)
                    .show();
        } else {
            // The label is disabled while the request is in flight so repeated taps cannot send
            // several requests; every outcome other than a confirmed send makes it clickable
            // again.
            tvCreateGetAuthcode.setClickable(false);
            PostKeyGenerator postKeyGenerator = new PostKeyGenerator();
            // A key derived from the number by PostKeyGenerator goes with the request alongside
            // the number itself.
            final String code = postKeyGenerator.getPostKey(userMobile);
            // The call runs on the IO scheduler, its result is delivered on the main thread so
            // views can be touched, and the subscription is dropped when the fragment is
            // destroyed.
            RetrofitClient.getApiStores().getRegisterSmsCode(userMobile, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new Subscriber<SmsCodeInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // On any error the label gets back its initial text and is re-enabled,
                            // and any running countdown is cancelled.
                            tvCreateGetAuthcode.setText(getString(R.string.obtain_auth_code));
                            tvCreateGetAuthcode.setClickable(true);
                            authTimer.cancel();
                        }

                        @Override
                        public void onNext(SmsCodeInfo smsCodeInfo) {
                            // A status of 1 inside data means the code was sent (as on the login
                            // screen), and only then does the countdown start. Any other status
                            // shows the server message, if the reply has one, and allows another
                            // try.
                            boolean hasData = smsCodeInfo != null && smsCodeInfo.getData() != null;
                            if (hasData && smsCodeInfo.getData().getStatus() == 1) {
                                authTimer.start();
                            } else {
                                if (hasData) {
                                    Toast.makeText(getContext(), smsCodeInfo.getData().getMsg(),
                                            Toast.LENGTH_LONG).show();
                                }
                                tvCreateGetAuthcode.setClickable(true);
                            }
                        }
                    });
        }
    }

    /**
     * 显示图片选择弹窗
     */
    private void showHeadChooceDialog() {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_photo,
                        getActivity().findViewById(R.id.dialog_photo_root));
        final Dialog dialog = new Dialog(getContext(), R.style.theme_common_dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        LinearLayout llLocalAlbum = dialogView.findViewById(R.id.ll_local_album);
        LinearLayout llCamera = dialogView.findViewById(R.id.ll_camera);
        llLocalAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog first so it is not left over the picker or
                // camera activity.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                //把所有的图片显示出来
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 存储照片文件
                tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to tempFile rather than
                // return it in the result intent, which is why the camera branch of
                // onActivityResult ignores data and checks the file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            }
        });

    }

    /**
     * 获取文件的名字
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Produces names like IMG_ followed by the date and time to the second, then .png, so two
        // photos taken in the same second share one file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, including the super call, which runs
        // only after a successful one.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    // Cropping starts only if tempFile was set and the file is on disk; otherwise
                    // the result is dropped.
                    if (tempFile != null && tempFile.exists()) {
                        startCropActivity(tempFile.getPath());
                        // 从摄像头中获取图片
                        LogUtils.e("当选择从拍照获取图片时" + tempFile.getPath());
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data == null) {
                        break;
                    } else {
                        // 从相册中获取图片
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        // 获得图片的uri
                        Uri uri = data.getData();
                        LogUtils.e("onActivityResult uri " + uri);
                        if (uri == null) {
                            break;
                        }
                        // A file: URI already carries the path; any other URI, such as a content:
                        // URI from a media provider, is resolved through the DATA column below.
                        if (uri.toString().startsWith("file")) {
                            // 获得图片的路径()
                            String path = uri.getPath();
                            LogUtils.e("onActivityResult path " + path);
                            startCropActivity(path);
                        } else {
                            // 用提供器查询图片
                            Cursor cursor = getActivity().getContentResolver().query(uri,
                                    filePathColumns,
                                    null, null, null);
                            // A null cursor or an empty result leaves the avatar unchanged; a
                            // non-null cursor is closed whether or not it had a row.
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    // 获得图片的路径名
                                    String picturePath = cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow
                                                            (MediaStore.Images.Media.DATA));
                                    LogUtils.e("onActivityResult path " + picturePath);
                                    startCropActivity(picturePath);
                                }
                                // 关闭资源
                                cursor.close();
                            }
                        }
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    // data carries the crop's saved path from CropActivity, which setPicToView
                    // reads.
                    if (data != null) {
                        // 设置图片到自定义 CircleImageView
                        setPicToView(data);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示图片
     */
    private void setPicToView(Intent picData) {
        // Reads the path CropActivity stored under crop_avatar_save_path and decodes it; the
        // decoded bitmap is recycled once the bitmap returned by ImageUtils (called with 30) has
        // been set on the view.
        String filePath = picData.getStringExtra("crop_avatar_save_path");
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Bitmap roundedCornerBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 30);
        civCreateHead.setImageBitmap(roundedCornerBitmap);
        bitmap.recycle();
    }

    /**
     * 跳转到裁剪图片页面
     *
     * @param path 图片路径
     */
    private void startCropActivity(String path) {
        // The source path goes to CropActivity under crop_avatar_path, and its result comes back
        // under PHOTO_REQUEST_CUT.
        Intent intent = new Intent(getContext(), CropActivity.class);
        intent.putExtra("crop_avatar_path", path);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Collects the four trimmed fields and passes them to the presenter in the order nickname,
     * mobile, code, password; no validation happens here.
     */
    private void register() {
        String nickName = etCreateNickname.getText().toString().trim();
        String password = etCreatePassword.getText().toString().trim();
        String mobile = etCreateNumber.getText().toString().trim();
        String authCode = etCreateAuthcode.getText().toString().trim();
        // The cast requires the host activity to be an AccountActivity.
        if (accountPresenter == null) {
            accountPresenter = new AccountPresenterImpl((AccountActivity) getActivity());
        }
        accountPresenter.register(nickName, mobile, authCode, password);

    }
}
