package com.yy.framework.core.ui;

/**
 * Global window settings shared by every AbstractWindow.
 */
public class WindowConfigure {
    /**
     * This class has no setter, so the switch always stays true.
     */
    private boolean mSwipeGestureSwitch = true;

    public boolean getSwipeGestureSwitch() {
        return mSwipeGestureSwitch;
    }
}
