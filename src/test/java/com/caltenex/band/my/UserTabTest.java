/*
 * Robolectric tests that drive the band app's screens the way a user would, then check the stored
 * settings, the server's copy of the profile and the commands sent to the band. Settings are
 * written through the AppSettings statics before Home starts. userTab registers this instance on
 * EventBus, so CodePayloadEvent commands collect in band, and the @After method unregisters it.
 * SMS codes are read from a copy of standard output that the class-level setup starts capturing
 * before the server comes up. The helpers start activities, follow the intents they fire, tap and
 * type, flatten visible text for assertions, and poll the main looper with await.
 */
package com.caltenex.band.my;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.*;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import butterknife.internal.DebouncingOnClickListener;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.model.bean.UserInfo;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.*;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.*;
import com.caltenex.band.my.ui.js.ShareJsInterface;
import com.caltenex.band.my.ui.view.AccountView;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

import static android.os.Looper.getMainLooper;
import static com.caltenex.band.my.R.id.*;
import static com.caltenex.band.my.utils.AppSettings.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The user tab's jobs from Home with a phone stored, against the server stand-in; their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // cloud calls need LanguageUtils.isSimplified()
public class UserTabTest {

    @Before
    public void freshApp() {
        TestHost.freshApp();
    }

    /**
     * Static and never cleared, so it holds every line printed since the class began; code
     * therefore picks a code for a phone by its position among all codes printed for that phone.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Each entry is the command code followed by Arrays.toString of the payload, for example
     * "26[0]"; tests clear it between rounds to check only the latest commands.
     */
    private final List<String> band = new ArrayList<>();

    /** Commands to the band, as BluetoothConnectService hears them. */
    @Subscribe
    public void on(CodePayloadEvent e) { band.add(e.code + Arrays.toString(e.payload)); }

