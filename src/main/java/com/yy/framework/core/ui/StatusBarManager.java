package com.yy.framework.core.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yy.base.logger.MLog;
import com.yy.base.utils.SystemUtils;

/**
 * Status bar colour, translucency and icon colour, set through the Activity's {@link Window}.
 */
public class StatusBarManager {
    /**
     * Log tag for the info line written by both setTranslucent overloads.
     */
    private static final String TAG = "StatusBarManager";

    public static final int COLOR_WHITE = Color.WHITE;
    public static final int COLOR_GREEN = 0xFF00C853;

    /**
     * The only instance, since the constructor is private; every method that sets state is static
     * or works only through the Activity.
     */
    public static final StatusBarManager INSTANCE = new StatusBarManager();

    /** Decor view flags that lay the content out behind the status bar. */
    private static final int TRANSLUCENT_LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private StatusBarManager() {
    }

    /**
     * Clears what this class sets (translucent flag, layout and light status bar flags), so the
     * settings of one window do not carry over to the next.
     */
    public static void clearPreviousSetting(Activity activity) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        // Only the bits this class sets are removed; any other decor flags stay as they were.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(TRANSLUCENT_LAYOUT_FLAGS | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    public boolean isSupportStatusBar() {
        return SystemUtils.isTransparentStatusBarEnable();
    }

    /** @return true when the window asks for an ordinary (not special) translucent status bar. */
    public boolean isTranslucent(AbstractWindow window) {
        return window != null && window.isTranslucentBar() && !window.isSpecialTranslucentEnable();
    }

    /**
     * The window is used only for the log line; the Activity gets the same settings as from the
     * other overload.
     */
    public void setTranslucent(Activity activity, AbstractWindow window, boolean darkMode, int statusBarBgColor,
                               View offsetView) {
        // The format arguments are built only when this log level is enabled.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "setTranslucent window: %s, darkMode: %b",
                    window == null ? null : window.getClass().getName(), darkMode);
        }
        applyTranslucent(activity, darkMode, statusBarBgColor, offsetView);
    }

    /**
     * special is only logged; the settings applied do not depend on it.
     */
    public void setTranslucent(Activity activity, boolean darkMode, int statusBarBgColor, View offsetView,
                               boolean special) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "setTranslucent special: %b, darkMode: %b", special, darkMode);
        }
        applyTranslucent(activity, darkMode, statusBarBgColor, offsetView);
    }

    /** Same as {@code setTransparentState(activity, true)}. */
    public void setTransparentState(Activity activity) {
        setTransparentState(activity, true);
    }

    /**
     * @param transparent true: the window draws the status bar background itself, in the colour
     *                    it sets; false: the system translucent status bar (FLAG_TRANSLUCENT_STATUS).
     */
    public void setTransparentState(Activity activity, boolean transparent) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        if (transparent) {
            // FLAG_TRANSLUCENT_STATUS overrides any status bar colour, so it is cleared first;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the colour it sets.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS from an earlier transparent call stays set.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Sets the status bar colour, with dark icons on a light colour (API 23+). */
    public void setStatusBarColor(Activity activity, int color) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        window.setStatusBarColor(color);
        // A light colour gets dark icons; a dark or mostly transparent one gets light icons.
        setLightStatusBar(window, isLightColor(color));
    }

    /**
     * Content is drawn behind a status bar of {@code statusBarBgColor}; dark icons when
     * {@code darkMode}; {@code offsetView} is padded down by the status bar height.
     */
    private static void applyTranslucent(Activity activity, boolean darkMode, int statusBarBgColor, View offsetView) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        // Same order as setTransparentState(activity, true): the translucent flag would hide the
        // colour set next.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarBgColor);
        View decor = window.getDecorView();
        // The layout flags are ORed in, so the other visibility bits survive.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | TRANSLUCENT_LAYOUT_FLAGS);
        setLightStatusBar(window, darkMode);
        if (offsetView != null) {
            // Only the top padding is replaced, so calling this again leaves it at one status bar
            // height instead of adding to it.
            offsetView.setPadding(offsetView.getPaddingLeft(), SystemUtils.getStatusBarHeight(activity),
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
        }
    }

    /** Dark status bar icons when {@code light} is true, light ones otherwise (API 23+ only). */
    private static void setLightStatusBar(Window window, boolean light) {
        // Without support, the icon colour and the visibility flags are left untouched.
        if (!SystemUtils.isChangeStatusBarFontColorEnable()) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** An opaque enough colour whose perceived brightness is high (white, light grey...). */
    private static boolean isLightColor(int color) {
        // Colours below half opacity count as dark, so 0x7FFFFFFF gives light icons.
        if (Color.alpha(color) < 0x80) {
            return false;
        }
        // Weighted brightness against 0.7 * 255 = 178.5: white gives 255 and is light; COLOR_GREEN
        // gives 0.587 * 200 + 0.114 * 83 ≈ 126.9 and is not.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 0.7 * 255;
    }

    private static Window windowOf(Activity activity) {
        // A null Activity yields a null window, so every public method returns without doing
        // anything.
        return activity == null ? null : activity.getWindow();
    }
}
