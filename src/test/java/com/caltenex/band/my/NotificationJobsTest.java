package com.caltenex.band.my;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.broadcast.MessageReceiver;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.service.NotificationService;
import com.caltenex.band.my.service.notification.NotificationSender;
import com.caltenex.band.my.ui.activity.MessageManageActivity;
import com.caltenex.band.my.ui.widgets.camera.CameraActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.PushDataUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone to band pushes (calls, SMS, app notifications: 8193 = 0x41 [type][UTF-8 text]) and what
 * the band asks of the phone, run through the manifest receiver, the listener service and the
 * screens with a bound band stand-in. (Event-level find phone/music/shutter: BandJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /** The phone's contacts, as PhoneLookup answers: one saved contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true tells the framework the provider started; it keeps no state, so every
         * query is answered from the fixed rule below.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any contacts URI: only a lookup whose last segment is 5550100 yields a row. The
         * row carries one value, so the caller's projection must have exactly one column or
         * MatrixCursor.addRow rejects it. Any other number gets an empty cursor and is treated as
         * unknown.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            if ("5550100".equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"Anna Lee"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Records the payload of every CommandRequestEvent posted on the default EventBus, in posting
     * order, between registration in fresh and removal in stop.
     */
    public static class Pushes {
        final List<byte[]> got = new ArrayList<>();
        @Subscribe public void on(CommandRequestEvent e) { got.add(e.payload); }
    }

    private Application app;
    private ServiceController<BluetoothConnectService> controller;
    private final Pushes pushes = new Pushes();

    /**
     * The steps run in this order: reset the app, drop the app database, grant the permissions the
     * receivers check, register the contacts provider under the real authority, turn Bluetooth on
     * and start recording EventBus pushes.
     */
    @Before
    public void fresh() {
        TestHost.freshApp();
        app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("caltenex-db");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EventBus.getDefault().register(pushes);
    }

    /**
     * The service is destroyed and the subscriber removed so nothing from this test reaches the
     * next one, and the master database handle is closed.
     */
    @After
    public void stop() {
        if (controller != null) controller.destroy();
        EventBus.getDefault().unregister(pushes);
        DatabaseManager.getInstance().getMaster().getDatabase().close();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that span, including delayed posts from the service.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * The firmware version, MAC address and scan name must be stored before the service starts,
     * because that is where the service finds which band to reach. The intent the helper sent is
     * taken from the shadow and handed to the controller, so onStartCommand gets the same extras.
     * Three seconds of looper time let the link come up before the assertion.
     */
    private BandStandIn connect(BandStandIn band) {
        AppSettings.setDeviceFirmwareVersion(BandStandIn.DEFAULT_VERSION);
        AppSettings.setBoundMacAddr(band.getAddress());
        AppSettings.setBoundDeviceScanName(band.getName());
        BleStatusHelper.startBluetoothConnectService(app);
        controller = Robolectric.buildService(BluetoothConnectService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle(3000);
        assertTrue(band.isConnected());
        return band;
    }

    /** Payloads of the band's push frames (8193 on protocol 2002 = 0x41), oldest first. */
    private static List<String> pushed(BandStandIn band) {
        // Keeps only frames whose command byte is 0x41; other traffic such as time or settings
        // frames is skipped.
        List<String> list = new ArrayList<>();
        for (BandStandIn.Frame f : band.getReceived())
            if (f.cmd == 0x41) list.add(text(f.payload));
        return list;
    }

    /** [type][UTF-8 text] as "type|text". */
    private static String text(byte[] p) {
        // The first byte is read unsigned, so 0xFF decodes as 255, not -1. For example, bytes
        // {0x00, 'A', 'n', 'n', 'a'} give "0|Anna".
        return (p[0] & 0xFF) + "|" + new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
    }

    /**
     * Returns null on an empty list so an assertion fails with a clear message rather than an
     * index error.
     */
    private static String last(List<String> list) { return list.isEmpty() ? null : list.get(list.size() - 1); }

    /** The system's PHONE_STATE broadcast, with the telephony state it reports. */
    private void phoneState(int state, String extraState, String number) {
        // The telephony shadow's call state and the broadcast extra are both set, since the
        // receiver may read either source.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extraState);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        idle(1000);
    }

    /** A GSM SMS-DELIVER PDU, UCS-2 body. */
    private static byte[] pdu(String from, String body) {
        // The first byte 0 means no service-centre address. Then come the first octet, the digit
        // count and type 0x81, followed by the digits as swapped nibbles. An odd count is padded
        // with F, so 5550199 becomes 55 05 91 F9.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(4);
        o.write(from.length());
        o.write(0x81);
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        // Protocol identifier 0, then data coding scheme 8 (UCS-2), then the fixed seven-byte
        // timestamp.
        o.write(0);
        o.write(8);
        o.write(new byte[]{0x62, 0x21, 0x71, (byte) 0x80, 0, 0, 0}, 0, 7);
        // For UCS-2 the user-data length counts octets, two per UTF-16 unit; the emoji's surrogate
        // pair stays in the PDU.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        o.write(ud.length);
        o.write(ud, 0, ud.length);
        return o.toByteArray();
    }

    private static Notification message(String title, String text, String ticker) {
        // Channel "m" is only there because the Builder requires one; title, text and ticker are
        // what the sender reads.
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "m")
                .setContentTitle(title).setContentText(text).setTicker(ticker).build();
    }

    /**
     * The notification gets id 1, no tag and the current user. The package is the only field the
     * listener's routing depends on.
     */
    private static StatusBarNotification posted(String pkg, Notification n) {
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void callFromContactThenHangUp() {
        // 5550100 is the one number the Contacts provider resolves, so the ringing push carries
        // the name in place of the number.
        BandStandIn band = connect(BandStandIn.second());
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertEquals("0|Anna Lee", last(pushed(band)));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertArrayEquals(new byte[]{-1}, band.lastPayload(0x41)); // ringing ended
        int n = pushed(band).size();
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(n, pushed(band).size()); // idle after idle: nothing
    }

    @Test
    @Config(qualifiers = "zh-rCN") // the number lookup runs only under simplified Chinese
    public void callFromUnknownNumberGetsLookupLabel() throws Exception {
        // The test server's address is supplied, and both cached Retrofit statics are cleared so
        // the client is built again against it.
        System.setProperty("band.server", TestServer.get().baseUrl());
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
        BandStandIn band = connect(BandStandIn.second());
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "95555");
        // The lookup answer comes back on another thread. The loop waits up to 100 rounds, each
        // giving 20 ms of real time and 50 ms of looper time, until the label push appears.
        for (int i = 0; i < 100 && !pushed(band).contains("0|招商银行客服"); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertEquals(Arrays.asList("0|95555", "0|招商银行客服"), pushed(band)); // the number, then its label
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null); // answered
        assertArrayEquals(new byte[]{-1}, band.lastPayload(0x41));
    }

    @Test
    public void smsReachesBandAsType1() {
        BandStandIn band = connect(BandStandIn.second());
        // The receiver reads the PDU array from the "pdus" extra and the "format" extra, as the
        // platform's SMS broadcast supplies them.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("5550199", "Running late \uD83D\uDE00 ok")}).putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle(1000);
        assertEquals("1|5550199:Running late  ok", last(pushed(band))); // number:body, emoji dropped
        // from a contact: the name is put before the number (as the receiver writes it)
        app.sendBroadcast(sms.putExtra("pdus", new Object[]{pdu("5550100", "Hi")}));
        idle(1000);
        assertEquals("1|Anna Lee5550100:Hi", last(pushed(band)));
    }

    @Test
    public void appNotificationPushedUntilSwitchedOff() {
        BandStandIn band = connect(BandStandIn.second());
        // The service is created but not bound, and notifications are fed to it directly. Posting
        // goes through the same path the system would call.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification whatsapp = message("Anna", "See you at 6", "Anna: new message");
        listener.onNotificationPosted(posted(NotificationSender.WHATSAPP_PACKAGE, whatsapp));
        idle(1000);
        assertEquals("4|Anna:See you at 6", last(pushed(band))); // WhatsApp: title:text, not the ticker
        listener.onNotificationPosted(posted(NotificationSender.WECHAT_PACKAGE, message("Bo", "hey", "Bo: hey")));
        idle(1000);
        assertEquals("5|Bo: hey", last(pushed(band))); // WeChat: the ticker

        MessageManageActivity screen = Robolectric.buildActivity(MessageManageActivity.class).setup().get();
        // One click moves the WhatsApp switch from on to off. After that, the same notification
        // must add no frame.
        screen.findViewById(R.id.sbtn_whatsapp).performClick();
        idle(1000);
        assertFalse(AppSettings.isWhatsappNotification());
        int n = pushed(band).size();
        listener.onNotificationPosted(posted(NotificationSender.WHATSAPP_PACKAGE, whatsapp));
        idle(1000);
        assertEquals(n, pushed(band).size());
    }

    @Test
    public void bandShutterTakesPictureAndToggleKeyFollowsPlayback() {
        BandStandIn band = connect(BandStandIn.second());
        // Setup runs the full lifecycle so the preview and shutter handler are live before the
        // band sends its shutter command.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File dir = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        band.shutter();
        idle(500);
        band.shutter(); // the same second: both kept
        idle(500);
        String[] photos = dir.list();
        // The names are sorted so the pattern check always looks at the same file.
        Arrays.sort(photos);
        assertEquals(2, photos.length);
        assertTrue(photos[0], photos[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(0, new File(dir, photos[0]).length()); // Robolectric's camera hands over an empty JPEG

        // The AudioManager comes from the service's context, which is the one that dispatches the
        // media key.
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        band.music(0);
        idle(500);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, keys.get(keys.size() - 1).getKeyCode()); // playing: pause
    }

    @Test
    public void firstVersionBandFindsPhone() {
        BandStandIn band = connect(BandStandIn.first());
        band.findPhone(); // cmd 7 on protocol 2001
        idle(500);
        // A vibrator pattern starts with a delay and then alternates on and off. This one means no
        // delay, then three 1000 ms buzzes with 500 ms gaps.
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000},
                shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void messageTypesAndTextPacking() {
        String[] pkgs = {NotificationSender.WECHAT_PACKAGE, NotificationSender.MESSENGER_PACKAGE, NotificationSender.FACEBOOK_PACKAGE,
                NotificationSender.TWITTER_PACKAGE, NotificationSender.WHATSAPP_PACKAGE, NotificationSender.INSTAGRAM_PACKAGE,
                NotificationSender.SKYPE_ROVER_PACKAGE, NotificationSender.SKYPE_PACKAGE, NotificationSender.QQ_PACKAGE, "org.example"};
        int[] en = {5, 2, 2, 3, 4, 6, 7, 7, -8, -8}; // English band; "other" off by default
        // A switched-off app comes back as the negative of its type. On an English band, QQ falls
        // into "other" (8), which is off by default.
        for (int i = 0; i < pkgs.length; i++) assertEquals(pkgs[i], en[i], NotificationSender.getMessageType(pkgs[i]));
        AppSettings.setOtherNotification(true);
        AppSettings.setSkypeNotification(false);
        assertEquals(8, NotificationSender.getMessageType("org.example"));
        assertEquals(-7, NotificationSender.getMessageType(NotificationSender.SKYPE_PACKAGE));
        Locale locale = Locale.getDefault();
        try { // Chinese (simplified) with a non-English band: WeChat 2, QQ 3, the rest "other"
            // The default locale is changed process-wide, so the finally block restores it for
            // later tests.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            AppSettings.setBoundDeviceScanName(BandStandIn.second().getName());
            assertEquals(2, NotificationSender.getMessageType(NotificationSender.WECHAT_PACKAGE));
            assertEquals(3, NotificationSender.getMessageType(NotificationSender.QQ_PACKAGE));
            assertEquals(8, NotificationSender.getMessageType(NotificationSender.WHATSAPP_PACKAGE));
        } finally {
            Locale.setDefault(locale);
        }

        // text: at most 62 UTF-8 bytes (57 for a caller), never splitting a character
        String han = new String(new char[30]).replace('\0', '中');
        assertEquals(han.substring(0, 20), PushDataUtils.getPushDataString(han, 62));
        // With one leading ASCII byte, 20 characters take 61 bytes; a 21st would reach 64, so it
        // is dropped.
        assertEquals("a" + han.substring(0, 20), PushDataUtils.getPushDataString("a" + han, 62));
        assertEquals(han.substring(0, 19), PushDataUtils.getPushDataString(han, 57));
        assertEquals("short", PushDataUtils.getPushDataString("short", 62));
        // Skype: big text before text; trimmed, emoji removed; the app's own notifications never go out
        Notification skype = message("Bo", "short", null);
        // The text carries a symbol plus variation selector, which must be stripped and leave two
        // spaces, and it is long enough to be cut.
        skype.extras.putCharSequence(Notification.EXTRA_BIG_TEXT, "long text \u2600\uFE0F " + han);
        AppSettings.setSkypeNotification(true);
        NotificationSender.sendNewMessageNotification(skype, NotificationSender.SKYPE_PACKAGE);
        // The app's own package is refused, so the EventBus must hold exactly one payload
        // afterwards.
        NotificationSender.sendNewMessageNotification(message("x", "y", "z"), app.getPackageName());
        assertEquals(1, pushes.got.size());
        byte[] p = pushes.got.get(0);
        // The expected text is title, colon, then big text with the emoji removed, packed to 62
        // bytes.
        String expected = PushDataUtils.getPushDataString("Bo:long text  " + han, 62);
        assertEquals("7|" + expected, text(p));
        // The payload is one type byte plus at most 62 text bytes.
        assertTrue(p.length <= 63);
        assertEquals(7, p[0]);
    }
}
