/*
 * Declares the Retrofit endpoints the app calls, plus a few page address constants. Each method
 * returns an rx Observable, so no request is sent until something subscribes. Relative paths
 * resolve against the base URL chosen in RetrofitClient, while paths written as full URLs replace
 * that base. GET calls carry their arguments as @Query parameters; @FormUrlEncoded posts send
 * @Field or @FieldMap entries in the body, each map entry becoming one form field; uploadAvatar
 * sends multipart parts.
 */
package com.caltenex.band.my.retrofit;

import com.caltenex.band.my.model.bean.AchievementInfo;
import com.caltenex.band.my.model.bean.AppInfo;
import com.caltenex.band.my.model.bean.AqiInfo;
import com.caltenex.band.my.model.bean.AuthLoginInfo;
import com.caltenex.band.my.model.bean.BandAccountListInfo;
import com.caltenex.band.my.model.bean.BindAuthAccountInfo;
import com.caltenex.band.my.model.bean.BleConnectLogInfo;
import com.caltenex.band.my.model.bean.ConnectWechatSportInfo;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.model.bean.DeviceSportDataInfo;
import com.caltenex.band.my.model.bean.DiscoverBannerInfo;
import com.caltenex.band.my.model.bean.DiscoverRecommentInfo;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.model.bean.GoalStepInfo;
import com.caltenex.band.my.model.bean.LoginInfo;
import com.caltenex.band.my.model.bean.OpenImInfo;
import com.caltenex.band.my.model.bean.RegisterInfo;
import com.caltenex.band.my.model.bean.ResetPassWordInfo;
import com.caltenex.band.my.model.bean.SmsCodeInfo;
import com.caltenex.band.my.model.bean.UpdatePasswordInfo;
import com.caltenex.band.my.model.bean.UpdateUserInfo;
import com.caltenex.band.my.model.bean.UploadAvatarInfo;
import com.caltenex.band.my.model.bean.UploadResultInfo;
import com.caltenex.band.my.model.bean.UserInfo;
import com.caltenex.band.my.model.bean.WeatherInfo;
import com.caltenex.band.my.model.bean.WechatSportAuthorizeInfo;
import com.caltenex.band.my.model.bean.WeightLossInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit implements this interface at runtime, and RetrofitClient.getApiStores builds the
 * implementation once. The three WeChat calls used by WechatAuthorizePresenterImpl send different
 * things: getWechatSportAuthorization sends only pid and mac, getAccountListInfo only the token,
 * and connectWechatSport all three. queryCallPhone is the only method returning String, which the
 * scalars converter reads raw. getRegisterSmsCode mixes a form field with a query parameter, so
 * postkey travels in the URL while the phone number travels in the body.
 */
public interface ApiStores {
    /**
     * RetrofitClient builds with LIFE_BASE_URL, so relative paths here do not resolve against this
     * address; uploadBleConnectLog and getTodayAqi write this host out in full instead.
     */
    String CRP_BASE_URL = "https://api.vendor.example/";
    /**
     * This is the base for every relative path, such as iot/authorize or user/networks/index.
     * Retrofit requires a base URL to end with a slash, so that these paths are appended to it
     * rather than replacing its last segment.
     */
    String LIFE_BASE_URL = "https://cloud.partner.example/";

    /**
     * This and the following address constants are not endpoints: no annotation refers to them, so
     * the base URL and the converters never apply to them.
     */
    String HELP_GUIDE = "http://app.vendor.example/cms/help?cid=2";
    /**
     * Like the two weekly addresses below, this ends with '?', so a caller appends its own query
     * parameters directly to the string.
     */
    String SPORT_RANK = "http://app.vendor.example/health/top?";
    String ACTIVTIES_WEEKLY = "http://app.vendor.example/health/week/step?";
    String SLEEP_WEEKLY = "http://app.vendor.example/health/week/sleep?";
    /**
     * Ends with 'id=', so an id is concatenated onto the end to form the share link.
     */
    String ACHIEVEMENT_SHARE_URL = "http://wei.vendor.example/app/index.php?i=2&c=entry&do=share&m=vendor_band&id=";
    /**
     * A complete page address that needs no suffix, unlike the three ending in '?' and the share
     * link ending in 'id='.
     */
    String MOYOUNG_SHOP = "http://wx.vendor.example/app/index.php?i=2&c=entry&m=ewei_shopv2&do=mobile";


    //获取用户信息
    @GET("user/get/profile")
    Observable<UserInfo> getProfilr(@Query("token") String accessToken);

    //获取天气
    @GET("http://api.vendor.example/health/weather")
    Observable<WeatherInfo> getWeatherInfo(@Query("token") String accessToken,
                                           @Query("city") String city);

    //获取注册验证码
    @FormUrlEncoded
    @POST("sms/sendcode")
    Observable<SmsCodeInfo> getRegisterSmsCode(
            @Field("mobphone") String mobphone,
            @Query("lf_postkey") String postkey);

    @GET("get-sms/forgot")
    @Headers("appname:iot")
    Observable<SmsCodeInfo> getForgetSmsCode(@Query("mobile") String mobphone);

    // 获取绑定时的短信验证码
    @GET("get-sms/network")
    @Headers("appname:iot")
    Observable<SmsCodeInfo> getBindingSmsCode(@Query("mobile") String mobphone);

    //注册
    @FormUrlEncoded
    @POST("user/register/index")
    Observable<RegisterInfo> register(@FieldMap Map<String, String> param);

    //登录
    @FormUrlEncoded
    @POST("member/login")
    Observable<LoginInfo> login(@Field("mobphone") String mobphone,
                                @Field("verify") String verify,
                                @Field("timestamp") long timestamp,
                                @Field("lf_postkey") String postkey);

