/*
 * Each getView call either reuses convertView when it is already a TextView or makes a fresh row
 * with createRow, then sets both text and colour from the arrays by position. Setting the colour
 * on every bind keeps a recycled row from keeping the colour of the row it showed before.
 */
package com.yy.framework.core.ui.dialog.popmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.R;

/**
 * Rows of a popup menu: one TextView per item, coloured by txtColors when a colour is given.
 */
public class MenuItemListAdapter extends BaseAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    private final Context mContext;
    private final String[] mItems;
    private final int[] mTxtColors;

    public MenuItemListAdapter(Context context, String[] items, int[] txtColors) {
        mContext = context;
        mItems = items;
        mTxtColors = txtColors;
    }

    @Override
    public int getCount() {
        // A null items array gives an empty list, so getItem and getView are not asked for any
        // position.
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : createRow();
        row.setText(mItems[position]);
        // Colours match items by position, and a short or null txtColors array leaves the
        // remaining rows at DEFAULT_TEXT_COLOR: with three items and txtColors holding one colour,
        // row 0 gets that colour and rows 1 and 2 get the default.
        row.setTextColor(mTxtColors != null && position < mTxtColors.length
                ? mTxtColors[position] : DEFAULT_TEXT_COLOR);
        return row;
    }

    private TextView createRow() {
        TextView row = new TextView(mContext);
        // AbsListView.LayoutParams is needed because the row is handed straight to a list view as
        // a child; its height comes from the popup_menu_height dimension.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimen(R.dimen.popup_menu_height)));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        int padding = ResolutionUtils.dip2Px(16);
        row.setPadding(padding, 0, padding, 0);
        return row;
    }
}
