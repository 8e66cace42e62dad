package com.yy.framework.core.ui;

import android.view.KeyEvent;

/**
 * Callbacks a window makes to the app that owns it.
 */
public interface UICallBacks {

    /**
     * A key event reached the window; return true when it is consumed.
     */
    boolean onWindowKeyEvent(int keyCode, KeyEvent event);

    /**
     * The window asks to be popped. The swipe helper passes false because the window has
     * already slid out of sight.
     */
    void onWindowExitEvent(boolean animated);
}
