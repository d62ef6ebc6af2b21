/*
 * Shows the profile kept in AppSettings (gender, age, height, weight, nickname, avatar) and lets
 * the user change it. Gender and the numeric fields are edited in SetOthersActivity, and avatar
 * pictures come from the gallery or camera, usually through CropActivity. Every result comes back
 * through onActivityResult, which writes AppSettings and redraws the matching TextView. The
 * nickname is edited inline and saved when onLayoutChange sees the keyboard close. isImperialUnit
 * records the unit system the screen was drawn in, and the display helpers format by it. On
 * finish() the stored profile is uploaded through the presenter and then sent to the band.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.LabelEvent;
import com.caltenex.band.my.event.UserInfoChangeEvent;
import com.caltenex.band.my.presenter.PushUserInfoPresenter;
import com.caltenex.band.my.presenter.UpdateUserInfoPresenter;
import com.caltenex.band.my.presenter.impl.PushUserInfoPresenterImpl;
import com.caltenex.band.my.presenter.impl.UpdateUserInfoPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.SetUserInfoView;
import com.caltenex.band.my.ui.widgets.CircleImageView;
import com.caltenex.band.my.ui.widgets.cropview.CropActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.AvatarCacheUtils;
import com.caltenex.band.my.utils.ImageUtils;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.caltenex.band.my.utils.ToastUtils;
import com.caltenex.band.my.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：编辑个人信息.
 */
public class UserInfoActivity extends CrpBaseActivity implements View.OnLayoutChangeListener, SetUserInfoView {

    /**
     * Request codes for startActivityForResult, each matched by a case in onActivityResult; they
     * are separate from the type values 1 to 4 that SetOthersActivity receives in
     * "set_user_others_type".
     */
    private final int NICKNAME = 0;
    private final int GENDER = 1;
    private final int AGE = 2;
    private final int HEIGHT = 3;
    private final int WEIGHT = 4;
    private final int GALLERY = 5;
    private final int CAMERA = 6;
    private final int CROP = 7;
    @BindView(R.id.tv_user_info_title)
    TextView tvUserInfoTitle;
    @BindView(R.id.civ_user_info_avatar)
    CircleImageView civUserInfoAvatar;
    @BindView(R.id.tv_user_info_nickname)
    TextView tvUserInfoNickname;
    @BindView(R.id.et_user_info_nickname)
    EditText etUserInfoNickname;
    @BindView(R.id.tv_user_info_gender)
    TextView tvUserInfoGender;
    @BindView(R.id.tv_user_info_age)
    TextView tvUserInfoAge;
    @BindView(R.id.tv_user_info_height)
    TextView tvUserInfoHeight;
    @BindView(R.id.tv_user_info_weight)
    TextView tvUserInfoWeight;
    @BindView(R.id.user_info_root)
    View userInfoRoot;
    @BindView(R.id.user_info_avatar)
    RelativeLayout userInfoAvatar;
    @BindView(R.id.user_info_nickname)
    RelativeLayout userInfoNickname;
    //键盘默认的高度
    private int keyHeight = 0;
    /**
     * Set only by setNickname; onLayoutChange acts on a layout change only while this is true, so
     * resizes not caused by the nickname keyboard are ignored.
     */
    private boolean isShowSoft = false;
    /**
     * Unit system the height and weight text is currently drawn in; onActivityResult compares it
     * with the live setting to detect a switch made while this screen was away.
     */
    private boolean isImperialUnit;
    private InputMethodManager inputMethodManager;
    /**
     * Created in onCreate and released in onDestroy; alertUserInfo uses it from finish(), which
     * runs before onDestroy.
     */
    private UpdateUserInfoPresenter userInfoPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        // Must be read before initView, because setUserHeight and setUserWeight format by it.
        isImperialUnit = AppSettings.isSwitchImperialUnit();
        initView();

