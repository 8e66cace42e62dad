/*
 * Converts dip to pixels with the application context's density, rounding: 3dip at density 1.5 is
 * 4.5, and adding 0.5 truncates to 5.
 */
package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

public class ResolutionUtils {

    public static int dip2Px(float dip) {
        float density = RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
