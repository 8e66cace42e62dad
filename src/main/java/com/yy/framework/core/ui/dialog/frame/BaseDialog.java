package com.yy.framework.core.ui.dialog.frame;

import android.app.Dialog;

/**
 * A caller's dialog content: DialogLinkManager shows a plain dialog and then lets init fill it.
 */
public interface BaseDialog {

    /**
     * Fills the already shown dialog, e.g. with dialog.setContentView(...).
     */
    void init(Dialog dialog);

    /**
     * Each implementation chooses its own id; nothing here checks that it is unique.
     */
    int getId();
}
