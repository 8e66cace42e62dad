package com.yy.framework.core.ui.dialog.frame.YYDialog;

import android.app.Dialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base dialog of the framework; also keeps weak references to every dialog that has been shown.
 */
public class YYDialog extends Dialog {

    /**
     * Weak references do not keep a dismissed dialog alive; the list is its own lock.
     */
    private static final List<WeakReference<Dialog>> sShowDialogs = new ArrayList<>();

    public YYDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Records a dialog about to be shown. Cleared references and an earlier entry of the same
     * dialog are dropped, so each live dialog is kept once.
     */
    public static void addShowDialog(Dialog dialog) {
        // Null is ignored and not recorded.
        if (dialog == null) {
            return;
        }
        synchronized (sShowDialogs) {
            Iterator<WeakReference<Dialog>> it = sShowDialogs.iterator();
            while (it.hasNext()) {
                Dialog kept = it.next().get();
                // Compared by identity, so a dialog shown repeatedly is kept once. Cleared entries
                // are pruned only when another dialog is added.
                if (kept == null || kept == dialog) {
                    it.remove();
                }
            }
            sShowDialogs.add(new WeakReference<>(dialog));
        }
    }
}
