package com.yy.framework.core.ui.dialog.popmenu;

import android.widget.PopupWindow;

/**
 * Told which row of a popup menu was clicked.
 */
public interface OnItemClickListener {
    /**
     * Gets the popup that showed the menu and the zero-based index of the clicked row.
     */
    void onItemClick(PopupWindow popupWindow, int position);
}
