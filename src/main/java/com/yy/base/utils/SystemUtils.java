package com.yy.base.utils;

import android.content.Context;
import android.os.Build;

import com.yy.base.env.RuntimeContext;

public class SystemUtils {

    /**
     * The env-setting screen, and the extra checks that come with it, belong to test builds.
     */
    public static boolean isShowEnvSetting() {
        return RuntimeContext.sIsDebuggable;
    }

    /**
     * This library schedules no explicit GC, so there is nothing pending to cancel.
     */
    public static void cancelGc() {
    }

    public static boolean isTransparentStatusBarEnable() {
        // Translucent status bars exist from API 19 (KITKAT).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isChangeStatusBarFontColorEnable() {
        // Light status bar icons exist from API 23 (M).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name. An id of 0 means it was not
        // found, so the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
