package com.yy.base.memoryrecycle.views;

import android.view.View;

/**
 * Sets a keyed tag when run; posted to the main thread by views written to off it.
 */
public class ViewSetTagRunnable implements Runnable {
    private final View mView;
    private final int mKey;
    private final Object mTag;

    /**
     * Holds a strong reference to the view until run, so a pending post keeps the view alive.
     */
    public ViewSetTagRunnable(View view, int key, Object tag) {
        mView = view;
        mKey = key;
        mTag = tag;
    }

    @Override
    public void run() {
        mView.setTag(mKey, mTag);
    }
}
