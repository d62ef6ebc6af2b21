package com.caltenex.band.my.ble.utils;

/**
 * 测量状态判断
 * <p>
 * Reads the payload of command 105 (blood pressure) the band sends on its own.
 */
public class MeasureStateChecker {

    /**
     * 测量结束标记
     */
    private static final byte STOP_MEASURE = (byte) 0xff;

    private MeasureStateChecker() {
    }

    /**
     * 手环停止测量：每个字节都是 0xFF。A measurement the band starts comes as zeros, a result as
     * heart rate, systolic and diastolic pressure.
     */
    public static boolean isStopMeasure(byte[] data) {
        if (data == null || data.length < 1) {
            return false;
        }
        for (byte value : data) {
            if (value != STOP_MEASURE) {
                return false;
            }
        }
        return true;
    }
}
