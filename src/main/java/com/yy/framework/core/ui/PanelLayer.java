/*
 * Hosts BasePanels and passes show, hide and toggle on to them, attaching itself to the panel
 * before show and toggle. Touch and key dispatch first find the topmost visible, showing panel,
 * and may consume the event to hide it.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * The layer in which BasePanels are shown: it adds and removes them, hides the top panel on a
 * touch outside its content or on the back key, as the panel allows.
 */
public class PanelLayer extends YYFrameLayout {
    private static final String TAG = "PanelLayer";

    public PanelLayer(Context context) {
        super(context);
    }

    public void showPanel(BasePanel panel, boolean animated) {
        panel.setPanelLayer(this);
        panel.show(animated);
    }

    public void hidePanel(BasePanel panel, boolean animated) {
        panel.hide(animated);
    }

    public void togglePanel(BasePanel panel, boolean animated) {
        panel.setPanelLayer(this);
        panel.toggle(animated);
    }

    void onPanelHidden(BasePanel panel) {
        MLog.debug(TAG, "onPanelHidden %s", panel);
    }

    private BasePanel getTopShowingPanel() {
        // Children added later are drawn above earlier ones, so the scan runs from the last child
        // down.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof BasePanel && child.getVisibility() == View.VISIBLE
                    && ((BasePanel) child).isShowing()) {
                return (BasePanel) child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BasePanel panel = getTopShowingPanel();
        // Only ACTION_DOWN is tested, and the panel's first child is taken as its content.
        if (panel != null && ev.getAction() == MotionEvent.ACTION_DOWN && panel.getChildCount() > 0) {
            View content = panel.getChildAt(0);
            // Converts the touch to panel coordinates: with the panel at top 100 and its content
            // at top 200, a touch at y 150 becomes 50, which is outside.
            float x = ev.getX() - panel.getLeft();
            float y = ev.getY() - panel.getTop();
            boolean outside = x < content.getLeft() || x >= content.getRight()
                    || y < content.getTop() || y >= content.getBottom();
            if (outside && panel.canHideOutside()) {
                hidePanel(panel, panel.isOutHideAnim());
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BasePanel panel = getTopShowingPanel();
        if (panel != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && panel.canKeyback()) {
            // While the panel allows it, both the down and the up of the back key are consumed, so
            // children never see them, but the panel hides only on the up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hidePanel(panel, true);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
