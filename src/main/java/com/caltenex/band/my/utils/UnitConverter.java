package com.caltenex.band.my.utils;

/**
 * 公英制换算，结果四舍五入为整数。1 英寸 = 2.54 厘米，1 千克按 2.2 磅计
 * （与设置页的范围一致：20-200 kg 对应 44-440 lb）。
 */
public class UnitConverter {

    private static final float CM_PER_INCH = 2.54f;
    private static final float LB_PER_KG = 2.2f;

    private UnitConverter() {
    }

    /**
     * 170 cm 为 67 in
     */
    public static int cm2Inches(int cm) {
        return Math.round(cm / CM_PER_INCH);
    }

    /**
     * 67 in 为 170 cm
     */
    public static int inch2Cms(int inch) {
        return Math.round(inch * CM_PER_INCH);
    }

    /**
     * 60 kg 为 132 lb
     */
    public static int kg2Lbs(int kg) {
        return Math.round(kg * LB_PER_KG);
    }

    /**
     * 132 lb 为 60 kg
     */
    public static int lb2Kgs(int lb) {
        return Math.round(lb / LB_PER_KG);
    }
}