    //忘记密码
    @FormUrlEncoded
    @POST("user/forgot/password")
    Observable<ResetPassWordInfo> forgetUserPassword(@FieldMap Map<String, String> param);

    //修改头像
    @Multipart
    @POST("user/update/avatar")
    Observable<UploadAvatarInfo> uploadAvatar(
            @Part("token") RequestBody body,
            @Part MultipartBody.Part file);

    //获取APP最新版本号
    @GET("http://api.vendor.example/app/upgrade")
    Observable<AppInfo> checkAppVersion(@Query("package_name") String packageName,
                                        @Query("version") String version,
                                        @Query("lang") String lang);

    //修改个人信息
    @FormUrlEncoded
    @POST("member/modify")
    Observable<UpdateUserInfo> updateProfile(@FieldMap Map<String, String> param);

    //修改用户密码
    @FormUrlEncoded
    @POST("user/update/password")
    Observable<UpdatePasswordInfo> updateUserPassword(@Field("token") String accessToken,
                                                      @Field("current_password") String password,
                                                      @Field("new_password") String newPassword);

    //获取体重管理列表
    @GET("http://api.vendor.example/cms/article/list?cid=3&limit=10")
    Observable<WeightLossInfo> getWeightLoss(@Query("page") String page);

    //判断手环是否需要升级
    @GET("http://api.vendor.example/iot/upgrade")
    Observable<FirmwareVersionInfo> checkDeviceFirmwareVersion(@Query("token") String token,
                                                               @Query("version") String version,
                                                               @Query("pid") String pid,
                                                               @Query("mac") String mac,
                                                               @Query("type") int type);

    //获取运动数据
    @GET("health/sync/last-month?type=1")
    Observable<DeviceSportDataInfo> getUserSportInfo(@Query("token") String accessToken);

    //获取睡眠数据
    @GET("health/sync/last-month?type=2")
    Observable<DeviceSleepDataInfo> getUserSleepInfo(@Query("token") String accessToken);

    //获取用户目标步数
    @GET("health/setting/get")
    Observable<GoalStepInfo> getUserGoalStep(@Query("token") String accessToken);

    //获取成就
    @GET("health/achievement/my")
    Observable<AchievementInfo> getUserAchievementInfo(@Query("token") String accessToken);

    //修改用户的目标步数
    @FormUrlEncoded
    @POST("health/setting/update")
    Observable<GoalStepInfo> uploadUserGoalStep(@Field("token") String accessToken,
                                                @Field("target") String target);

    //获取发现的banner
    @GET("http://www.vendor-news.example/news/focus.json")
    Observable<DiscoverBannerInfo> getDiscoverBanner();

    //获取发现推荐
    @GET("http://www.vendor-news.example/news/discovery.json")
    Observable<DiscoverRecommentInfo> getDiscoverRecommend();

    //获取趣测评
    @GET("http://www.vendor-news.example/news/evaluation.json")
    Observable<DiscoverRecommentInfo> getDiscoverEvaluation();

    //获取玩科技
    @GET("http://www.vendor-news.example/news/fun.json")
    Observable<DiscoverRecommentInfo> getDiscoverFun();

    //获取open IM的账号
    @GET("user/im/register")
    Observable<OpenImInfo> registerOpenIM(@Query("token") String token);

    //心率数据同步
    @FormUrlEncoded
    @POST("device/heartrate")
    Observable<UploadResultInfo> uploadUserHeartRate(@FieldMap Map<String, String> param);

    //血氧数据同步
    @FormUrlEncoded
    @POST("device/bloodoxygen")
    Observable<UploadResultInfo> uploadUserBloodOxygen(@FieldMap Map<String, String> param);

    //血压数据同步
    @FormUrlEncoded
    @POST("device/bloodpressure")
    Observable<UploadResultInfo> uploadUserBloodPressure(@FieldMap Map<String, String> param);

    //上传运动数据
    @FormUrlEncoded
    @POST("device/sports")
    Observable<UploadResultInfo> uploadUserSteps(@FieldMap Map<String, String> param);

    //上传睡眠数据
    @FormUrlEncoded
    @POST("device/sleep")
    Observable<UploadResultInfo> uploadUserSleep(@FieldMap Map<String, String> param);

    //上传连接日志至服务器
    @GET("https://api.vendor.example/iot/report/connected")
    Observable<BleConnectLogInfo> uploadBleConnectLog(@QueryMap Map<String, String> param);


    //空气质量信息
    @GET("https://api.vendor.example/health/today/pm25")
    Observable<AqiInfo> getTodayAqi(@Query("city") String city);

    //搜狗查询广告电话
    @GET("https://www.sogou.com/reventondc/inner/vrapi?type=json&callback=show")
    Observable<String> queryCallPhone(@Query("number") String phone);


    //获取微信运动的授权信息
    @GET("iot/authorize")
    Observable<WechatSportAuthorizeInfo> getWechatSportAuthorization(@Query("pid") String pid, @Query("mac") String mac);

    //获取官方微信的绑定状态
    @GET("user/networks/index")
    Observable<BandAccountListInfo> getAccountListInfo(@Query("token") String token);

    /**
     * 绑定微信运动
     */
    @GET("iot/wechat-connect")
    Observable<ConnectWechatSportInfo> connectWechatSport(@Query("token") String token, @Query("pid") String pid, @Query("mac") String mac);

    //第三方登录
    @FormUrlEncoded
    @POST("user/login/auth")
    Observable<AuthLoginInfo> authLogin(@Field("authclient") String authclient, @Field("params[access_token]") String accessToken, @Field("params[openid]") String openid);

    //第三方账号绑定
    @FormUrlEncoded
    @POST("user/networks/connect")
    Observable<BindAuthAccountInfo> bindingAuthAccount(@FieldMap Map<String, String> params);

}
