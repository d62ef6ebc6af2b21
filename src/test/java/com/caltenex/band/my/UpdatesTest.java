/*
 * Runs firmware and app updates the way a user does, through Home, the device tab, the upgrade
 * screens and the login screen, against the test server and a BandStandIn band. fresh() wires up
 * the parts that a single JVM cannot run as the device does: FileDownloader in main-process mode,
 * the installer's file provider, and a new EventBus registered to this test. The test's EventBus
 * handlers watch block command 113 so that some tests can corrupt the firmware file, or close the
 * upgrade screen, after the first block was sent. deviceTab(), firmwareTile(), upgradeScreen() and
 * open() move from screen to screen and keep the controllers in screens, which close() tears down
 * in reverse. The remaining tests check the CRC, block and MD5 rules directly, along with the
 * repair, DFU and app-update paths.
 */
package com.caltenex.band.my;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.*;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.upgrade.*;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.dfu.DfuService;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DeviceDfuSuccessEvent;
import com.caltenex.band.my.service.UpgradeDownloadService;
import com.caltenex.band.my.ui.activity.*;
import com.caltenex.band.my.ui.fragment.*;
import com.caltenex.band.my.utils.*;
import com.liulishuo.filedownloader.*;
import com.liulishuo.filedownloader.services.*;
import com.liulishuo.filedownloader.util.FileDownloadProperties;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Firmware and app updates as a user runs them, against the server and band stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // cloud calls run only under LanguageUtils.isSimplified()
public class UpdatesTest {

    /**
     * A relative path, resolved against the working directory of the test run; the tests compare
     * the band's image and the downloaded files with these bytes.
     */
    private static final File DATA = new File("stubs/server/data");
    /**
     * The key under which fresh() registers the path strategy in FileProvider's cache.
     */
    private static final String AUTHORITY = "com.caltenex.band.my.fileprovider";
    private static final String NEW_VERSION = "MY-NM-V1.5.2"; // versions.json, model NM (the stand-in's)
    /**
     * The last controller is the top screen; open() pauses it before building the next one, and
     * leave() removes it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Filled by the DeviceDfuSuccessEvent handler; one successful upgrade must add exactly one
     * entry.
     */
    private final List<Object> events = new ArrayList<>();
    private ServiceController<BluetoothConnectService> service;
    /**
     * A new band for each test, created in fresh().
     */
    private BandStandIn band;
    private HomeActivity home;

