/*
 * Converts dp to pixels with the application's display density, rounding to the nearest pixel:
 * 10.3 dp at density 2.0 gives 21.
 */
package com.caltenex.band.my.utils;

import com.caltenex.band.my.app.CrpApplication;

/**
 * 尺寸换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        float density = CrpApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
