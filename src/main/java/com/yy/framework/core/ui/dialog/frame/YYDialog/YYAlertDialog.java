package com.yy.framework.core.ui.dialog.frame.YYDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A plain dialog without a title whose window is transparent, so the content decides the look.
 */
public class YYAlertDialog extends YYDialog {

    public YYAlertDialog(Context context) {
        // A dialog theme, so the window floats above the Activity.
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        // Both must happen before the decor is installed (i.e. before any setContentView).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background drops the theme's frame, leaving only the content visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
