/*
 * Integer codes for band models: 1 to 14 in sequence, then 0x31 (49) and 0x32 (50). Interface
 * fields are implicitly public, static and final.
 */
package com.caltenex.band.my.ble.model;

/**
 * desc   : 手环设备型号
 */
public interface DeviceModel {

    int MY_BAND = 1;

    int XY_BAND = 2;
    int XYP_BAND = 3;
    int XY_BAND2 = 4;

    int MY_BAND_INTERNATIONAL = 5;
    int XY_BAND_INTERNATIONAL = 6;

    int EPT_XYP_BP_BAND = 7;

    int EPT_PM_BP_BAND = 8;

    int CS_EPT_PM_BP_BAND = 9;

    int CS_EPT_MY_BP_BAND = 10;

    int EPT_MY_BP_BAND = 11;

    /**
     * R1 band
     */
    int NRF_R1_BAND = 12;

    /**
     * MyBand
     */
    int NRF_MY_BAND = 13;

    /**
     * 757
     */
    int FIT_757_BAND = 14;

    int TT_BAND = 0x31;

    int TT_RATE_BAND = 0x32;

}
