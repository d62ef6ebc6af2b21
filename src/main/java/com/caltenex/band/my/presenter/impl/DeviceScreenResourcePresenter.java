/*
 * Picks the three image or string resource ids that the device-screen pages show for the bound
 * band model. The model code is read once from BandTypes when the presenter is built. The language
 * check (isEnBand) and the firmware check (getXyModelForFirmwareVersion) are queried again on
 * every call, so a presenter built before a different band is bound keeps the old model's mapping.
 * Each getter allocates a new three-slot array, fills all three slots on every path through its
 * switch, and returns it, so callers can read indexes 0 to 2 directly.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.presenter.DeviceScreenPresenter;

public class DeviceScreenResourcePresenter implements DeviceScreenPresenter {

    /**
     * Cached model code that all three switches compare against. Any code not listed in a switch
     * falls to that switch's default branch.
     */
    private int boundDeviceModel;

    public DeviceScreenResourcePresenter() {
        // Read once here. A model change after construction needs a new presenter.
        this.boundDeviceModel = BandTypes.getBoundDeviceModel();
    }

    /**
     * Homepage images grouped by model: 1 and 5 share a set, 11 and 13 another, 8 and 12 another,
     * and 9, 10 and 14 another. Every group except 9, 10 and 14 has an English variant chosen by
     * isEnBand. Slot 0 gets the image numbered 2 and slot 1 the one numbered 1, so the array
     * order, not the file numbering, decides which image comes first.
     */
    @Override
    public int[] getDeviceShowResource() {
        int[] resourceId = new int[3];

        switch (boundDeviceModel) {
            case 1:
            case 5:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_my2_homepage_2;
                    resourceId[1] = R.drawable.img_my2_homepage_1;
                    resourceId[2] = R.drawable.img_my2_homepage_3;
                } else {
                    resourceId[0] = R.drawable.img_my2_homepage_2_en;
                    resourceId[1] = R.drawable.img_my2_homepage_1_en;
                    resourceId[2] = R.drawable.img_my2_homepage_3_en;
                }
                break;
            case 11:
            case 13:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_my3_homepage_2;
                    resourceId[1] = R.drawable.img_my3_homepage_1;
                    resourceId[2] = R.drawable.img_my3_homepage_3;
                } else {
                    resourceId[0] = R.drawable.img_my3_homepage_2_en;
                    resourceId[1] = R.drawable.img_my3_homepage_1_en;
                    resourceId[2] = R.drawable.img_my3_homepage_3_en;
                }
                break;
            case 8:
            case 12:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_fit750_homepage_2;
                    resourceId[1] = R.drawable.img_fit750_homepage_1;
                    resourceId[2] = R.drawable.img_fit750_homepage_3;
                } else {
                    resourceId[0] = R.drawable.img_fit750_homepage_2_en;
                    resourceId[1] = R.drawable.img_fit750_homepage_1_en;
                    resourceId[2] = R.drawable.img_fit750_homepage_3_en;
                }
                break;
            // For model 4, only slots 0 and 1 depend on language. Slot 2 is shared and is set
            // after the branch.
            case 4:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_xyp_homepage_1;
                    resourceId[1] = R.drawable.img_xyp1_homepage_1_en;
                } else {
                    resourceId[0] = R.drawable.img_xyp1_homepage_1_en;
                    resourceId[1] = R.drawable.img_xyp_homepage_2;
                }
                resourceId[2] = R.drawable.img_xyp_homepage_3;
                break;
            case 2:
            case 6:
            case 7:
                // For models 2, 6 and 7, a firmware result of 2 picks the xy1 set, where only slot
                // 0 changes with language. Any other result gives exactly the same three images as
                // model 4.
                if (BandTypes.getXyModelForFirmwareVersion() == 2) {
                    if (!BandTypes.isEnBand()) {
                        resourceId[0] = R.drawable.img_xy1_homepage_1;
                    } else {
                        resourceId[0] = R.drawable.img_xy1_homepage_1_en;
                    }
                    resourceId[1] = R.drawable.img_xy1_homepage_2;
                    resourceId[2] = R.drawable.img_xy1_homepage_3;
                } else {
                    if (!BandTypes.isEnBand()) {
                        resourceId[0] = R.drawable.img_xyp_homepage_1;
                        resourceId[1] = R.drawable.img_xyp1_homepage_1_en;
                    } else {
                        resourceId[0] = R.drawable.img_xyp1_homepage_1_en;
                        resourceId[1] = R.drawable.img_xyp_homepage_2;
                    }
                    resourceId[2] = R.drawable.img_xyp_homepage_3;
                }
                break;

            // This group has a single image set for every language, so isEnBand is not consulted.
            case 9:
            case 10:
            case 14:
                resourceId[0] = R.drawable.img_my3c_homepage_1;
                resourceId[1] = R.drawable.img_my3c_homepage_2;
                resourceId[2] = R.drawable.img_my3c_homepage_3_1;
                break;

            // Any unlisted model gets the non-English images of models 1 and 5.
            default:
                resourceId[0] = R.drawable.img_my2_homepage_2;
                resourceId[1] = R.drawable.img_my2_homepage_1;
                resourceId[2] = R.drawable.img_my2_homepage_3;
                break;
        }
        return resourceId;
    }

    /**
     * Follows the same layout as getDeviceShowResource, except that models 11, 13, 8 and 12 share
     * one branch here. In that branch the non-English case reuses the images of models 1 and 5,
     * and the English case uses the fit750 set.
     */
    @Override
    public int[] getDeviceHomeImageResource() {
        int[] resourceId = new int[3];
        switch (boundDeviceModel) {
            case 1:
            case 5:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_screen_2;
                    resourceId[1] = R.drawable.img_screen_1;
                    resourceId[2] = R.drawable.img_screen_3;
                } else {
                    resourceId[0] = R.drawable.img_screen_2_en;
                    resourceId[1] = R.drawable.img_screen_1_en;
                    resourceId[2] = R.drawable.img_screen_3_en;
                }
                break;
            case 4:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_screen_xyp_1;
                    resourceId[1] = R.drawable.img_screen_xyp1_en;
                } else {
                    resourceId[0] = R.drawable.img_screen_xyp1_en;
                    resourceId[1] = R.drawable.img_screen_xyp_2;
                }
                resourceId[2] = R.drawable.img_screen_xyp_3;
                break;
            case 2:
            case 6:
            case 7:
                // Uses the same firmware rule as the homepage images: result 2 selects xy1, and
                // anything else copies the model 4 choice.
                if (BandTypes.getXyModelForFirmwareVersion() == 2) {
                    if (!BandTypes.isEnBand()) {
                        resourceId[0] = R.drawable.img_screen_xy1_1;
                    } else {
                        resourceId[0] = R.drawable.img_screen_xy1_1_en;
                    }
                    resourceId[1] = R.drawable.img_screen_xy1_2;
                    resourceId[2] = R.drawable.img_screen_xy1_3;
                } else {
                    if (!BandTypes.isEnBand()) {
                        resourceId[0] = R.drawable.img_screen_xyp_1;
                        resourceId[1] = R.drawable.img_screen_xyp1_en;
                    } else {
                        resourceId[0] = R.drawable.img_screen_xyp1_en;
                        resourceId[1] = R.drawable.img_screen_xyp_2;
                    }
                    resourceId[2] = R.drawable.img_screen_xyp_3;
                }
                break;
            // Four models merged. Only the English branch differs from the default images.
            case 11:
            case 13:
            case 8:
            case 12:
                if (!BandTypes.isEnBand()) {
                    resourceId[0] = R.drawable.img_screen_2;
                    resourceId[1] = R.drawable.img_screen_1;
                    resourceId[2] = R.drawable.img_screen_3;
                } else {
                    resourceId[0] = R.drawable.img_fit750_screen_2_en;
                    resourceId[1] = R.drawable.img_fit750_screen_1_en;
                    resourceId[2] = R.drawable.img_fit750_screen_3_en;
                }
                break;
            case 9:
            case 10:
            case 14:
                resourceId[0] = R.drawable.img_screen_c1;
                resourceId[1] = R.drawable.img_screen_c2;
                resourceId[2] = R.drawable.img_screen_c3_1;
                break;
            // The default matches the non-English images of models 1 and 5.
            default:
                resourceId[0] = R.drawable.img_screen_2;
                resourceId[1] = R.drawable.img_screen_1;
                resourceId[2] = R.drawable.img_screen_3;
                break;
        }
        return resourceId;
    }

    /**
     * Labels do not depend on language here, and only three outcomes exist. Model 4 gets classic
     * portrait, simple portrait and classic landscape. Models 2, 6 and 7 get that same list unless
     * firmware returns 2, which switches to two landscape labels followed by classic portrait.
     * Every other model gets modern portrait in slot 1.
     */
    @Override
    public int[] getDeviceHomeTextResource() {
        int[] resourceId = new int[3];
        switch (boundDeviceModel) {
            case 4:
                resourceId[0] = R.string.classic_portrait;
                resourceId[1] = R.string.simple_portrait;
                resourceId[2] = R.string.classic_landscape;
                break;
            case 2:
            case 6:
            case 7:
                if (BandTypes.getXyModelForFirmwareVersion() == 2) {
                    resourceId[0] = R.string.classic_landscape;
                    resourceId[1] = R.string.modern_landscape;
                    resourceId[2] = R.string.classic_portrait;
                } else {
                    resourceId[0] = R.string.classic_portrait;
                    resourceId[1] = R.string.simple_portrait;
                    resourceId[2] = R.string.classic_landscape;
                }
                break;
            default:
                resourceId[0] = R.string.classic_portrait;
                resourceId[1] = R.string.modern_portrait;
                resourceId[2] = R.string.classic_landscape;
                break;
        }
        return resourceId;
    }
}
