/*
 * Notification ids for full-screen, orientation and trim-memory events.
 */
package com.yy.framework.core;

public class NotificationDef {
    public static final int N_FULL_SCREEN_MODE_CHANGE = 1;
    public static final int N_ORIENTATION_CHANGE = 2;
    public static final int N_ON_TRIM_MEMORY = 3;
}
