/*
 * Shows a toast, and does nothing at all when the context is null.
 */
package com.yy.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