        // The activity is passed as the view, so upload errors come back through showErrorDiglog.
        userInfoPresenter = new UpdateUserInfoPresenterImpl(this, this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取屏幕高度
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfoRoot.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userInfoPresenter.onDestroy();
    }

    /**
     * Leaving (exit or Back) uploads and pushes the profile; from onDestroy the upload, bound to
     * DESTROY, would be cut off before it went out.
     */
    @Override
    public void finish() {
        // The upload reads everything from AppSettings, so each edit must be written there before
        // this point; pushUserInfo then notifies the band.
        alertUserInfo();
        pushUserInfo();
        super.finish();
    }

    /**
     * 根据计算键盘的弹起与隐藏.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The root's bottom edge moving down by more than keyHeight (a quarter of the display
        // height, e.g. 480 px on a 1920 px display) counts as the keyboard closing; zero edges
        // from a first layout are skipped.
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight && isShowSoft) {
            String nickname = etUserInfoNickname.getText().toString().trim();
            // An unchanged nickname is not saved, and the EditText stays visible with isShowSoft
            // still set.
            if (!TextUtils.equals(nickname, AppSettings.getUserNickname())) {
                etUserInfoNickname.setVisibility(View.GONE);
                tvUserInfoNickname.setVisibility(View.VISIBLE);
                tvUserInfoNickname.setText(nickname);
                AppSettings.setUserNickname(nickname);
                isShowSoft = false;
                // LabelEvent carries the new nickname and is posted only when the name actually
                // changed.
                BleCmdPoster.postEvent(new LabelEvent(nickname));
            }
        }
    }

    private void initView() {
        tvUserInfoTitle.setText(getString(R.string.user_info).toUpperCase());
        String nickname = AppSettings.getUserNickname();
        tvUserInfoNickname.setText(nickname);

        int userGendar = AppSettings.getUserGendar();
        int userAge = AppSettings.getUserBirthYear();

        int userWeight = AppSettings.getUserWeight();
        int userHeight = AppSettings.getUserHeight();

        String avatarFilePath = AvatarCacheUtils.getAvaterPath();
        String gender = getString(R.string.male);
        if (userGendar == SEX_FEMALE) {
            gender = getString(R.string.female);
        }
        tvUserInfoGender.setText(gender);

        // A cached avatar file takes priority; with no path, a default picture is chosen by
        // gender.
        if (!TextUtils.isEmpty(avatarFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarFilePath);
            civUserInfoAvatar.setImageBitmap(bitmap);
        } else {
            //2为女性，其余为男性.
            if (userGendar == SEX_FEMALE) {
                civUserInfoAvatar.setImageResource(R.drawable.ic_default_female);
            } else {
                civUserInfoAvatar.setImageResource(R.drawable.ic_default_male);
            }
        }

        setUserAge(userAge);
        setUserHeight(userHeight);
        setUserWeight(userWeight);

        // Hides the avatar and nickname rows, so setAvatar and setNickname cannot be reached by
        // tapping them.
        setViewOfLocaler();
    }

    private void setViewOfLocaler() {
        userInfoAvatar.setVisibility(View.GONE);
        userInfoNickname.setVisibility(View.GONE);
    }

    /**
     * 退出.
     */
    @OnClick(R.id.iv_avatar_info_exit)
    public void exit() {
       finish();
    }

    /**
     * 设置头像.
     */
    @OnClick(R.id.user_info_avatar)
    public void setAvatar() {
        chooseImageSource();
    }

    /**
     * 选择头像图片源: 本地相册/相机.
     */
    private void chooseImageSource() {
        // Dialog offering gallery or camera; each choice starts its activity and dismisses the
        // dialog, and the picture comes back to onActivityResult under GALLERY or CAMERA.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_photo,
                (ViewGroup) findViewById(R.id.dialog_photo_root));
        final Dialog dialog = new Dialog(this, R.style.theme_common_dialog);
        dialog.setContentView(dialogView);
        dialog.show();

