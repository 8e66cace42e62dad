/*
 * Plain RelativeLayout subclass that provides only the one-argument constructor.
 */
package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.widget.RelativeLayout;

public class YYRelativeLayout extends RelativeLayout {

    public YYRelativeLayout(Context context) {
        super(context);
    }
}
