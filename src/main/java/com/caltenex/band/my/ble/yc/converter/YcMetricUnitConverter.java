package com.caltenex.band.my.ble.yc.converter;

/**
 * 公英制转换为YC手环编码。
 *
 * The YC band takes 1 for metric and 2 for imperial units.
 */
public class YcMetricUnitConverter {

    public static int myMetriceUnitForYc(boolean isImperialUnit) {
        return isImperialUnit ? 2 : 1;
    }
}
