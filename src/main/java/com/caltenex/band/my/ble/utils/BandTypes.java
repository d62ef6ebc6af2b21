/*
 * Classifies the bound band from two stored strings and answers feature questions about it.
 * Scan-name checks compare AppSettings.getBoundDeviceScanName(), written by
 * saveBoundDeviceScanName, against labels read from string resources. modelFromScanName turns a
 * name into a DeviceModel constant, which drives the product name and image lookups. Firmware
 * checks split AppSettings.getDeviceFirmwareVersion() on "-": the first two characters of the
 * second segment form a prefix code, and the digits of the third segment form a numeric code
 * compared against feature thresholds. Every method is static and rereads the settings on each
 * call, so answers follow the latest saved name and version.
 */
package com.caltenex.band.my.ble.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.model.DeviceModel;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BandTypes {

    /** 设备标识 **/
    private static final String myBand2Label = CrpApplication.getContext().getString(R.string.my_band2);
    /**
     * Each label and display name is read from string resources during class initialisation, so
     * CrpApplication.getContext() must already return a usable context when BandTypes is first
     * touched, and the values then stay fixed for the life of the class.
     */
    private static final String myBand2DisplayName = CrpApplication.getContext().getString(R.string.my_band2_name);

    private static final String xyBandLabel = CrpApplication.getContext().getString(R.string.xy_band);

    private static final String xyBandDisplayName= CrpApplication.getContext().getString(R.string.xy_band_name);

    private static final String xyBand2Label = CrpApplication.getContext().getString(R.string.xy_band2);

    private static final String xyBandEnLabel = CrpApplication.getContext().getString(R.string.xy_band_en);
    private static final String myBandIntlLabel = CrpApplication.getContext().getString(R.string.my_band_international);
    private static final String myBandIntlDisplayName = CrpApplication.getContext().getString(R.string.my_band_international_name);
    private static final String xyBandIntlLabel = CrpApplication.getContext().getString(R.string.xy_band_international);
    private static final String xyBandIntlDisplayName = CrpApplication.getContext().getString(R.string.xy_band_international_name);

    private static final String eptXypBpBandLabel = CrpApplication.getContext().getString(R.string.ept_xyp_bp_band);

    private static final String eptPmBpBandLabel = CrpApplication.getContext().getString(R.string.ept_pm_bp_band);

    private static final String csEptPmBpBandLabel = CrpApplication.getContext().getString(R.string.cs_ept_pm_bp_band);

    private static final String csEptMyBpBandLabel =
            CrpApplication.getContext().getString(R.string.cs_ept_my_bp_band);

    private static final String eptMyBpBandLabel = CrpApplication.getContext().getString(R.string.ept_my_bp_band);

    private static final String nrfR1BandLabel = CrpApplication.getContext().getString(R.string.nrf_r1_band);

    private static final String nrfMyBandLabel = CrpApplication.getContext().getString(R.string.nrf_my_band);

    private static final String fit757Label = CrpApplication.getContext().getString(R.string.fit757);

    private static final String ttBandLabel = CrpApplication.getContext().getString(R.string.tt_band);
    private static final String ttBandDisplayName = CrpApplication.getContext().getString(R.string.tt_band_name);
    private static final String ttRateBandLabel =
            CrpApplication.getContext().getResources().getString(R.string.tt_rate_band);

    /** 固件标识 **/
    private static final String firmwareCodeNb = "NB";

    /**
     * The two-letter codes are matched against the first two characters of the version's second
     * "-" segment; they must stay compile-time constants because several switch statements use
     * them as case labels.
     */
    private static final String firmwareCodeNc = "NC";

    private static final String firmwareCodeNd = "ND";

    private static final String firmwareCodeNe = "NE";

    private static final String firmwareCodeNl = "NL";

    private static final String firmwareCodeMa = "MA";

    private static final String firmwareCodeNm = "NM";

    private static final String firmwareCodeNf = "NF";

    private static final String firmwareCodeNh = "NH";

    private static final String firmwareCodeNn = "NN";

    private static final String firmwareCodeNo = "NO";

    private static final String firmwareCodeNs = "NS";

    private static final String firmwareCodeMb = "MB";

    private static final String firmwareCodeMc = "MC";

    /**
     * 判断手机端连接时手环的广播设备名是否正确
     *
     * @param scanName 蓝牙扫描名称
     * @return true：支持的设备 false：不支持的设备
     */
    public static boolean checkScanDevice(String scanName) {
        boolean isBandCheck = false;
        if (!TextUtils.isEmpty(scanName)) {
            // Matching is exact and case-sensitive. Eleven labels are accepted in any language;
            // the TT, TT rate, English XY and XY2 labels are accepted only when
            // LanguageUtils.isZH() is true. A null or empty name is always rejected.
            if (TextUtils.equals(scanName, BandTypes.myBand2Label)
                    || TextUtils.equals(scanName, BandTypes.xyBandLabel)
                    || TextUtils.equals(scanName, BandTypes.myBandIntlLabel)
                    || TextUtils.equals(scanName, BandTypes.xyBandIntlLabel)
                    || TextUtils.equals(scanName, BandTypes.eptXypBpBandLabel)
                    || TextUtils.equals(scanName, BandTypes.eptPmBpBandLabel)
                    || TextUtils.equals(scanName, BandTypes.csEptPmBpBandLabel)
                    || TextUtils.equals(scanName, BandTypes.csEptMyBpBandLabel)
                    || TextUtils.equals(scanName, BandTypes.nrfMyBandLabel)
                    || TextUtils.equals(scanName, BandTypes.fit757Label)
                    || TextUtils.equals(scanName, BandTypes.nrfR1BandLabel)) {
                isBandCheck = true;
            } else if (LanguageUtils.isZH() && (TextUtils.equals(scanName, BandTypes.ttBandLabel)
                    || TextUtils.equals(scanName, BandTypes.ttRateBandLabel)
                    || TextUtils.equals(scanName, BandTypes.xyBandEnLabel)
                    || TextUtils.equals(scanName, BandTypes.xyBand2Label))) {
                isBandCheck = true;
            }
        }

        return isBandCheck;
    }

    /**
     * Compares the raw scan name, so a band bound under xyBandEnLabel gives false here even though
     * modelFromScanName maps that label to XY_BAND as well.
     */
    public static boolean isXyBand() {
        String scanName = AppSettings.getBoundDeviceScanName();
        return TextUtils.equals(scanName, xyBandLabel);
    }

    /**
     * Decided by firmware prefix, not scan name: any prefix that getXyModelForFirmwareVersion maps
     * to XYP_BAND (ND, NE, NL, MA or NM) gives true.
     */
    public static boolean isXypBand() {
        return getXyModelForFirmwareVersion() == DeviceModel.XYP_BAND;
    }

    /**
     * True for five of the blood-pressure labels; eptMyBpBandLabel is not among them, so a band
     * bound under that label answers false.
     */
    public static boolean isBpHrBand() {
        String scanName = AppSettings.getBoundDeviceScanName();

        return TextUtils.equals(scanName, eptXypBpBandLabel)
                || TextUtils.equals(scanName, eptPmBpBandLabel)
                || TextUtils.equals(scanName, csEptPmBpBandLabel)
                || TextUtils.equals(scanName, fit757Label)
                || TextUtils.equals(scanName, csEptMyBpBandLabel);
    }

    /**
     * Outside Chinese locales every band counts as English. In Chinese locales only the English
     * and international XY/MY labels qualify, plus BP/HR bands when the locale is not simplified
     * Chinese.
     */
    public static boolean isEnBand() {
        if (LanguageUtils.isZH()) {
            String scanName = AppSettings.getBoundDeviceScanName();
            return TextUtils.equals(scanName, xyBandEnLabel)
                    || TextUtils.equals(scanName, myBandIntlLabel)
                    || TextUtils.equals(scanName, xyBandIntlLabel)
                    || (isBpHrBand() && !LanguageUtils.isSimplified());
        }
        return true;
    }

    /**
     * Uses the model derived from the bound scan name; -1 (nothing bound or an unknown name) and
     * every model not listed fall through to false.
     */
    public static boolean isYcBand() {
        boolean isYcBand = false;
        int boundDeviceModel = BandTypes.getBoundDeviceModel();
        if (boundDeviceModel >= 0) {
            switch (boundDeviceModel) {
                case DeviceModel.XY_BAND2:
                case DeviceModel.TT_BAND:
                case DeviceModel.TT_RATE_BAND:
                    isYcBand = true;
                    break;
                default:
                    break;
            }
        }

        return isYcBand;
    }

    public static boolean isYcXyBand() {
        return getBoundDeviceModel() == DeviceModel.XY_BAND2;
    }

    /**
     * True either by scan name (the TT rate label) or by firmware prefix NE, so a band whose name
     * maps to another model can still qualify through its firmware.
     */
    public static boolean isRealRateBand() {
        return getBoundDeviceModel() == DeviceModel.TT_RATE_BAND
                || isXypRateBand();
    }

    /**
     * Parses the prefix inline, with the same result as comparing getFirmwarePrefix() to NE. A
     * second segment shorter than two characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static boolean isXypRateBand() {
        boolean isNeFirmware = false;
        String version = AppSettings.getDeviceFirmwareVersion();
        if (!TextUtils.isEmpty(version)) {
            String[] versionSplit = version.split("-");
            if (versionSplit.length >= 2) {
                String deviceVersionStr = versionSplit[1].substring(0, 2);
                switch (deviceVersionStr) {
                    case firmwareCodeNe:
                        isNeFirmware = true;
                        break;

                    default:
                        break;
                }
            }
        }

        return isNeFirmware;
    }

    /**
     * Both of these checks compare the firmware prefix; a missing version gives a null prefix,
     * which TextUtils.equals treats as unequal.
     */
    public static boolean isBpBand() {
        return TextUtils.equals(getFirmwarePrefix(), firmwareCodeNl);
    }

    public static boolean isDynamicRateBand() {
        return TextUtils.equals(getFirmwarePrefix(), firmwareCodeMa);
    }

    /**
     * 判断蓝牙设备是否处理 DFU 模式
     *
     * @param deviceName 蓝牙设备名称
     * @return true：处于 DFU 模式
     */
    public static boolean isDfuMode(String deviceName) {
        // Case-insensitive substring test: "DfuTarg" or "MY-DFU" both count, while null or empty
        // names do not.
        if (TextUtils.isEmpty(deviceName) || !deviceName.toLowerCase().contains("dfu")) {
            return false;
        }
        return true;
    }

    /**
     * 过滤固件中的DFU固件版本号
     *
     * @param deviceVersion 设备版本号
     * @return 设备的固件版本号
     */
    public static String fifterDfuFirmwareVersion(String deviceVersion) {
        // Returns null when the string has no "-"; otherwise drops the first four characters, e.g.
        // "abc-NE-V128" becomes "NE-V128". The input must be non-null, and a string containing "-"
        // but shorter than four characters makes substring throw.
        String deviceFixedVersion = null;
        if (deviceVersion.contains("-")) {
            deviceFixedVersion = deviceVersion.substring(4, deviceVersion.length());
        }
        return deviceFixedVersion;
    }

    public static int getBoundDeviceModel() {
        String boundScanName = AppSettings.getBoundDeviceScanName();
        // -1 signals that no device is bound; an unrecognised name also yields -1 from
        // modelFromScanName.
        return TextUtils.isEmpty(boundScanName) ? -1 : BandTypes.modelFromScanName(boundScanName);
    }

    @NonNull
    private static int modelFromScanName(String scanName) {
        // Labels are tried in order with exact matching, and the first hit wins; xyBandLabel and
        // xyBandEnLabel both give XY_BAND. Null or unknown names stay -1. This method never
        // returns XYP_BAND, which comes only from the firmware-based lookup.
        int model = -1;
        if (TextUtils.equals(scanName, myBand2Label)) {
            model = DeviceModel.MY_BAND;
        } else if (TextUtils.equals(scanName, xyBandLabel)) {
            model = DeviceModel.XY_BAND;
        } else if (TextUtils.equals(scanName, ttBandLabel)) {
            model = DeviceModel.TT_BAND;
        } else if (TextUtils.equals(scanName, ttRateBandLabel)) {
            model = DeviceModel.TT_RATE_BAND;
        } else if (TextUtils.equals(scanName, myBandIntlLabel)) {
            model = DeviceModel.MY_BAND_INTERNATIONAL;
        } else if (TextUtils.equals(scanName, xyBandIntlLabel)) {
            model = DeviceModel.XY_BAND_INTERNATIONAL;
        } else if (TextUtils.equals(scanName, xyBandEnLabel)) {
            model = DeviceModel.XY_BAND;
        } else if (TextUtils.equals(scanName, xyBand2Label)) {
            model = DeviceModel.XY_BAND2;
        } else if (TextUtils.equals(scanName, eptXypBpBandLabel)) {
            model = DeviceModel.EPT_XYP_BP_BAND;
        } else if (TextUtils.equals(scanName, eptPmBpBandLabel)) {
            model = DeviceModel.EPT_PM_BP_BAND;
        } else if (TextUtils.equals(scanName, csEptPmBpBandLabel)) {
            model = DeviceModel.CS_EPT_PM_BP_BAND;
        } else if (TextUtils.equals(scanName, csEptMyBpBandLabel)) {
            model = DeviceModel.CS_EPT_MY_BP_BAND;
        } else if (TextUtils.equals(scanName, eptMyBpBandLabel)) {
            model = DeviceModel.EPT_MY_BP_BAND;
        } else if (TextUtils.equals(scanName, nrfR1BandLabel)) {
            model = DeviceModel.NRF_R1_BAND;
        } else if (TextUtils.equals(scanName, nrfMyBandLabel)) {
            model = DeviceModel.NRF_MY_BAND;
        } else if (TextUtils.equals(scanName, fit757Label)) {
            model = DeviceModel.FIT_757_BAND;
        }

        return model;
    }

    public static void saveBoundDeviceScanName(String scanName) {
        // A null or empty name is ignored, so the previously stored scan name survives.
        if (!TextUtils.isEmpty(scanName)) {
            AppSettings.setBoundDeviceScanName(scanName);
        }
    }

    /**
     * 通过固件版本区分小Y系列设备
     *
     * @return 2、3 或 -1
     */
    public static int getXyModelForFirmwareVersion() {
        // The first switch turns the prefix into an index, and the second collapses it: NC gives
        // DeviceModel.XY_BAND; ND, NE, NL, MA and NM give DeviceModel.XYP_BAND. Any other prefix,
        // a missing version or fewer than two segments give -1.
        int xyModel = -1;

        String firmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (!TextUtils.isEmpty(firmwareVersion)) {
            String[] versionSplit = firmwareVersion.split("-");
            if (versionSplit == null || versionSplit.length < 2) {
                return xyModel;
            }

            // Assumes the second segment has at least two characters; a shorter one makes
            // substring throw.
            String deviceVersionStr = versionSplit[1].substring(0, 2);
            switch (deviceVersionStr) {
                case firmwareCodeMa:
                    xyModel = 4;
                    break;

                case firmwareCodeNc:
                    xyModel = 0;
                    break;

                case firmwareCodeNd:
                    xyModel = 1;
                    break;

                case firmwareCodeNe:
                    xyModel = 2;
                    break;

                case firmwareCodeNl:
                    xyModel = 3;
                    break;

                case firmwareCodeNm:
                    xyModel = 5;
                    break;

                default:
                    xyModel = -1;
                    break;
            }

            // NC 对应 2，其余已知固件标识对应 3
            switch (xyModel) {
                case 0:
                    xyModel = DeviceModel.XY_BAND;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    xyModel = DeviceModel.XYP_BAND;
                    break;
                default:
                    xyModel = -1;
                    break;

            }
        }

        return xyModel;
    }

    /**
     * 根据设备的广播名获取设备的名称
     *
     * @param scanName 设备广播名
     * @return 设备的名称
     */
    public static String getDeviceProductName(String scanName) {
        // All XY models share one display name, the BP, NRF and FIT models show their scan name
        // unchanged, and an unknown name returns null.
        int model = modelFromScanName(scanName);
        String name = null;
        if (model >= 0) {
            switch (model) {
                case DeviceModel.XY_BAND:
                case DeviceModel.XYP_BAND:
                case DeviceModel.XY_BAND2:
                    name = xyBandDisplayName;
                    break;
                case DeviceModel.XY_BAND_INTERNATIONAL:
                    name = xyBandIntlDisplayName;
                    break;
                case DeviceModel.MY_BAND_INTERNATIONAL:
                    name = myBandIntlDisplayName;
                    break;
                case DeviceModel.MY_BAND:
                    name = myBand2DisplayName;
                    break;
                case DeviceModel.TT_RATE_BAND:
                case DeviceModel.TT_BAND:
                    name = ttBandDisplayName;
                    break;
                case DeviceModel.CS_EPT_PM_BP_BAND:
                case DeviceModel.EPT_PM_BP_BAND:
                case DeviceModel.EPT_XYP_BP_BAND:
                case DeviceModel.CS_EPT_MY_BP_BAND:
                case DeviceModel.EPT_MY_BP_BAND:
                case DeviceModel.NRF_R1_BAND:
                case DeviceModel.NRF_MY_BAND:
                case DeviceModel.FIT_757_BAND:
                    name = scanName;
                    break;

                default:
                    break;
            }
        }

        return name;
    }

    /**
     * isDeviceInfo selects the device-info drawable over the binding drawable; an unknown name
     * returns -1, which is not a valid resource id to load.
     */
    public static int getDeviceProductImg(String scanName, boolean isDeviceInfo) {
        int model = modelFromScanName(scanName);
        int resId = -1;
        if (model >= 0) {
            switch (model) {
                case DeviceModel.XY_BAND:
                case DeviceModel.XYP_BAND:
                case DeviceModel.XY_BAND2:
                case DeviceModel.XY_BAND_INTERNATIONAL:
                case DeviceModel.EPT_XYP_BP_BAND:
                    resId = isDeviceInfo ? R.drawable.img_device_xy : R.drawable.img_binding_xy;
                    break;
                case DeviceModel.MY_BAND:
                case DeviceModel.MY_BAND_INTERNATIONAL:
                    resId = isDeviceInfo ? R.drawable.img_device_my2 : R.drawable.img_binding_my2;
                    break;
                case DeviceModel.CS_EPT_PM_BP_BAND:
                case DeviceModel.EPT_PM_BP_BAND:
                case DeviceModel.NRF_R1_BAND:
                    resId = isDeviceInfo ? R.drawable.img_device_fit750 : R.drawable.img_binding_fit750;
                    break;
                case DeviceModel.CS_EPT_MY_BP_BAND:
                case DeviceModel.EPT_MY_BP_BAND:
                case DeviceModel.NRF_MY_BAND:
                    resId = isDeviceInfo ? R.drawable.img_device_my3 : R.drawable.img_binding_my3;
                    break;
                case DeviceModel.FIT_757_BAND:
                    resId = isDeviceInfo ? R.drawable.img_device_fit757 : R.drawable.img_fit757;
                    break;
                case DeviceModel.TT_BAND:
                case DeviceModel.TT_RATE_BAND:
                    resId = isDeviceInfo ? R.drawable.img_device_tt : R.drawable.img_binding_tt;
                    break;

                default:
                    break;
            }
        }

        return resId;
    }

    /**
     * These feature gates compare getFirmwareVersionCode() with fixed thresholds; a missing or
     * malformed version gives code 0, so each of them reports unsupported.
     */
    public static boolean hasSendOtherMessage() {
        return getFirmwareVersionCode() >= 128;
    }

    /**
     * 重连
     *
     * @return true：支持 false：不支持
     */
    public static boolean isReconnection() {
        return getFirmwareVersionCode() >= 121;
    }

    public static boolean hasSyncPastData() {
        return getFirmwareVersionCode() >= 126;
    }

    public static boolean hasSedentaryReminder() {
        return getFirmwareVersionCode() >= 132;
    }

    /**
     * 根据手环固件版本和型号判断手环是否支持拍照
     *
     * @return true 支持拍照
     */
    public static boolean hasShutter() {
        // Checks run in order. No bound MAC or no stored version means false, and a YC band is
        // true whatever its code. Otherwise the threshold depends on whether "NC" appears anywhere
        // in the version string. E.g. code 115 fails for a version containing NC (needs 118) but
        // passes for others (needs 110).
        String boundMacAddr = AppSettings.getBoundMacAddr();
        if (TextUtils.isEmpty(boundMacAddr)) {
            return false;
        }

        String firmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (TextUtils.isEmpty(firmwareVersion)) {
            return false;
        }

        if (BandTypes.isYcBand()) {
            return true;
        }

        int codeVersion = getFirmwareVersionCode();
        if (firmwareVersion.contains(firmwareCodeNc)) {
            return codeVersion >= 118;
        }
        return codeVersion >= 110;
    }

    /**
     * 是否支持表盘选择
     *
     * @return true 支持
     */
    public static boolean hasDialChooce() {
        // Unlike the other checks, this reads the live service's runFirmwareVersion, so it is
        // false whenever no BluetoothConnectService instance exists or that value is not exactly
        // 2002.
        BluetoothConnectService connectService = BluetoothConnectService.getInstance();
        String boundMacAddr = AppSettings.getBoundMacAddr();
        if (!TextUtils.isEmpty(boundMacAddr) && connectService != null
                && connectService.runFirmwareVersion == 2002) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持自定义功能
     *
     * @return true:支持
     */
    public static boolean hasCustomFunction() {
        // Only prefixes NM and NF are eligible, and then only from code 145 upward; e.g. NF with
        // code 144 gives false.
        String firmwarePrefix = getFirmwarePrefix();
        if (TextUtils.isEmpty(firmwarePrefix)) {
            return false;
        }
        switch (firmwarePrefix) {
            case firmwareCodeNm:
            case firmwareCodeNf:
                return getFirmwareVersionCode() >= 145;
            default:
                return false;
        }
    }

    /**
     * Needs both a model match (the CS EPT MY BP or FIT 757 scan name) and a firmware code of 149
     * or above.
     */
    public static boolean isSupportBloodOxygen() {
        int model = getBoundDeviceModel();
        return (model == DeviceModel.CS_EPT_MY_BP_BAND
                || model == DeviceModel.FIT_757_BAND) && BandTypes.getFirmwareVersionCode() >= 149;
    }

    /**
     * Pure prefix lookup: NB, NF, NH, NO, MB and MC give true, and any other or missing prefix
     * gives false, with no firmware code check.
     */
    public static boolean is96Inch() {
        String firmwarePrefix = getFirmwarePrefix();
        if (TextUtils.isEmpty(firmwarePrefix)) {
            return false;
        }
        switch (firmwarePrefix) {
            case firmwareCodeNb:
            case firmwareCodeNf:
            case firmwareCodeNh:
            case firmwareCodeNo:
            case firmwareCodeMb:
            case firmwareCodeMc:
                return true;
            default:
                return false;
        }
    }

    /**
     * 设备是否有固件升级特征值
     *
     * @return true:有
     */
    public static boolean isNewUpgradeType() {
        // Asks the running connection service, so it relies on
        // BluetoothConnectService.getInstance() returning the live service.
        BluetoothConnectService connectService = BluetoothConnectService.getInstance();
        return connectService.hasFirmwareUpgradeCharacteristic();
    }

    /**
     * Only the third "-" segment counts: each run of digits is parsed and folded in as code * 10 +
     * number. E.g. "abc-NE-V1.2.8" yields 1, 2 and 8, giving code 128. A multi-digit run is added,
     * not concatenated, so "V1.10" gives 1 * 10 + 10 = 20. No version or fewer than three segments
     * give 0.
     */
    public static int getFirmwareVersionCode() {
        int code = 0;
        String firmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (!TextUtils.isEmpty(firmwareVersion)) {
            String[] versionSplit = firmwareVersion.split("-");
            if (versionSplit == null || versionSplit.length < 3) {
                return code;
            }
            String versionCode = versionSplit[2];

            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(versionCode);

            List<Integer> list = new ArrayList<>();
            while (matcher.find()) {
                list.add(Integer.valueOf(matcher.group(0)));
            }

            for (Integer number : list) {
                code = (code * 10) + number;
            }
        }

        return code;
    }

    /**
     * Returns the first two characters of the second "-" segment, or null when no version is
     * stored or there are fewer than two segments; a segment shorter than two characters makes
     * substring throw.
     */
    private static String getFirmwarePrefix() {
        String firmwarePrefix = null;
        String firmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (!TextUtils.isEmpty(firmwareVersion)) {
            String[] versionSplit = firmwareVersion.split("-");
            if (versionSplit == null || versionSplit.length < 2) {
                return null;
            }

            firmwarePrefix = versionSplit[1].substring(0, 2);
        }
        return firmwarePrefix;
    }
}