    /**
     * Order matters: app statics are reset first, then the event bus is renewed and this test
     * registered, then FileDownloader and the file provider are set up before any screen can use
     * them.
     */
    @Before
    public void fresh() {
        TestHost.freshApp();
        TestServer.get();
        // Clearing defaultInstance makes getDefault() build a new bus, so handlers of test
        // instances from earlier tests get no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(this);
        // FileDownloader: its ":filedownloader" process cannot be apart in one JVM (one MessageSnapshotFlow
        // for both sides), so the library's main-process mode; Robolectric starts no service by itself
        ReflectionHelpers.setField(FileDownloadProperties.getImpl(), "processNonSeparate", true);
        // The handler is replaced only when it is not already the shared kind, so a second test in
        // the JVM keeps the handler the first one installed.
        if (!(ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler") instanceof FDServiceSharedHandler.FileDownloadServiceSharedConnection))
            ReflectionHelpers.setField(FileDownloadServiceProxy.getImpl(), "handler", ReflectionHelpers.callConstructor(
                    ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.liulishuo.filedownloader.FileDownloadServiceSharedTransmit")));
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // GlobalVariable's folders are fixed by the JVM's first application: the installer's file
        // provider (cached for the JVM as well) gets that folder as its external_files root
        Object paths = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.v4.content.FileProvider$SimplePathStrategy"), ClassParameter.from(String.class, AUTHORITY));
        ReflectionHelpers.callInstanceMethod(paths, "addRoot", ClassParameter.from(String.class, "external_files"),
                ClassParameter.from(File.class, new File(GlobalVariable.APK_UPGRADE_PATH).getParentFile()));
        ReflectionHelpers.<Map<String, Object>>getStaticField(FileProvider.class, "sCache").put(AUTHORITY, paths);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the last check set to now, Login skips the app check in the firmware tests;
        // confirmAppUpdate and theSameAppVersionIsNotOffered set it to 0 to make the check due.
        AppSettings.setCheckAppVersionDate(System.currentTimeMillis()); // the app check only where asked
        band = BandStandIn.second();
    }

    @After
    public void close() {
        // Screens close from the newest down; one already destroyed, for example by leave(), may
        // throw, which is ignored.
        for (int i = screens.size() - 1; i >= 0; i--) try { screens.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        if (service != null) service.destroy();
        // Unbinds FileDownloader so the next test's fresh() starts its service anew.
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Both flags act once: the matching handler clears the flag the first time command 113
     * arrives.
     */
    private boolean corruptAfterFirstBlock;
    private boolean leaveAtFirstBlock;

    @Subscribe
    public void on(DeviceDfuSuccessEvent e) { events.add(e); }

    @Subscribe
    public void on(CodePayloadEvent e) throws IOException {
        // Acts only on command 113, which blocks() counts as the block transfer, and only when the
        // flag is set.
        if (e.code != 113 || !corruptAfterFirstBlock) return;
        corruptAfterFirstBlock = false;
        // Overwrites the first byte of the phone's firmware file with 0x5A, so any later read of
        // the file no longer matches what the band already received.
        try (RandomAccessFile f = new RandomAccessFile(AppSettings.getFirmwareUpgradePath(), "rw")) { f.write(0x5A); }
    }

    @Subscribe
    public void leave(CodePayloadEvent e) {
        // The first block sent with the flag set closes the top screen, which at that point is
        // DeviceUpgradeActivity.
        if (e.code != 113 || !leaveAtFirstBlock) return;
        leaveAtFirstBlock = false; // the user leaves the upgrade screen while the transfer runs
        screens.remove(screens.size() - 1).pause().stop().destroy();
    }

    // ---- as a user would ----

    private static void await(String what, BooleanSupplier ok) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time and a 10 ms sleep: up to 30 s on the main
        // looper and at least 3 s of real time. The condition is checked first, so a wait that
        // already holds costs nothing.
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("no " + what, ok.getAsBoolean());
    }

    /** Home with the band bound (its version read earlier): the service connects, then the device tab. */
    private void deviceTab(String version) throws InterruptedException {
        // The band reports this version, and AppSettings holds the same value as if it had been
        // read at an earlier connection.
        band.setFirmwareVersion(version);
        AppSettings.setDeviceFirmwareVersion(version);
        AppSettings.setUserPhoneNumber("13700000011");
        AppSettings.setToken("111111");
        AppSettings.setBoundMacAddr(band.getAddress());
        AppSettings.setBoundDeviceScanName(band.getName());
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
        screens.add(c);
        home = c.setup().get();
        Intent started;
        // Drains the started services until the connect service's intent turns up; the loop body
        // is empty, since the condition does the reading.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(BluetoothConnectService.class.getName())) { }
        assertNotNull(started);
        service = Robolectric.buildService(BluetoothConnectService.class, started).create().startCommand(0, 1);
        // The wait ends when the status helper reports the link as idle.
        await("connection", BleStatusHelper::isLeisure);
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // Twenty rounds of 100 ms looper time and a 50 ms sleep: about 2 s on the looper and 1 s
        // of real time for the HTTP answer.
        for (int i = 0; i < 20; i++) { // the firmware check answers over real HTTP
            idle(100);
            Thread.sleep(50);
        }
    }

    private static void idle(long ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private DeviceFirmwareUpgradeActivity firmwareTile() throws InterruptedException {
        GridView grid = home.findViewById(R.id.device_option_list);
        String text = home.getString(R.string.device_firmware_update);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each tile's view from the adapter and compares its text with the firmware
            // update label; contentEquals is used because a TextView's text is a CharSequence.
            if (text.contentEquals(((TextView) grid.getAdapter().getView(i, null, grid)).getText())) {
                // Clicks by position as the grid would, with the item id equal to the position.
                grid.performItemClick(null, i, i);
                return open(DeviceFirmwareUpgradeActivity.class);
            }
        }
        throw new AssertionError("no tile " + text);
    }

    private <T extends Activity> T open(Class<T> c) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(c.getSimpleName(), () -> {
            for (Intent i; next[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, compare against null and are
                // skipped, as are intents for other screens.
                next[0] = c.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : null;
            }
            return next[0] != null;
        });
        // Pausing the top screen first matches the lifecycle order of a real switch between
        // activities.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
        ActivityController<T> controller = Robolectric.buildActivity(c, next[0]);
        screens.add(controller);
        T screen = controller.setup().get();
        // 500 ms of looper time lets the new screen finish work it posted during setup.
        idle(500);
        return screen;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static byte[] file(String name) throws IOException { return Files.readAllBytes(new File(DATA, name).toPath()); }

    private static String md5(byte[] data) throws Exception {
        // FileHashUtils works on files, so the bytes are written to a temp file and hashed there.
        File f = File.createTempFile("md5-", ".bin");
        Files.write(f.toPath(), data);
        return new FileHashUtils().getFileMD5String(f);
    }

    /** From the new-firmware screen: the upgrade button opens DeviceUpgradeActivity. */
    private DeviceUpgradeActivity upgradeScreen() throws Exception {
        deviceTab(BandStandIn.DEFAULT_VERSION);
        DeviceFirmwareUpgradeActivity info = firmwareTile();
        // The upgrade button on the new-firmware screen opens DeviceUpgradeActivity, which starts
        // the download and the transfer.
        info.findViewById(R.id.btn_firmware_upgrade).performClick();
        return open(DeviceUpgradeActivity.class);
    }

    // ---- the jobs ----

    @Test
    public void bandOfAModelWithoutNewerFirmwareShowsItsVersion() throws Exception {
        deviceTab("MY-NB-V1.4.8"); // versions.json has NF and NM firmware only, none for NB
        // With no newer firmware for the model, the screen shows the latest-firmware fragment with
        // the band's own version.
        latest(firmwareTile(), "MY-NB-V1.4.8");
    }

    private static void latest(DeviceFirmwareUpgradeActivity screen, String version) {
        // The first fragment decides which case the screen shows: latest version or new firmware.
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof DeviceLatestFirmwareFragment);
        assertEquals(version, text(screen, R.id.tv_device_firmware_version));
    }

    @Test
    public void newerFirmwareShowsVersionAndNotes() throws Exception {
        deviceTab(BandStandIn.DEFAULT_VERSION);
        DeviceFirmwareUpgradeActivity screen = firmwareTile();
        // The band runs the default version and the server has NEW_VERSION for its model, so the
        // new-firmware fragment shows with the server's notes.
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof DeviceNewFirmwareFragment);
        assertEquals(NEW_VERSION, text(screen, R.id.tv_firmware_version));
        assertTrue(text(screen, R.id.tv_firmware_describe).contains("优化计步"));
    }

    @Test
    public void newerFirmwareScreenRebuiltByTheSystemStillShowsItsVersion() throws Exception {
        deviceTab(BandStandIn.DEFAULT_VERSION);
        firmwareTile();
        // recreate() rebuilds the top screen as the system does after a configuration change; the
        // version must survive the rebuild.
        screens.get(screens.size() - 1).recreate();
        idle(500);
        assertEquals(NEW_VERSION, text(screens.get(screens.size() - 1).get(), R.id.tv_firmware_version));
    }

    @Test
    public void inAppUpgradeSendsTheImageAndSavesTheNewVersion() throws Exception {
        DeviceUpgradeActivity screen = upgradeScreen();
        byte[] image = file("band-firmware.bin");
        await("upgrade done", band::isUpgraded);
        // The band holds exactly the image file, byte for byte.
        assertArrayEquals(image, band.getFirmwareImage());
        assertArrayEquals(new byte[4], band.lastPayload(0x63)); // 8199 00000000
        // Success is shown on screen, and the stored band version becomes the new one.
        await("success shown", () -> text(screen, R.id.tv_firmware_upgrade_state).equals(screen.getString(R.string.firmware_dfu_success)));
        assertEquals(NEW_VERSION, AppSettings.getDeviceFirmwareVersion());
        assertEquals(1, events.size()); // DeviceDfuSuccessEvent: the device tab drops its update flag
        // the band runs its new firmware: back on the device tab, the version read makes the check say "latest"
        band.setFirmwareVersion(NEW_VERSION);
        while (screens.size() > 1) screens.remove(screens.size() - 1).pause().stop().destroy();
        screens.get(0).resume();
        // Switching to tab 0 and then back to tab 1, with 1.5 s of looper time after each, makes
        // the device tab read the band version again and run the firmware check.
        for (int tab : new int[]{0, 1}) { ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(tab).performClick(); idle(1500); }
        latest(firmwareTile(), NEW_VERSION);
        assertEquals(16, blocks()); // 1024 bytes: 16 blocks of 64
    }

    /**
     * Counts every block command the band received during the test, so a resent block would raise
     * the count.
     */
    private int blocks() { return Collections.frequency(band.receivedCommands(), 113); }

    @Test
    public void upgradeDoneAfterTheScreenClosedLetsTheNextOneStart() throws Exception {
        leaveAtFirstBlock = true; // no progress listener from then on
        upgradeScreen();
        await("upgrade done", band::isUpgraded);
        corruptAfterFirstBlock = true; // the next download is not the image the band got
        // After leave() removed the upgrade screen, the top controller is the new-firmware screen,
        // which is resumed to press upgrade again.
        Activity info = (Activity) screens.get(screens.size() - 1).resume().get();
        info.findViewById(R.id.btn_firmware_upgrade).performClick(); // the band still runs the old version
        open(DeviceUpgradeActivity.class);
        // Passes only when the band received a file starting with 0x5A, which shows that the
        // second upgrade ran to the end after the first finished without its screen.
        await("the new file on the band", () -> band.isUpgraded() && band.getFirmwareImage()[0] == 0x5A);
    }

    @Test
    public void corruptedDownloadIsRefusedByMd5() throws Exception {
        // The server keeps the expected MD5 per model in firmwareMd5; put() returns the right
        // value, which finally restores, since the server lives for the whole JVM.
        Map<String, String> md5s = ReflectionHelpers.getField(TestServer.get(), "firmwareMd5");
        // Swaps in the MD5 of other bytes for model NM, so the downloaded image fails the check.
        String right = md5s.put("NM", md5("not this image".getBytes()));
        try {
            DeviceUpgradeActivity screen = upgradeScreen();
            await("refused", screen::isFinishing);
            assertEquals(screen.getString(R.string.firmware_info_error), ShadowToast.getTextOfLatestToast());
            // After the refusal the screen closes with the error toast, the downloaded file is
            // deleted, and no 0x63 command was sent.
            assertFalse(new File(GlobalVariable.FIRMWARE_UPGRADE_PATH, "band-firmware.bin").exists());
            assertFalse(band.receivedCommands().contains(0x63));
        } finally {
            md5s.put("NM", right);
        }
    }

    @Test
    public void upgradeScreenLeftDuringTheDownloadStartsNothing() throws Exception {
        deviceTab(BandStandIn.DEFAULT_VERSION);
        firmwareTile().findViewById(R.id.btn_firmware_upgrade).performClick();
        Intent upgrade;
        // Drains started activities until DeviceUpgradeActivity, skipping any others the click
        // started.
        do upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!DeviceUpgradeActivity.class.getName().equals(upgrade.getComponent().getClassName()));
        // The whole lifecycle runs at once, so the screen is gone before the download completes.
        Robolectric.buildActivity(DeviceUpgradeActivity.class, upgrade).create().start().resume().pause().stop().destroy(); // left while the download runs
        await("download", () -> new File(GlobalVariable.FIRMWARE_UPGRADE_PATH, "band-firmware.bin").exists());
        // One more second of looper time after the file exists, so a transfer started by the
        // finished download would have sent 0x63.
        idle(1000);
        assertFalse(band.receivedCommands().contains(0x63));
    }

    @Test
    public void fileCorruptedDuringTransferFailsTheCrcAndRestarts() throws Exception {
        corruptAfterFirstBlock = true; // the file on the phone changes once block 0 has gone to the band
        upgradeScreen();
        await("failure marker 8199 FFFFFFFF", () -> {
            // A 0x63 frame with payload FF FF FF FF is the failure marker the test waits for.
            for (BandStandIn.Frame f : band.getReceived()) if (f.cmd == 0x63 && Arrays.equals(f.payload, new byte[]{-1, -1, -1, -1})) return true;
            return false;
        });
        await("restart", band::isUpgraded); // a fresh size: the second pass sends the file as it is now
        // The restarted transfer read the file as it is now, so the band's image begins with the
        // byte the handler wrote.
        assertEquals(0x5A, band.getFirmwareImage()[0]);
    }

    @Test
    public void crcAndBlockRules() throws Exception {
        byte[] data = "123456789".getBytes();
        byte[] crc = UpgradeCrc16.getCRC16(data, UpgradeCrc16.CRC_INIT_VALUE);
        // getCRC16 returns the CRC high byte first; with CRC_INIT_VALUE it must equal the bitwise
        // reference started from 0xFEEA.
        assertEquals(bitwise(data, 0xFEEA), ((crc[0] & 0xFF) << 8) | (crc[1] & 0xFF));
        assertEquals(0x29B1, bitwise(data, 0xFFFF)); // CRC-16/CCITT-FALSE check value
        // copyOf pads the nine digits with zeros up to a full 64-byte block.
        byte[] block = new TransByteFormatter().formatTransByte(Arrays.copyOf(data, 64));
        // 69 bytes: two 0xFF header bytes, two CRC bytes, one length byte of 64, then the 64 data
        // bytes.
        assertEquals(69, block.length);
        assertEquals(-1, block[0]);
        assertEquals(-1, block[1]);
        assertEquals(64, block[4]);
        assertEquals(bitwise(Arrays.copyOf(data, 64), 0xFEEA), ((block[2] & 0xFF) << 8) | (block[3] & 0xFF)); // each block's own CRC
        File f = File.createTempFile("fw-", ".bin");
        // 1000 bytes make 16 packages: 15 full ones of 64 bytes, 960 in all, plus a tail of 40.
        Files.write(f.toPath(), new byte[1000]);
        FirmwareFile fw = FirmwareFile.create(f.getPath());
        assertEquals(1000, fw.getUpgradeFileSize());
        assertEquals(16, fw.getUpgradePackageCount());
        assertEquals(40, fw.getTransBytes(15).length); // the short tail
        // Packages are numbered 0 to 15, so 16 is past the end and gives null.
        assertNull(fw.getTransBytes(16));
        assertEquals(bitwise(new byte[1000], 0xFEEA), fw.getUpgradeFileCRC()); // chunked = one pass
        // A file that does not exist gives no FirmwareFile.
        assertNull(FirmwareFile.create(f.getPath() + ".missing"));
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021, high bit first, with no reflection or final XOR; the
     * mask keeps the register at 16 bits after each shift. From 0xFFFF over "123456789" it yields
     * 0x29B1.
     */
    private static int bitwise(byte[] data, int crc) {
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    @Test
    public void md5Refusal() throws Exception {
        String path = new File(DATA, "band-firmware.bin").getPath(), md5 = md5(file("band-firmware.bin"));
        // An uppercase digest is accepted, so the comparison ignores case.
        assertTrue(new FileHashUtils().checkFileMd5(md5.toUpperCase(), path));
        assertFalse(new FileHashUtils().checkFileMd5(md5(new byte[]{1}), path));
        // A missing file fails the check rather than throwing.
        assertFalse(new FileHashUtils().checkFileMd5(md5, path + ".missing"));
    }

    @Test
    public void repairFromDfuModeBandReachesTheDfuService() throws Exception {
        AppSettings.setDeviceFirmwareVersion(BandStandIn.DEFAULT_VERSION);
        AppSettings.setToken("111111");
        // A band named "DfuTarg" at this address; the DFU start below must target this address.
        BandStandIn dfu = new BandStandIn("C7:4B:1A:20:02:02", "DfuTarg", false);
        ActivityController<DeviceFirmwareUpgradeActivity> info = Robolectric.buildActivity(DeviceFirmwareUpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceFirmwareUpgradeActivity.class).putExtra("upgrade_type", 1));
        screens.add(info);
        // The toolbar's right area is reached by reflection and holds the repair action.
        View right = ReflectionHelpers.getField(info.setup().get().findViewById(R.id.tb_device_firmware), "mRightArea");
        right.performClick(); // "repair", offered while the band is not connected
        DeviceFirmwareRepairActivity repair = open(DeviceFirmwareRepairActivity.class);
        // The BLE feature is turned on only after the repair screen opened and before repair
        // starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        repair.findViewById(R.id.bt_start_repair).performClick();
        idle(1000);
        open(DeviceUpgradeActivity.class);
        Intent dfuStart = null;
        // Up to 300 polls; a service of another class is skipped without waiting, and looper time
        // passes only when the queue is empty.
        for (int i = 0; i < 300 && dfuStart == null; i++) {
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (s != null && DfuService.class.getName().equals(s.getComponent().getClassName())) dfuStart = s;
            else if (s == null) { idle(100); Thread.sleep(10); }
        }
        assertNotNull("DfuServiceInitiator starts dfu.DfuService", dfuStart);
        // The DFU start carries the band's address and the path of the firmware file, and that
        // file holds the full image from the server.
        assertEquals(dfu.getAddress(), dfuStart.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(AppSettings.getFirmwareUpgradePath(), dfuStart.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        assertArrayEquals(file("band-firmware.bin"), Files.readAllBytes(new File(AppSettings.getFirmwareUpgradePath()).toPath()));
    }

    @Test
    public void aDfuThatKeepsFailingEndsInTheFailureDialog() throws Exception {
        AppSettings.setDeviceFirmwareVersion(BandStandIn.DEFAULT_VERSION);
        AppSettings.setToken("111111");
        // Only constructed: the band's address is read back from the DFU start intent.
        new BandStandIn("C7:4B:1A:20:02:02", "DfuTarg", false);
        ActivityController<DeviceFirmwareUpgradeActivity> info = Robolectric.buildActivity(DeviceFirmwareUpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceFirmwareUpgradeActivity.class).putExtra("upgrade_type", 1));
        screens.add(info);
        ((View) ReflectionHelpers.getField(info.setup().get().findViewById(R.id.tb_device_firmware), "mRightArea")).performClick();
        DeviceFirmwareRepairActivity repair = open(DeviceFirmwareRepairActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        repair.findViewById(R.id.bt_start_repair).performClick();
        idle(1000);
        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        android.app.Dialog shown = null;
        for (int run = 0; run < 3 && shown == null; run++) { // each DFU start fails: the file is no DFU package
            Intent[] start = new Intent[1];
            // Each round waits for the next DfuService start before sending its error.
            await("DFU start", () -> {
                for (Intent i; start[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                    start[0] = DfuService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
                return start[0] != null;
            });
            Intent s = start[0];
            // the DFU library's service needs androidx here: its error report, as it sends it
            android.support.v4.content.LocalBroadcastManager.getInstance(upgrade).sendBroadcast(new Intent(DfuService.BROADCAST_ERROR)
                    .putExtra(DfuService.EXTRA_DEVICE_ADDRESS, s.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS))
                    .putExtra(DfuService.EXTRA_DATA, DfuService.ERROR_FILE_INVALID).putExtra(DfuService.EXTRA_ERROR_TYPE, DfuService.ERROR_TYPE_OTHER));
            // 500 ms of looper time for the screen to handle the error, then the newest dialog is
            // checked.
            idle(500);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Only a dialog that is showing with the DFU failure text ends the loop; three failed
            // starts without one fail the test.
            if (d != null && d.isShowing() && upgrade.getString(R.string.firmware_dfu_fail)
                    .equals(((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString())) shown = d;
        }
        assertNotNull("failure dialog", shown);
    }

    @Test
    public void repairWithBluetoothRefusedLeavesTheScreen() throws Exception {
        AppSettings.setDeviceFirmwareVersion(BandStandIn.DEFAULT_VERSION);
        AppSettings.setToken("111111");
        // With the adapter off, the repair start asks the user to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        screens.add(Robolectric.buildActivity(DeviceFirmwareRepairActivity.class).setup());
        DeviceFirmwareRepairActivity repair = (DeviceFirmwareRepairActivity) screens.get(0).get();
        repair.findViewById(R.id.bt_start_repair).performClick();
        // The request goes out through startActivityForResult with ACTION_REQUEST_ENABLE.
        Intent ask = shadowOf(repair).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(repair).receiveResult(ask, Activity.RESULT_CANCELED, null); // the user says no
        // A refused request closes the repair screen.
        assertTrue(repair.isFinishing());
    }

    /** The login screen checks (2 h passed): the server has version code 2; the user taps "upgrade". */
    private void confirmAppUpdate(String cached) throws Exception {
        // A last check time of 0 makes the check due, so the login screen asks the server.
        AppSettings.setCheckAppVersionDate(0L);
        File dir = new File(GlobalVariable.APK_UPGRADE_PATH);
        // The APK folder is emptied and rebuilt, so the only file in it is the cached copy, if one
        // is given.
        FileUtils.deleteAllFiles(dir);
        dir.mkdirs();
        // The cached copy holds the same bytes as the server's APK, so its MD5 matches.
        if (cached != null) Files.write(new File(dir, cached).toPath(), file("band-app.apk"));
        screens.add(Robolectric.buildActivity(LoginActivity.class).setup());
        UpgradeChooceActivity choose = open(UpgradeChooceActivity.class);
        // The server offers version code 2, and the offer screen shows it.
        assertTrue(text(choose, R.id.upgrade_app_version).endsWith("2"));
        choose.findViewById(R.id.upgrade_confirm).performClick();
    }

    @Test
    public void appUpdateDownloadsChecksAndOpensTheInstaller() throws Exception {
        confirmAppUpdate(null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips services of other classes until the download service's intent turns up.
        while (start != null && !UpgradeDownloadService.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(start);
        // Runs the download service by hand with the app's own intent.
        Robolectric.buildService(UpgradeDownloadService.class, start).create().startCommand(0, 1);
        Intent install = installer();
        // The installer intent carries the Android package MIME type, and the downloaded file
        // equals the server's APK.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(file("band-app.apk"), Files.readAllBytes(new File(GlobalVariable.APK_UPGRADE_PATH, "band-app.apk").toPath()));
    }

    @Test
    public void theSameAppVersionIsNotOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2; // updated
        AppSettings.setCheckAppVersionDate(0L);
        screens.add(Robolectric.buildActivity(LoginActivity.class).setup());
        // A non-zero check time is taken as a sign that the server's answer arrived and was
        // handled.
        await("server's answer", () -> AppSettings.getCheckAppVersionDate() != 0L);
        idle(500);
        // With the installed version code equal to the server's, none of the started screens is
        // the upgrade offer.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(UpgradeChooceActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void cachedApkWithTheRightMd5SkipsTheDownload() throws Exception {
        confirmAppUpdate("cached.apk");
        // The installer opens the cached file directly.
        assertTrue(installer().getData().toString().endsWith("cached.apk"));
        Intent s;
        // No download service was started, because the cached APK passed the MD5 check.
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            assertNotEquals(UpgradeDownloadService.class.getName(), s.getComponent().getClassName());
    }

    private static Intent installer() throws InterruptedException {
        Intent[] found = new Intent[1];
        await("install intent", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                found[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            return found[0] != null;
        });
        return found[0];
    }
}
