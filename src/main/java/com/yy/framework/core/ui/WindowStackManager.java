package com.yy.framework.core.ui;

import android.content.Context;

/**
 * The app's handle on a window stack: ACWindowStack's push and pop methods are package-private,
 * so an Activity reaches them through this class.
 */
public class WindowStackManager {
    private final ACWindowStack mWindowStack;

    /**
     * One stack per manager; the root window is given to the stack when it is created.
     */
    public WindowStackManager(Context context, AbstractWindow rootWindow) {
        mWindowStack = new ACWindowStack(context, rootWindow);
    }

    /**
     * The stack view, to be set as (or put into) the Activity's content.
     */
    public ACWindowStack getWindowStack() {
        return mWindowStack;
    }

    public void pushWindow(AbstractWindow window, boolean isAnimation) {
        mWindowStack.pushWindow(window, isAnimation);
    }

    /**
     * All flags are passed through unchanged; ACWindowStack decides what each one does.
     */
    public void pushWindow(AbstractWindow window, boolean isAnimation, boolean isFrontAni,
                           boolean isFrontAttachLifeEvent, boolean isBackAni, boolean isNeedShowBackWin) {
        mWindowStack.pushWindow(window, isAnimation, isFrontAni, isFrontAttachLifeEvent, isBackAni, isNeedShowBackWin);
    }

    public void popWindow(boolean isAnimation) {
        mWindowStack.popWindow(isAnimation);
    }

    /**
     * Returns the stack's result unchanged.
     */
    public boolean popToWindow(AbstractWindow targetWindow, boolean isAnimation) {
        return mWindowStack.popToWindow(targetWindow, isAnimation);
    }

    public void popToRootWindow(boolean isAnimation) {
        mWindowStack.popToRootWindow(isAnimation);
    }

    /**
     * Forwards to the stack; this class adds no check of its own.
     */
    public void pushSingleTopWindow(AbstractWindow window, boolean isAnimation) {
        mWindowStack.pushSingleTopWindow(window, isAnimation);
    }

    public void insertWindowAfter(AbstractWindow insertWindow, AbstractWindow targetWindow) {
        mWindowStack.insertWindowAfter(insertWindow, targetWindow);
    }

    /**
     * Only the root is replaced; the windows above it are left to ACWindowStack.
     */
    public void replaceRootWindow(AbstractWindow rootWindow) {
        mWindowStack.replaceRootWindow(rootWindow);
    }
}