    /**
     * Must run before TestServer.get() so that the server's output is captured from its first
     * line.
     */
    @BeforeClass
    public static void server() {
        PrintStream console = System.out; // the server prints the SMS codes
        // Each byte goes to the real console and into printed; autoflush keeps printed current for
        // code.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { console.write(b); printed.write(b); }
        }, true));
        TestServer.get();
    }

    @After
    public void close() { EventBus.getDefault().unregister(this); }

    /**
     * Polls up to 200 times, each time advancing the paused main looper by 50 ms of virtual time
     * and sleeping 20 ms of real time so background threads can finish; that gives at most about
     * 10 s of looper time and 4 s of sleeping before the test fails with "no " plus the label.
     */
    private static void await(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ok.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("no " + what);
    }

    /** A tap a frame after the last (Butter Knife's rule). */
    private static void click(Object on, int id) {
        // Runs posted work first, so any pending re-enable from the previous tap has fired and the
        // new tap lands on a settled layout.
        shadowOf(getMainLooper()).idle();
        // Forces Butter Knife's debounce flag back on, so two quick taps in one test are not
        // dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        root(on).findViewById(id).performClick();
    }

    /**
     * An Activity yields its decor view; anything else is cast to View, so passing another type
     * throws ClassCastException.
     */
    private static View root(Object on) { return on instanceof Activity ? ((Activity) on).getWindow().getDecorView() : (View) on; }

    /**
     * Taps the third child of the given title bar, which these screens use as their confirm
     * action.
     */
    private static void done(Activity a, int bar) { ((ViewGroup) a.findViewById(bar)).getChildAt(2).performClick(); }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * Walks the tree depth first in child order and appends every TextView's text (EditTexts and
     * Buttons included) followed by "|"; a row showing "Height" and 5'9" gives "Height|5'9"|",
     * which lets tests assert with contains.
     */
    private static String texts(Object on) {
        View v = root(on);
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Returns "" when no dialog has been shown yet, so await predicates can call it before the
     * dialog exists.
     */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * A null intent lets Robolectric build a default one; setup() carries the activity through
     * create, start and resume and makes it visible.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    /** The screen of that class the app starts (after a tap on a row). */
    private <T extends Activity> T open(Class<T> c, Object from, int row) throws InterruptedException {
        // With a null from no tap happens, which is how tests pick up screens started by banner,
        // list or grid clicks made directly.
        if (from != null) click(from, row);
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        await(c.getSimpleName(), () -> {
            // Drains the started-activity queue until an intent matches the requested class by
            // filterEquals; non-matching intents are consumed and dropped, and anything after the
            // match stays queued for later calls.
            for (Intent i; next[0] == null && (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
                next[0] = new Intent(getApplication(), c).filterEquals(i) ? i : null;
            }
            return next[0] != null;
        });
        // Restarting from the fired intent keeps its extras, such as the title that the WebView
        // tests read.
        return start(c, next[0]);
    }

    /** Home with a phone and the token Splash (or registration) stores; the user tab. */
    private View userTab(String phone, String token) throws InterruptedException {
        // Must precede starting Home, which reads the phone and token when it starts.
        setUserPhoneNumber(phone);
        setToken(token);
        // Registering the same subscriber twice makes EventBus throw, so userTab can run at most
        // once per test.
        EventBus.getDefault().register(this);
        HomeActivity home = start(HomeActivity.class, null);
        ((ViewGroup) home.findViewById(bottomBar)).getChildAt(3).performClick();
        // Fragment switching is posted, so the tab is visible only after the looper runs.
        await("user tab", () -> home.findFragment(UserFragment.class).isVisible());
        return home.findFragment(UserFragment.class).getView();
    }

    /**
     * Sends DOWN at (300, 300), then MOVE and UP at (300 + dx, 300 + dy); the multiplier 0 or 1 in
     * each pair picks the start or end point.
     */
    private static void drag(View v, float dx, float dy) {
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 300 + e[1] * dx, 300 + e[1] * dy, 0));
        }
    }

    private static void turn(Activity a, int wheel, int steps) {
        View w = a.findViewById(wheel);
        // Moving up by steps item heights advances the wheel by that many items; for example 5
        // steps on the height wheel go from 170 to 175, and a negative count moves back.
        drag(w, 0, -steps * (float) ReflectionHelpers.getField(w, "mItemHeight"));
    }

    /** A profile row's wheel picker, turned and confirmed. */
    private void pick(UserInfoActivity info, int row, Consumer<SetOthersActivity> turns) {
        // The profile row starts SetOthersActivity for a result, which the shadow records instead
        // of launching.
        click(info, row);
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        SetOthersActivity set = start(SetOthersActivity.class, asked.intent);
        turns.accept(set);
        // The result is delivered only after confirm, because confirm is what sets the picker's
        // result code and intent.
        click(set, tv_activity_set_confirm);
        shadowOf(info).receiveResult(asked.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
    }

    private static String code(String phone, int nth) throws InterruptedException {
        String[] code = new String[1];
        await("SMS code", () -> {
            // The text after the (nth + 1)-th "SMS code for <phone>: " must run exactly six
            // characters before a newline; nth 1 therefore needs at least three pieces from the
            // split.
            String[] after = printed.toString().split("SMS code for " + phone + ": ");
            // The assignment sits inside the condition so that code[0] is set only once the length
            // checks pass; the null comparison is always true.
            return after.length > nth + 1 && after[nth + 1].indexOf('\n') == 6 && (code[0] = after[nth + 1].substring(0, 6)) != null;
        });
        return code[0];
    }

    private static UserInfo.DataEntity profile() { // the server's, for the phone it saw last
        // Blocks the calling thread on the first emission of the profile call.
        return RetrofitClient.getApiStores().getProfilr("111111").toBlocking().first().getData();
    }

    private static void wechatInstalled() {
        // Registering this package name makes package-manager lookups find it, so the app takes
        // the path where that client is present.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(getApplication().getPackageManager()).installPackage(wx);
    }

    @Test
    @Config(qualifiers = "en-rUS") // unit wheels show outside Chinese
    public void editProfileMetricThenImperial() throws Exception {
        View tab = userTab("13900000001", "111111");
        UserInfoActivity info = open(UserInfoActivity.class, tab, user_profile);
        // Each comment gives the displayed value before and after the turn; gender, height and
        // weight are set in that order on the metric wheels.
        pick(info, user_info_gender, s -> turn(s, wv_activity_set_first, 1));  // Female
        pick(info, user_info_height, s -> turn(s, wv_activity_set_second, 5)); // 1 m 70 -> 1 m 75
        pick(info, user_info_weight, s -> turn(s, wv_activity_set_first, 12)); // 60 -> 72 kg
        click(info, iv_avatar_info_exit);
        // Exiting the profile stores the values locally; gender 2 is what one step on the first
        // wheel yields here.
        assertEquals(asList(2, 175, 72, false), asList(getUserGendar(), getUserHeight(), getUserWeight(), isSwitchImperialUnit()));
        await("profile upload", () -> profile().getHeight() == 175);
        assertEquals(asList(2, 72), asList(profile().getSex(), profile().getWeight()));
        // The byte casts use Java's signed bytes, so 175 prints as -81 in the expected string, and
        // the fourth byte is the current year minus 1990.
        String user = "8194" + Arrays.toString(new byte[]{2, (byte) 175, 72, (byte) (Calendar.getInstance().get(Calendar.YEAR) - 1990), 1});
        assertTrue(band.toString(), band.containsAll(asList(user, "26[0]")));

        band.clear();
        info = open(UserInfoActivity.class, tab, user_profile);
        // One step on the third wheel switches units and converts the current values: 175 cm
        // becomes 5'9" (69 in) and 72 kg becomes 158 lb, so the expected pound value is not
        // rounded up from 158.7.
        pick(info, user_info_height, s -> turn(s, wv_activity_set_third, 1));  // M -> FT/IN: 5'9"
        assertTrue(texts(info).contains("Height|5'9\"|Weight|158lb"));
        click(info, iv_avatar_info_exit);
        assertEquals(asList(69, 158, true), asList(getUserHeight(), getUserWeight(), isSwitchImperialUnit()));
        await("imperial upload", () -> profile().getHeight() == 69);
        // The same user command as before is expected, so the band still gets centimetres and
        // kilograms while only the unit command changes to 1.
        assertTrue(band.toString(), band.containsAll(asList(user, "26[1]"))); // cm, kg
        assertEquals("mi|", texts(tab.findViewById(tv_user_total_distance_unit)));
    }

    @Test
    public void goal12000Then8000() throws Exception {
        View tab = userTab("13900000002", "111111");
        // Each pair is a wheel turn and the goal expected after it; the second round starts from
        // the 12000 left by the first, so 4 steps up and 4 steps down mean 1000 per step.
        for (int[] turnAndGoal : new int[][]{{4, 12000}, {-4, 8000}}) {
            band.clear();
            GoalSettingActivity goal = open(GoalSettingActivity.class, tab, user_goal);
            // The suggestion depends only on height and weight, so it reads 8000 in both rounds.
            assertTrue(texts(goal.findViewById(tv_goal_remind)).contains("8000")); // 170 cm, 60 kg
            turn(goal, wl_goal_setting, turnAndGoal[0]);
            click(goal, iv_back);
            int steps = turnAndGoal[1];
            assertEquals(steps, getUserGoalSteps());
            assertTrue(texts(tab.findViewById(tv_user_goal_steps)).startsWith(steps + " "));
            // The goal travels as high and low bytes: 12000 is 0x2EE0, giving 46 and (byte) 0xE0 =
            // -32, and 8000 is 0x1F40, giving 31 and 64; the assertion also requires that no other
            // command was sent.
            assertEquals(asList("8194" + Arrays.toString(new byte[]{6, 0, 0, (byte) (steps >> 8), (byte) steps})), band);
        }
    }

    @Test
    public void aboutAndFeedbackCarryTheAppVersion() throws Exception {
        View tab = userTab("13900000007", "111111");
        AboutUsActivity about = open(AboutUsActivity.class, tab, about_us);
        assertEquals(about.getString(R.string.about_us_version, "1.0") + "|", texts(about.findViewById(tv_app_version)));
        click(tab, user_feedback);
        Intent chooser = shadowOf(getApplication()).getNextStartedActivity();
        // Feedback opens a chooser whose wrapped intent carries the body text.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("App: 1.0\n"));
    }

    @Test
    public void registerBindAlterResetPassword() throws Exception {
        String phone = "13900000003", other = "13900000004";
        AccountActivity account = open(AccountActivity.class, start(LoginActivity.class, null), tv_login_createaccount);
        type(account, et_create_nickname, "小林");
        type(account, et_create_number, phone);
        type(account, et_create_password, "abc12345");
        // Requesting a code makes the server print it; index 0 is the first code this phone has
        // received in this run.
        click(account, tv_create_get_authcode);
        String code = code(phone, 0);
        await("countdown", () -> texts(account.findViewById(tv_create_get_authcode)).endsWith("s|"));
        // Any code other than the real one will do; the choice ensures the typed value always
        // differs from it.
        type(account, et_create_authcode, code.equals("111111") ? "222222" : "111111");
        click(account, btn_register_commit);
        await("refusal", () -> dialog().contains("验证码错误"));
        type(account, et_create_authcode, code);
        click(account, btn_register_commit);
        await("registration", account::isFinishing);
        assertEquals("小林", getUserNickname());

        // Registration stored the token, and the tab is opened with that token instead of a fixed
        // one.
        View tab = userTab(phone, getToken());
        BindAccountActivity binding = open(BindAccountActivity.class, tab, account_setting); // a hidden row
        await("account list", () -> texts(binding).contains(phone));
        AlterPasswordActivity alter = open(AlterPasswordActivity.class, binding, alter_password);
        type(alter, et_current_password, "wrong123");
        type(alter, et_new_password, "second12");
        // The new password stays typed in the form and is submitted again after the reset below.
        done(alter, tb_alter_password_title);
        await("refusal", () -> dialog().contains("当前密码错误"));

        AccountActivity reset = open(AccountActivity.class, alter, tv_forget_password);
        type(reset, et_reset_number, phone);
        click(reset, tv_reset_get_authcode);
        // Index 1 is the second code printed for this phone, after the registration code.
        type(reset, et_reset_authcode, code(phone, 1));
        type(reset, et_reset_password, "reset123");
        done(reset, tb_account_title);
        await("reset", reset::isFinishing);
        // The reset set the current password to reset123, so this submission, still carrying
        // second12 as the new password, succeeds.
        type(alter, et_current_password, "reset123");
        done(alter, tb_alter_password_title);
        await("password changed", alter::isFinishing);

        // the form for an unbound phone (BindAccountActivity:102)
        AccountActivity bind = start(AccountActivity.class, new Intent(binding, AccountActivity.class)
                .putExtra(AccountView.FRAGMENT_FALG, AccountView.BOND_ACCOUNT));
        // The other phone gets its own first code, index 0, because printed is searched per phone.
        type(bind, et_band_number, other);
        click(bind, tv_band_get_authcode);
        type(bind, et_band_authcode, code(other, 0));
        type(bind, et_band_password, "bind1234");
        done(bind, tb_account_title);
        await("bound", bind::isFinishing);
        assertEquals(other, getBoundMobile());
    }

    @Test
    public void registerFormStillReachesThePresenterAfterARotation() throws Exception {
        // recreate() destroys the activity and builds a new instance, so the tap below reaches the
        // views wired after recreation.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().recreate().get();
        click(account, btn_register_commit); // the presenter checks the empty form
        await("refusal", () -> dialog().contains(getApplication().getString(com.caltenex.band.my.R.string.nickname_hint)));
    }

    @Test
    public void cancelledWechatSignInHidesTheBindProgress() throws Exception {
        wechatInstalled();
        BindAccountActivity binding = open(BindAccountActivity.class, userTab("13900000005", "111111"), account_setting);
        click(binding, bind_wechat);
        // Binding shows a progress dialog before the sign-in screen returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(binding).getNextStartedActivityForResult();
        // A cancelled sign-in comes back with no data intent.
        shadowOf(binding).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatAndOnlineGuide() throws Exception {
        wechatInstalled();
        setBoundMacAddr("C7:4B:1A:20:02:01");
        View tab = userTab("13900000006", "111111");
        WechatQrCodeActivity qr = open(WechatQrCodeActivity.class, tab, wechat_sport); // a hidden row
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Any bytes the screen writes to this gallery URI are captured in memory.
        shadowOf(qr.getContentResolver()).registerOutputStream(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        await("QR code", () -> ReflectionHelpers.getField(qr, "mQrBitmap") != null);
        assertTrue(getWechatQrticket().startsWith("http://we.qq.com/d/"));
        click(qr, tv_save);
        await("saved", qr::isFinishing);
        assertEquals(qr.getString(R.string.qr_code_save_success), ShadowToast.getTextOfLatestToast());
        // A JPEG stream starts with the 0xFF marker byte, so this checks the saved image format.
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]); // JPEG

        // With both flags set, the row opens the sport screen instead of the QR screen.
        setWechatBand(true); // as if bound
        setBoundWechatOfficialStatus(true);
        WechatSportActivity sport = open(WechatSportActivity.class, tab, wechat_sport);
        click(sport, btn_connect);
        await("connected", sport::isFinishing);

        WechatOfficialBindingActivity video = start(WechatOfficialBindingActivity.class, null); // nothing opens it
        assertTrue(shadowOf((VideoView) video.findViewById(vd_wechat_binding)).getVideoURIString().endsWith("/" + R.raw.sj_binging_wechat));
        click(video, btn_acquire_qr_code);
        assertTrue(video.isFinishing());

        ConnectivityManager cm = getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the guide show its offline area; the saved info is put back
        // before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity guide = open(WebViewActivity.class, tab, online_service); // a hidden row
        assertTrue(guide.findViewById(net_disconnected_area).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(guide, btn_retry_action);
        assertNotNull(shadowOf((WebView) guide.findViewById(webview)).getLastLoadedUrl());
    }

    @Test
    public void discoverTabBannerRecommendationsPagingAndBrowser() throws Exception {
        setUserPhoneNumber("13900000009");
        setToken("111111");
        HomeActivity home = start(HomeActivity.class, null);
        ((ViewGroup) home.findViewById(bottomBar)).getChildAt(2).performClick();
        DiscoverFragment discover = home.findFragment(DiscoverFragment.class);
        await("discover tab", discover::isVisible);
        ConvenientBanner<?> banner = discover.getView().findViewById(discover_banner);
        // The banner adapter fills after the discover content loads, so the test polls for three
        // pages.
        await("banner", () -> banner.getViewPager().getChildCount() == 3);
        banner.getViewPager().getChildAt(0).performClick();
        // With a null source, open skips the tap and only collects the activity that the banner
        // click started.
        assertEquals("每天一万步，走出好身体", open(WebViewActivity.class, null, 0).getIntent().getStringExtra("title"));
        RecyclerView recommended = discover.getView().findViewById(discover_recomment_list);
        await("recommendations", () -> recommended.getChildCount() == 3);
        recommended.getChildAt(1).performClick();
        assertEquals("如何设定合适的每日步数目标", open(WebViewActivity.class, null, 0).getIntent().getStringExtra("title"));
        GridView grid = discover.getView().findViewById(discover_item_list);
        // Position 4 opens the weight-loss list, which loads 10 items first.
        grid.performItemClick(null, 4, 4); // weight loss
        RecyclerView list = open(DiscoverDetailActivity.class, null, 0).findViewById(discover_event_details);
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        drag(list, 0, -200);
        // An upward drag at the list's end asks for the next page, which adds the last 2 items.
        await("second page", () -> list.getAdapter().getItemCount() == 12); // 10 + the last 2

        grid.performItemClick(null, 1, 1); // health tips, shared
        WebView page = open(WebViewActivity.class, null, 0).findViewById(webview);
        assertEquals("http://app.vendor.example/cms/help?cid=3", shadowOf(page).getLastLoadedUrl());
        wechatInstalled();
        ((ShareJsInterface) shadowOf(page).getJavascriptInterface("jsBridge")).share("贴士", "说明", "http://x.example/t");
        await("share board", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 is the first share target on the board.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // WEIXIN
        Intent[] chooser = new Intent[1];
        await("share", () -> (chooser[0] = shadowOf(getApplication()).getNextStartedActivity()) != null);
        assertTrue(chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("http://x.example/t"));
    }

    @Test
    public void aFailedWeightLossPageShowsTheStoredPageAndLaterScrollsAskAgain() throws Exception {
        setUserPhoneNumber("13900000009");
        setToken("111111");
        HomeActivity home = start(HomeActivity.class, null);
        ((ViewGroup) home.findViewById(bottomBar)).getChildAt(2).performClick();
        await("discover tab", () -> home.findFragment(DiscoverFragment.class).isVisible());
        ((GridView) home.findFragment(DiscoverFragment.class).getView().findViewById(discover_item_list)).performItemClick(null, 4, 4);
        RecyclerView list = open(DiscoverDetailActivity.class, null, 0).findViewById(discover_event_details);
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        drag(list, 0, -200);
        await("second page", () -> list.getAdapter().getItemCount() == 12); // stored: the last 2
        // The saved value and the toast count are the baselines that the finally block and the
        // assertions below use.
        String server = System.getProperty("band.server");
        int toasts = ShadowToast.shownToastCount();
        try {
            System.setProperty("band.server", "http://127.0.0.1:9/"); // offline
            // The cached clients are cleared so that the changed server property can take effect.
            ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
            ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
            // Scrolling to the last of 12 items first puts the drag at the end of the list, where
            // a load is triggered.
            list.scrollToPosition(11);
            shadowOf(getMainLooper()).idle();
            drag(list, 0, -200); // at the end: the third page
            await("failure", () -> ShadowToast.shownToastCount() == toasts + 1);
            // After the failure the list holds the 2 stored items of the third page instead of the
            // 12 loaded before.
            assertEquals(2, list.getAdapter().getItemCount());
            drag(list, 0, -200);
            // A second toast shows that the failed page is requested again on the next scroll.
            await("asked again", () -> ShadowToast.shownToastCount() == toasts + 2);
        } finally {
            System.setProperty("band.server", server);
            // Clearing again after restoring keeps later tests from using clients built for the
            // offline address.
            ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
            ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
        }
    }

    @Test
    public void bmiSuggestionInEitherUnit() {
        // Each row is height, weight, unit flag (1 for inches and pounds) and the goal that should
        // appear in the suggestion.
        for (int[] c : new int[][]{{175, 50, 0, 6000}, {160, 90, 0, 12000}, {69, 158, 1, 8000}, {63, 200, 1, 12000}}) {
            setUserHeight(c[0]);
            setUserWeight(c[1]);
            switchImperialUnit(c[2] == 1);
            assertTrue(Arrays.toString(c), texts(start(GoalSettingActivity.class, null).findViewById(tv_goal_remind)).contains(c[3] + ""));
        }
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void unitWheelsAndRulersConvert() throws Exception {
        // Each row is the starting height, the unit flag and the expected value after switching
        // units, rounded to the nearest whole: 95 cm is 37.4 in, giving 37; 241 cm is 94.9 in,
        // giving 95; 69 in is 175.3 cm, giving 175; 36 in is 91.4 cm, giving 91.
        for (int[] c : new int[][]{{95, 0, 37}, {175, 0, 69}, {241, 0, 95}, {69, 1, 175}, {36, 1, 91}}) {
            switchImperialUnit(c[1] == 1);
            SetOthersActivity set = start(SetOthersActivity.class, new Intent().putExtra("set_user_others_type", 3)
                    .putExtra("set_user_others_content", String.valueOf(c[0])));
            // One step on the third wheel switches units: forward from metric, back from imperial.
            turn(set, wv_activity_set_third, c[1] == 1 ? -1 : 1);
            click(set, tv_activity_set_confirm);
            assertEquals(Arrays.toString(c), String.valueOf(c[2]), shadowOf(set).getResultIntent().getStringExtra("set_user_others_content"));
            // The switch flips the stored unit flag, so it ends opposite to the row's starting
            // unit.
            assertEquals(c[1] == 0, isSwitchImperialUnit());
        }
        // With a phone but no stored profile, the first-run screen with rulers opens.
        setUserPhoneNumber("13900000009"); // first run: rulers
        SetUserInfoActivity first = start(SetUserInfoActivity.class, null);
        click(first, sex_female);
        await("ruler", () -> first.findViewById(ruler) != null);
        slide(first.findViewById(ruler), 12); // 60 -> 72 kg
        click(first, btn_userinfo_next);
        // Switching units here also converts the 72 kg picked above to 158 lb, which the final
        // assertion checks.
        first.findViewById(tv_switch_unit).performClick();
        slide(first.findViewById(ruler), 6);  // 63 -> 69 in
        click(first, btn_userinfo_next);
        click(first, btn_userinfo_next);      
        await("profile saved", first::isFinishing);
        assertEquals(asList(true, 69, 158), asList(isSwitchImperialUnit(), getUserHeight(), getUserWeight()));
    }

    /**
     * A leftward drag of units times the ruler's pixels per unit raises the value by that many
     * units.
     */
    private static void slide(View ruler, int units) { drag(ruler, -units * (float) ReflectionHelpers.callInstanceMethod(ruler, "getPixelsPerUnit"), 0); }

    @Test
    public void achievementsFromServerThenRecords() throws Exception {
        String phone = "13900000008";
        Map<String, String> day = new HashMap<>(); // a day uploaded
        // One day on the server: 15000 steps and 11.2 distance, which the tab shows as 11.
        for (String[] kv : new String[][]{{"mobphone", phone}, {"actualsteps", "15000"}, {"energy", "600"}, {"mileage", "11.2"}, {"targetsteps", "8000"}}) day.put(kv[0], kv[1]);
        RetrofitClient.getApiStores().uploadUserSteps(day).toBlocking().first();
        SportRecordDaoImpl records = new SportRecordDaoImpl();
        records.deleteAll();
        for (int[] r : new int[][]{{8000, 5000, 1}, {12000, 7500, 0}, {9000, 6100, 1}}) {
            // The first number serves as both the date's millisecond value and the step count; a
            // last field of 1 stores true, otherwise null.
            records.addSportRecord(new SportRecord(null, new Date(r[0]), r[0], r[1], 0, r[2] == 1 ? true : null));
        }
        View tab = userTab(phone, "111111");
        // The first visit shows the server totals: the best day, the distance and one day.
        await("server's", () -> sums(tab).equals("15000|11|1|"));
        ViewGroup bar = tab.getRootView().findViewById(bottomBar);
        bar.getChildAt(0).performClick();
        // Leaving the tab and coming back makes the totals come from the local records.
        bar.getChildAt(3).performClick(); // again: from the records
        // 12000 is the highest step count, 18.6 is (5000 + 7500 + 6100) / 1000, and 2 matches the
        // two records stored with true.
        await("local", () -> sums(tab).equals("12000|18.6|2|"));
    }

    private static String sums(View tab) {
        // Joins the three totals in this order, each followed by "|", which gives strings such as
        // "15000|11|1|".
        return texts(tab.findViewById(tv_user_max_steps)) + texts(tab.findViewById(tv_user_total_distance)) + texts(tab.findViewById(tv_user_total_days));
    }
}
