package com.yy.framework.core.ui;

import android.content.Context;

import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * The base layer of an AbstractWindow, where its content goes.
 */
public class BaseLayerLayout extends YYFrameLayout {

    /**
     * With only the Context constructor, it is built in code rather than inflated.
     */
    public BaseLayerLayout(Context context) {
        super(context);
    }
}
