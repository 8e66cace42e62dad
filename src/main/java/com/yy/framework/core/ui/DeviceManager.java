package com.yy.framework.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.yy.base.logger.MLog;

import java.lang.ref.WeakReference;

/**
 * Status bar, display cut-out, navigation bar and soft keyboard handling through the Activity's
 * {@link Window}.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    /** A navigation bar colour that was never set (see AbstractWindow). */
    private static final int NAV_BAR_COLOR_NOT_SET = -2;

    /** Decor view flags that hide the navigation bar and lay the content out behind the bars. */
    private static final int HIDE_NAV_BAR_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Held weakly so the manager does not keep a finished Activity alive. Every call allows for
     * the Activity being gone.
     */
    private final WeakReference<Activity> mActivity;

    public DeviceManager(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /** Hides the soft keyboard of view's window (or, if detached, of the Activity's window). */
    public static void hideInputMethod(Context context, View view) {
        // A null context or view returns quietly, and no keyboard call is made.
        if (context == null || view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // A detached view has no window token, so the Activity's decor view token is used.
            // With neither token, nothing is hidden.
            IBinder token = view.getWindowToken();
            if (token == null && context instanceof Activity) {
                token = ((Activity) context).getWindow().getDecorView().getWindowToken();
            }
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        } catch (Throwable t) {
            // Failures are logged, never thrown. t is passed twice: once as the %s text and once
            // as the logged exception.
            MLog.error(TAG, "hideInputMethod failed: %s", t.toString(), t);
        }
    }

    /** Focuses {@code view} and shows the soft keyboard for it. */
    public static void showInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        try {
            // Focus is requested first because showSoftInput acts on the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no InputMethodManager, the view still takes focus but no keyboard is shown.
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        } catch (Throwable t) {
            MLog.error(TAG, "showInputMethod failed: %s", t.toString(), t);
        }
    }

    /** Applies lp to a view added to the WindowManager (a view inside a ViewGroup just takes it). */
    public static void updateAndroidWindowLP(Context context, View view, ViewGroup.LayoutParams lp) {
        if (context == null || view == null || lp == null) {
            return;
        }
        try {
            // A view inside a ViewGroup is laid out by its parent, so the WindowManager is not
            // involved.
            if (view.getParent() instanceof ViewGroup) {
                view.setLayoutParams(lp);
                return;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // updateViewLayout throws for a view not added to this WindowManager; the catch
                // logs that.
                wm.updateViewLayout(view, lp);
            }
        } catch (Throwable t) {
            MLog.error(TAG, "updateAndroidWindowLP failed: %s", t.toString(), t);
        }
    }

    /** @return false when the Activity window hides the status bar with FLAG_FULLSCREEN. */
    public boolean isSysStatusBarShowing() {
        Window window = getWindow(null);
        // Reads only FLAG_FULLSCREEN, so a bar hidden through system UI flags still counts as
        // showing. With no Activity left, the bar is reported as showing.
        return window == null
                || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public void hideSysStatusBar() {
        Window window = getWindow(null);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showSysStatusBar() {
        Window window = getWindow(null);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the window extend into the display cut-out (API 28+). */
    public void setFullCutMode(Activity activity) {
        setCutMode(activity, true);
    }

    /** Keeps the window out of the display cut-out (API 28+). */
    public void setNotFullCutMode(Activity activity) {
        setCutMode(activity, false);
    }

    /** Hides the navigation bar (immersive sticky) and lays the content out behind the bars. */
    public void hideNavigationBarAndFull() {
        Window window = getWindow(null);
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // The flags are ORed in, so system UI flags already set elsewhere are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAV_BAR_FLAGS);
    }

    /** Clears the flags of {@link #hideNavigationBarAndFull()}; navBarColor -2 keeps the colour. */
    public void showNavigationBarAndFull(int navBarColor) {
        Window window = getWindow(null);
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // Masks out only HIDE_NAV_BAR_FLAGS, so flags set elsewhere stay.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~HIDE_NAV_BAR_FLAGS);
        // Only -2 keeps the current colour. Any other value is applied, including 0, which is
        // transparent.
        if (navBarColor != NAV_BAR_COLOR_NOT_SET) {
            window.setNavigationBarColor(navBarColor);
        }
    }

    private void setCutMode(Activity activity, boolean full) {
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices get no change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = getWindow(activity);
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets content extend into the cut-out; DEFAULT leaves that to the platform.
        lp.layoutInDisplayCutoutMode = full
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The params are changed in place, but setAttributes is still needed for the window to
        // apply them.
        window.setAttributes(lp);
    }

    /** The window of {@code activity}, or of the Activity this manager was made for. */
    private Window getWindow(Activity activity) {
        // An explicit activity wins over the weakly held one. The result is null when neither is
        // available.
        Activity target = activity != null ? activity : mActivity.get();
        return target == null ? null : target.getWindow();
    }
}
