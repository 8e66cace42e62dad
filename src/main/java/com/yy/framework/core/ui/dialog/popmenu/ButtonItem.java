package com.yy.framework.core.ui.dialog.popmenu;

/**
 * One button of a CommonPopupDialog: its text and what a click on it runs.
 */
public class ButtonItem {

    public interface OnClickListener {
        void onClick();
    }

    private final String mText;
    private final OnClickListener mListener;

    /**
     * Both may be null: a click then only dismisses the dialog.
     */
    public ButtonItem(String text, OnClickListener listener) {
        mText = text;
        mListener = listener;
    }

    public String getText() {
        return mText;
    }

    public OnClickListener getListener() {
        return mListener;
    }
}
