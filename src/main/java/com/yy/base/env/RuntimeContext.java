package com.yy.base.env;

import android.content.Context;

/**
 * Process-wide runtime flags and the application context; the app sets them once at start.
 */
public class RuntimeContext {
    /**
     * Volatile so that a flag set at start is seen by every thread.
     */
    public static volatile boolean sIsDebuggable = false;
    /**
     * Gray (staged) release build.
     */
    public static volatile boolean sIsInGray = false;
    /**
     * Null until the app sets it; SettingFlags.hasInited tests exactly that.
     */
    public static Context sApplicationContext;

    public static boolean isInGray() {
        return sIsInGray;
    }
}
