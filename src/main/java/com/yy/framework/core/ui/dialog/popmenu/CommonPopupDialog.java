/*
 * Each constructor pair differs only in how the bottom row is given: the ButtonItem forms pass a
 * bottomItem and a null cancelText, the String forms pass a null bottomItem and a cancelText, and
 * all four build the whole view tree at once through build. Item buttons are TextViews made in
 * code and added to the layout's list container. Every click handler, item or cancel, comes from
 * clickOf, so a click always ends with dismiss. The id defaults to 0 and is only stored for getId.
 */
package com.yy.framework.core.ui.dialog.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.R;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;

import java.util.List;

/**
 * A dialog at the bottom of the screen: an optional title, one button per item and a cancel row.
 * A click on a button or on the cancel row runs its listener, if any, and dismisses the dialog.
 */
public class CommonPopupDialog extends YYDialog {

    private static final int ITEM_TEXT_COLOR = 0xFF212121;

    private final int mId;

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, ButtonItem bottomItem) {
        // The short form gives the dialog id 0.
        this(0, context, title, items, bottomItem);
    }

    public CommonPopupDialog(int id, Context context, String title, List<ButtonItem> items, ButtonItem bottomItem) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        mId = id;
        // The cancel row will take bottomItem's text and listener; cancelText is passed as null
        // and is not used on this path.
        build(title, items, bottomItem, null);
    }

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, String cancelText) {
        this(0, context, title, items, cancelText);
    }

    public CommonPopupDialog(int id, Context context, String title, List<ButtonItem> items, String cancelText) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        mId = id;
        // With a null bottomItem, the cancel row shows cancelText or the default cancel string,
        // and a click on it only dismisses.
        build(title, items, null, cancelText);
    }

    public int getId() {
        return mId;
    }

    private void build(String title, List<ButtonItem> items, ButtonItem bottomItem, String cancelText) {
        // Dialog only accepts a window feature request before content is added, so this must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Set before the decor exists so the theme's inset background never applies.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.layout_common_popup_dialog);
        // Set after setContentView on the now-built window: gravity pins the sheet to the bottom,
        // MATCH_PARENT stretches it edge to edge, and WRAP_CONTENT sizes its height to the rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = findViewById(R.id.tv_popup_title);
        // An empty title hides the view with GONE, so it takes no space and the buttons start at
        // the top of the sheet.
        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        LinearLayout llItems = findViewById(R.id.ll_popup_items);
        // A null list gives no item buttons; null entries are skipped, so a list of three with one
        // null shows two buttons.
        if (items != null) {
            for (ButtonItem item : items) {
                if (item != null) {
                    llItems.addView(createButton(item), new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        TextView tvCancel = findViewById(R.id.tv_popup_cancel);
        // bottomItem wins over cancelText, so a caller sets the cancel row through one of the two,
        // not both.
        if (bottomItem != null) {
            tvCancel.setText(bottomItem.getText());
            tvCancel.setOnClickListener(clickOf(bottomItem));
        } else {
            // An empty cancelText falls back to R.string.dialog_cancel.
            tvCancel.setText(StringUtils.isEmpty(cancelText) ? getContext().getString(R.string.dialog_cancel) : cancelText);
            tvCancel.setOnClickListener(clickOf(null));
        }
    }

    private TextView createButton(ButtonItem item) {
        TextView button = new TextView(getContext());
        button.setText(item.getText());
        button.setTextColor(ITEM_TEXT_COLOR);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        // The same 14 dp value pads all four sides, which together with the 16 sp text sets each
        // button's height.
        int padding = ResolutionUtils.dip2Px(14);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(clickOf(item));
        return button;
    }

    /**
     * Runs the item's listener (none for a null item or listener), then dismisses the dialog.
     */
    private View.OnClickListener clickOf(final ButtonItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so inside it the dialog is still showing.
                if (item != null && item.getListener() != null) {
                    item.getListener().onClick();
                }
                dismiss();
            }
        };
    }
}