        LinearLayout localAlbumLayout = (LinearLayout) dialogView.findViewById(R.id.ll_local_album);
        LinearLayout cameraLayout = (LinearLayout) dialogView.findViewById(R.id.ll_camera);

        localAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, GALLERY);
                dialog.dismiss();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA);
                dialog.dismiss();
            }
        });
    }

    /**
     *  设置昵称.
     */
    @OnClick(R.id.user_info_nickname)
    public void setNickname() {
        // Swaps the label for an EditText filled with the current name.
        String nickname = tvUserInfoNickname.getText().toString();
        tvUserInfoNickname.setVisibility(View.GONE);
        etUserInfoNickname.setVisibility(View.VISIBLE);
        etUserInfoNickname.setText(nickname);
        etUserInfoNickname.requestFocus();
        // The cursor goes to the end of the text but no further than index 10, e.g. a 14-character
        // name puts it at 10.
        int nicknameLength = nickname.length();
        if (nicknameLength > 10) {
            nicknameLength = 10;
        }
        etUserInfoNickname.setSelection(nicknameLength);
        // Opens the keyboard; setting isShowSoft then lets onLayoutChange save the name when the
        // keyboard closes.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        isShowSoft = true;
    }

    /**
     * 设定性别
     */
    @OnClick(R.id.user_info_gender)
    public void setGender() {
        // The second argument is the type SetOthersActivity receives; the third is the request
        // code that onActivityResult switches on.
        startSetOthersActivityForResult(tvUserInfoGender, 1, GENDER);
    }

    /**
     * 设定年龄.
     */
    @OnClick(R.id.user_info_age)
    public void setAge() {
        startSetOthersActivityForResult(tvUserInfoAge, 2, AGE);
    }

    /**
     * 设定身高.
     */
    @OnClick(R.id.user_info_height)
    public void setHeight() {
        startSetOthersActivityForResult(tvUserInfoHeight, 3, HEIGHT);
    }

    /**
     * 设定体重.
     */
    @OnClick(R.id.user_info_weight)
    public void setWeight() {
        startSetOthersActivityForResult(tvUserInfoWeight, 4, WEIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and null data are ignored, so nothing is written.
        if (resultCode == RESULT_OK) {
            // Read fresh, because the unit setting may have changed since isImperialUnit was
            // captured.
            boolean isSwitchImperialUnit = AppSettings.isSwitchImperialUnit();
            if (data != null) {
                Uri uri;
                String others = "";
                switch (requestCode) {
                    case NICKNAME:
                        others = data.getStringExtra("nickname");
                        if (!TextUtils.equals(others, AppSettings.getUserNickname())) {
                            tvUserInfoNickname.setText(others);
                            AppSettings.setUserNickname(others);
                        }
                        break;
                    case GENDER:
                        others = data.getStringExtra("set_user_others_content");
                        if (!TextUtils.isEmpty(others)) {
                            // Any non-empty value other than the male string is taken as female;
                            // an empty result changes nothing.
                            int gender = SEX_FEMALE;
                            if (others.equals(getString(R.string.male))) {
                                gender = SEX_MALE;
                            }
                            if (gender != AppSettings.getUserGendar()) {
                                AppSettings.setUserGendar(gender);
                                tvUserInfoGender.setText(others);
                                // UserInfoChangeEvent is posted only when the stored gender
                                // actually changes.
                                BleCmdPoster.postEvent(new UserInfoChangeEvent());
                            }
                        }
                        break;
                    case AGE:
                        // The returned value is stored through setUserBirthYear and shown as is;
                        // zero or negative values are dropped.
                        int age = Integer.valueOf(data.getStringExtra("set_user_others_content"));
                        if (age > 0) {
                            if (age != AppSettings.getUserBirthYear()) {
                                setUserAge(age);
                                AppSettings.setUserBirthYear(age);
                            }
                        }
                        break;
                    case HEIGHT:
                        int height = Integer.valueOf(data.getStringExtra("set_user_others_content"));
                        if (height > 0) {
                            // On a unit switch, the stored weight is converted to the new unit,
                            // and both height and weight are rewritten and redrawn even if the
                            // height equals the stored one; this break leaves the switch, so the
                            // equality check below is skipped.
                            if (isImperialUnit != isSwitchImperialUnit) {
                                isImperialUnit = isSwitchImperialUnit;

                                int intWeight = AppSettings.getUserWeight();
                                int weight = isImperialUnit?UnitConverter.kg2Lbs(intWeight):UnitConverter.lb2Kgs(intWeight);

                                updateUserHeight(height);
                                updateUserWeight(weight);
                                break;
                            }
                            int userHeight = AppSettings.getUserHeight();
                            if (userHeight != height) {
                                updateUserHeight(height);
                            }
                        }
                        break;
                    case WEIGHT:
                        int weight = Integer.valueOf(data.getStringExtra("set_user_others_content"));
                        if (weight > 0) {
                            // Mirrors the height case: on a unit switch, the stored height is
                            // converted (cm2Inches when switching to imperial) and both values are
                            // rewritten.
                            if (isImperialUnit != isSwitchImperialUnit) {
                                isImperialUnit = isSwitchImperialUnit;

                                int intHeight = AppSettings.getUserHeight();
                                int convertedHeight = isImperialUnit?UnitConverter.cm2Inches(intHeight):UnitConverter.inch2Cms(intHeight);

                                updateUserHeight(convertedHeight);
                                updateUserWeight(weight);
                                break;
                            }
                            int userWeight = AppSettings.getUserWeight();
                            if (userWeight != weight) {
                                updateUserWeight(weight);
                            }
                        }
                        break;
                    case GALLERY:
                    case CAMERA:
                        // A content Uri is resolved to a file path and sent to cropping; with no
                        // Uri, the Bitmap in the "data" extra is shown, cached and announced at
                        // once, with no cropping.
                        uri = data.getData();
                        if (uri != null) {
                            String path = ImageUtils.getImageAbsolutePath(this, uri);
                            startCropActivity(path);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap bmp = (Bitmap) extras.get("data");
                                civUserInfoAvatar.setImageBitmap(bmp);
                                AvatarCacheUtils.saveAvatar(bmp);
                                BleCmdPoster.postEvent(new UserInfoChangeEvent());
                            }
                        }
                        break;
                    case CROP:
                        // CropActivity returns the path of the saved crop; the avatar is decoded
                        // from that file, and the event is posted only when a path came back.
                        String cropFilePath = data.getStringExtra("crop_avatar_save_path");
                        if (cropFilePath != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(cropFilePath);
                            civUserInfoAvatar.setImageBitmap(bitmap);
                            BleCmdPoster.postEvent(new UserInfoChangeEvent());
                        }
                        break;
                }
            }
        }
    }

    private void updateUserWeight(int weight) {
        setUserWeight(weight);
        AppSettings.setUserWeight(weight);
    }

    private void updateUserHeight(int height) {
        // Heights of zero or below are never stored or shown.
        if (height > 0) {
            setUserHeight(height);
            AppSettings.setUserHeight(height);
        }
    }

    /**
     * 上传用户个人信息.
     */
    public void alertUserInfo() {
        // The age sent is the current calendar year minus the stored birth year.
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - AppSettings.getUserBirthYear());
        String height = String.valueOf(AppSettings.getUserHeight());
        String weight = String.valueOf(AppSettings.getUserWeight());
        String gender = String.valueOf(AppSettings.getUserGendar());

        String phoneNum = AppSettings.getUserPhoneNumber();
        String realName = AppSettings.getUserNickname();
        // The key is computed from the same phone, name, gender, age, height and weight strings
        // that go into params.
        String postKey = new PostKeyGenerator().getPostKey(phoneNum, realName, gender, age, height, weight);

        // Height is sent as "tall" and the nickname as "truename".
        Map<String, String> params = new HashMap<>();
        params.put("gender", String.valueOf(gender));
        params.put("weight", String.valueOf(weight));
        params.put("tall", String.valueOf(height));
        params.put("age", String.valueOf(age));
        params.put("truename", realName);
        params.put("mobphone", phoneNum);
        params.put("lf_postkey", postKey);
        userInfoPresenter.updateUserInfo(params);
    }

    @Override
    public void updateUserInfoSuccess() {

    }

    /**
     * 上传用户信息到设备.
     */
    private void pushUserInfo() {
        // When BandTypes.isYcXyBand() is true, BleCommand(1) is queued on YcCommandQueue.
        // Otherwise the push is flagged in AppSettings, and user info and the unit system are sent
        // through a new presenter.
        if (BandTypes.isYcXyBand()) {
            YcCommandQueue.getInstance().insertCmdQueue(new BleCommand(1));
        } else {
            AppSettings.setPushUserInfo(true);
            PushUserInfoPresenter pushUserInfoPresenter = new PushUserInfoPresenterImpl();
            pushUserInfoPresenter.sendUserInfo();
            pushUserInfoPresenter.sendMetricSystem();
        }
    }

    @Override
    public void showErrorDiglog(String error) {
        // No toast is shown for errors that arrive after finish() has begun.
        if (!isFinishing()) {
            ToastUtils.showShort(this, error);
        }
    }

    private void startSetOthersActivityForResult(TextView tv, int type, int requestCode) {
        String tag = tv.getText().toString();
        String numbers = tag;

        // Nickname and gender are passed as shown. Other fields are reduced to a number by
        // getNumbers, e.g. 5'10" becomes 70.
        if (tv != tvUserInfoNickname && tv != tvUserInfoGender) {
            numbers = getNumbers(tag);
        }

        Intent intent = new Intent(this, SetOthersActivity.class);
        intent.putExtra("set_user_others_content", numbers);
        intent.putExtra("set_user_others_type", type);
        startActivityForResult(intent, requestCode);
    }

    private void setUserAge(int age) {
        tvUserInfoAge.setText(String.valueOf(age));
    }

    private void setUserHeight(int height) {
        String userHeight = "";

        if (isImperialUnit) {
            // Imperial height is stored as total inches and split into feet and inches, e.g. 70
            // gives 5 and 10, shown as 5'10".
            userHeight = height / 12 + "'" + height % 12 + "\"";
        } else {
            userHeight = height + getString(R.string.height_unit);
        }

        tvUserInfoHeight.setText(userHeight);
    }

    private void setUserWeight(int weight) {
        String userWeight = "";

        if (isImperialUnit) {
            userWeight = getString(R.string.weight_unit_lb);
        } else {
            userWeight = getString(R.string.weight_unit);
        }

        // The number is shown with the unit string appended and is not converted here.
        tvUserInfoWeight.setText(weight + userWeight);
    }

    /**
     * Collects every run of digits. None gives an empty string, and one gives that number, e.g.
     * "170" followed by a unit gives "170". Two or more are read as feet and inches and turned
     * into total inches, with any further numbers ignored: 5'10" gives 10 + 5 * 12 = 70.
     */
    public String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);

        List<Integer> list = new ArrayList<>();
        while (matcher.find()) {
            int temp = Integer.valueOf(matcher.group(0));
            list.add(temp);
        }
        int size = list.size();

        String numbers = "";
        if (size <= 0) {
            return numbers;
        } else if (size == 1) {
            numbers = String.valueOf(list.get(0));
        } else {
            // 英尺和英寸换算为总英寸
            int feet = list.get(0);
            numbers = String.valueOf(list.get(1) + feet * 12);
        }
        return numbers;
    }

    /**
     * The result comes back under CROP with the saved file path in "crop_avatar_save_path".
     */
    private void startCropActivity(String path) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("crop_avatar_path", path);
        startActivityForResult(intent, CROP);
    }
}
