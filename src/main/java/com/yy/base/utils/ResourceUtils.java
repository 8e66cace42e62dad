/*
 * Reads strings and pixel dimensions through the application context in RuntimeContext, which must
 * be set before any call.
 */
package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

public class ResourceUtils {

    public static String getString(int resId) {
        return RuntimeContext.sApplicationContext.getString(resId);
    }

    /**
     * The dimension in pixels.
     */
    public static int getDimen(int resId) {
        return RuntimeContext.sApplicationContext.getResources().getDimensionPixelSize(resId);
    }
}
