/*
 * Shows the result of one run and lets the user share it as an image. onCreate reads a record id
 * from the intent, loads the RunRecord and fills in the date, duration, distance, pace, calories
 * and steps, then sets up the map. The map draws the saved path as polylines split at (0, 0)
 * points, marks the start and stop and, once loaded, fits the camera to the real points. The
 * MapView's lifecycle calls are forwarded from the activity's own callbacks. Choosing a share
 * platform stores it and asks for a map screenshot; the screenshot callback combines the title
 * area, map and result panel into one image and shares it to that platform.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.db.dao.RunRecordDao;
import com.caltenex.band.my.db.dao.achievement.RunRecordDaoImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.utils.BitmapUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.DensityUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.RunDataUtils;
import com.caltenex.band.my.utils.ShareUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本次跑步的结果界面
 */
public class RunPathActivity extends CrpBaseActivity implements AMap.OnMapScreenShotListener {

    /**
     * Intent extra key under which RunHistoryActivity puts the record id as a long.
     */
    public static String RUN_DATA_ID = "run_data";

    @BindView(R.id.fl_runing_result_title)
    FrameLayout flRuningResultTitle;
    @BindView(R.id.tv_runing_result_title)
    TextView tvRuningResultTitle;
    @BindView(R.id.tv_runing_result_hour)
    TextView tvRuningResultHour;
    @BindView(R.id.tv_runing_result_minute)
    TextView tvRuningResultMinute;
    @BindView(R.id.tv_runing_result_second)
    TextView tvRuningResultSecond;
    @BindView(R.id.tv_runing_result_speed)
    TextView tvRuningResultSpeed;
    @BindView(R.id.tv_runing_result_distance)
    TextView tvRuningResultDistance;
    @BindView(R.id.tv_runing_result_calorie)
    TextView tvRuningResultCalorie;
    @BindView(R.id.tv_runing_result_step)
    TextView tvRuningResultStep;
    @BindView(R.id.tv_runing_result_heart)
    TextView tvRuningResultHeart;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.rl_runing_result)
    RelativeLayout rlRuningResult;

    private AMap aMap;
    private RunRecordDao runRecordDao;
    private RunRecord run;
    private LatLng startPoint;
    private LatLng stopPoint;

    /**
     * Platforms offered on the share board.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The platform is stored before the screenshot is requested because onMapScreenShot
            // reads it to choose where to share.
            if (!ShareUtils.isUnInstall(RunPathActivity.this, mShareAPI, share_media)) {
                mShareMedia = share_media;
                getMapScreenShot();
            }
        }
    };

    private SHARE_MEDIA mShareMedia;
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_path);
        ButterKnife.bind(this);
        // MapView needs the activity's lifecycle forwarded to it: onCreate here, and onResume,
        // onPause, onSaveInstanceState and onDestroy below.
        map.onCreate(savedInstanceState);
        runRecordDao = new RunRecordDaoImpl();

        // This must run before initView, which reads run. Without a record the screen closes.
        getRunData();
        if (run == null) {
            return;
        }
        initView();

        // Used by the share board listener and onActivityResult.
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results back to the share library so it can finish a share started from
        // this screen.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.iv_runing_result_back, R.id.iv_runing_result_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_runing_result_back:
                finish();
                break;
            case R.id.iv_runing_result_share:
                new ShareAction(RunPathActivity.this)
                        .setDisplayList(displaylist)
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();
                com.umeng.socialize.Config.OpenEditor = false;
                com.umeng.socialize.utils.c.d = false;
                break;
        }
    }

    /**
     * 对地图进行截屏
     */
    public void getMapScreenShot() {
        // The result arrives in onMapScreenShot(Bitmap).
        aMap.getMapScreenShot(this);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // 将各图像合并为一张图
        Bitmap topBitmap = BitmapUtils.getViewBitmap(flRuningResultTitle);
        // The map shot is merged with the title area, then the result panel is joined on, giving
        // one long image.
        Bitmap runBitmap = BitmapUtils.addBitmap(bitmap, topBitmap);
        Bitmap bottomBitmap = BitmapUtils.getViewBitmap(rlRuningResult);
        Bitmap longRunBitmap = BitmapUtils.connectBitmap(runBitmap, bottomBitmap);

        // 分享图片
        ShareAction shareAction = new ShareAction(RunPathActivity.this)
                .setPlatform(mShareMedia)
                .setCallback(mShareListener)
                .withMedia(new UMImage(this, longRunBitmap));

        // Only the QZONE share gets an added text line with the app name.
        if (mShareMedia == SHARE_MEDIA.QZONE) {
            String content = "来自" + getResources().getString(R.string.app_name);
            shareAction.withText(content);
        }
        shareAction.share();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {

    }

    /**
     * 获取运动数据
     */
    private void getRunData() {
        // A missing extra gives -1, which is caught by the check below.
        long id = getIntent().getLongExtra(RUN_DATA_ID, -1L);
        if(id <= -1){
            finish();
        }
        LogUtils.e("id:" + id);

        // The DAO looks records up by an int id, so the long id is cast.
        run = runRecordDao.getRunRecordOfId((int)id);
        if (run == null) {
            finish();
        }
    }

    private void initView() {
        setRunDate(run.getDate());
        setRunConsuming(run.getConsuming());
        setRunTotalDistance(run.getDistance());
        setRunSpeed(run.getDistance(), run.getConsuming());
        // Calorie and step may be null; null becomes 0, which setRunSportData shows as "--".
        setRunSportData((run.getCalorie() != null) ? run.getCalorie() : 0,
                (run.getStep() != null) ? run.getStep() : 0
        );

        // aMap is null only on the first call, so setUpMap runs once per activity.
        if (aMap == null) {
            aMap = map.getMap();
            setUpMap();
        }
    }

    /**
     * 地图相关配置
     */
    private void setUpMap() {
        // 隐藏地图相关控件
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);

        final List<LatLng> runPath = getRunPath();
        // 绘制运动路径线
        if (runPath != null && runPath.size() > 0) {
            // start is the first index of the current segment. A (0, 0) point ends a segment: A,
            // B, (0, 0), C, D, (0, 0) draws A to B and C to D, and two breaks in a row give i ==
            // start and draw nothing. Points after the last break are not drawn by this loop.
            int start = 0;
            for (int i = 0; i < runPath.size(); i++) {
                LatLng latLng = runPath.get(i);
                if(latLng.latitude == 0 && latLng.longitude == 0){
                    if(i != start){
                        List<LatLng> list = runPath.subList(start, i);
                        //将arrayList转化为数组
                        LatLng[] latLngs = list.toArray(new LatLng[list.size()]);
                        aMap.addPolyline(new PolylineOptions()
                                .add(latLngs)
                                .width(DensityUtils.dp2px(8))
                                .color(Color.argb(255, 76, 255, 94)));
                    }
                    start = i + 1;
                }
            }

            startPoint = runPath.get(0);
            // The second-to-last entry; for a path ending in a (0, 0) break, such as A, B, (0, 0),
            // this is B, the last real point.
            stopPoint = runPath.get(runPath.size() - 2);
            // 添加开始点
            addMarkerForMap(startPoint, R.drawable.ic_map_point_1);
            // 添加停止点
            addMarkerForMap(stopPoint, R.drawable.ic_map_point_2);

            // 设置地图第一次加载完成监听，重置地图位置
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

                @Override
                public void onMapLoaded() {
                    // Runs after the map first loads; (0, 0) break points are skipped so the
                    // bounds cover only real positions.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latlng : runPath) {
                        if(latlng.latitude == 0 &&latlng.longitude == 0){
                            continue;
                        }
                        builder.include(latlng);
                    }
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), DensityUtils.dp2px(40));
                    // 移动地图，所有点自适应显示。LatLngBounds与地图边缘40dp的填充区域
                    aMap.moveCamera(update);
                }
            });
        }
    }

    /**
     * 获取运动路径
     */
    private List<LatLng> getRunPath() {
        // The path file is named after the record date, the same rule RunHistoryActivity uses to
        // match files. With no file the result is null, and setUpMap draws no path, markers or
        // camera change.
        File file = new File(GlobalVariable.RUN_DATA_PATH, run.getDate().toString());
        if (file.exists()) {
            return RunDataUtils.getRunLocationLatlng(file);
        } else {
            return null;
        }
    }

    /**
     * 界面地图上添加定位标记
     */
    private void addMarkerForMap(LatLng latlng, int drawableId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        // A flat marker lies against the map surface instead of facing the camera.
        markerOptions.setFlat(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(drawableId));
        aMap.addMarker(markerOptions);
    }

    /**
     * 设置运动日期
     */
    private void setRunDate(long date) {
        Date mDate = new Date(date);
        StringBuilder dateSb = new StringBuilder();
        // Month and day, for example "07/15 ", come before the time of day.
        dateSb.append(DateUtils2.date2String(mDate, "MM/dd") + " ");
        // "HH" gives 0 to 23. For example, 15:05 becomes "下午3:05", 12:05 "下午12:05" and 09:05
        // becomes "上午9:05".
        int hour = Integer.valueOf(DateUtils2.date2String(mDate, "HH"));
        // 判断上下午
        if (hour >= 12) {
            dateSb.append("下午");
            hour = hour > 12 ? hour - 12 : hour;
        } else {
            dateSb.append("上午");
        }
        dateSb.append(hour);
        dateSb.append(DateUtils2.date2String(mDate, ":mm"));
        tvRuningResultTitle.setText(dateSb.toString());
    }

    /**
     * 设置跑步总距离
     */
    private void setRunTotalDistance(float distance) {
        String strDis = formatRunDistance(distance);
        tvRuningResultDistance.setText(strDis);
    }

    /**
     * 格式化距离字符串
     */
    private String formatRunDistance(float distance) {
        // Locale.US keeps "." as the decimal separator so setRunSpeed can parse the text with
        // Float.valueOf; for example 5234 m becomes "5.23".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        distance = distance / 1000;
        return df.format(distance);
    }

    /**
     * 设置跑步速度
     */
    private void setRunSpeed(float distance, int second) {
        // Pace is seconds per km from the rounded km text: 1800 s over "5.23" gives 344 s, shown
        // as 5'44''.
        int intSpeed = (int) (second / Float.valueOf(formatRunDistance(distance)));

        StringBuilder strSpeed = new StringBuilder();
        int minute = intSpeed / 60;  // 分钟
        int secondOut = intSpeed % 60;  // 秒
        strSpeed.append(minute);
        strSpeed.append("\'");
        // Seconds are not zero-padded, so 304 s per km shows as 5'4''.
        strSpeed.append(secondOut);
        strSpeed.append("\'\'");
        tvRuningResultSpeed.setText(strSpeed.toString());
    }

    /**
     * 设置消耗时间
     */
    private void setRunConsuming(int consuming) {
        // For example 3725 s gives 62 total minutes, so 01 hour, 02 minutes and 05 seconds.
        DecimalFormat df = new DecimalFormat("00");
        int minuteTotal = consuming / 60;  // 总分钟数
        int hour = minuteTotal / 60;  // 小时
        int minute = minuteTotal % 60;  // 分钟
        int second = consuming % 60;  // 秒
        tvRuningResultHour.setText(df.format(hour));
        tvRuningResultMinute.setText(df.format(minute));
        tvRuningResultSecond.setText(df.format(second));
    }

    /**
     * 设置卡路里和步数
     */
    private void setRunSportData(float calorie, int step) {
        // One decimal place, so 52 shows as "52.0"; a zero value shows "--" instead.
        DecimalFormat df = new DecimalFormat("0.0");

        if(calorie == 0){
            tvRuningResultCalorie.setText("--");
        }else{
            tvRuningResultCalorie.setText(df.format(calorie));
        }

        if(step == 0){
            tvRuningResultStep.setText("--");
        }else {
            tvRuningResultStep.setText(String.valueOf(step));
        }
    }

    /**
     * 分享回调监听器
     */
    private UMShareListener mShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share shows a message; start, error and cancel do nothing.
            ToastUtils.showShort(RunPathActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

}
