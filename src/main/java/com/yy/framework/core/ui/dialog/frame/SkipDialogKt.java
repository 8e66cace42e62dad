package com.yy.framework.core.ui.dialog.frame;

/**
 * Decides which dialogs DialogLinkManager drops without showing them.
 */
public final class SkipDialogKt {

    private SkipDialogKt() {
    }

    /**
     * Only a null dialog is skipped.
     */
    public static boolean shouldSkip(BaseDialog dialog) {
        // Every non-null dialog is shown, whatever its id.
        return dialog == null;
    }
}
