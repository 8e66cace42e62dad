package com.yy.framework.core.ui.dialog.frame.YYDialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A YYAlertDialog whose window fills the screen.
 */
public class YYFullScreenAlertDialog extends YYAlertDialog {

    public YYFullScreenAlertDialog(Context context) {
        super(context);
        Window window = getWindow();
        // Installing the decor resets a floating window to WRAP_CONTENT, so install it first.
        window.getDecorView();
        // Fills the screen in both directions; the transparent background keeps any area the
        // content leaves empty see-through.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
