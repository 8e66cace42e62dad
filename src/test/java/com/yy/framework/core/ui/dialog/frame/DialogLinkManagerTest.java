/*
 * Tests DialogLinkManager on a Robolectric activity: popup menus, the showCommonPopupDialog
 * overloads, BaseDialog content shown plain, fullscreen or transparent, and refusal once the
 * activity is finished or destroyed. Content keeps the Dialog passed to init, whether it was
 * already showing then, and the view it installs, so tests can inspect dialogs the manager builds.
 * Dialogs the manager does not return are reached through ShadowDialog.getLatestDialog. The focus
 * flag and global dialog id are static and outlive one test, so setUp resets the focus flag each
 * time.
 */
package com.yy.framework.core.ui.dialog.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.R;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.framework.core.ui.dialog.popmenu.CommonPopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DialogLinkManagerTest {
    Activity act;
    DialogLinkManager dlm;
    /**
     * Each ButtonItem action appends its own text, so the order and number of runs can be read
     * back.
     */
    String ran = "";

    /**
     * Lets tests hand the manager content whose init captures what the manager built.
     */
    static class Content implements BaseDialog {
        int id;
        Dialog dialog;
        boolean shownAtInit;
        View view;

        Content(int id) {
            this.id = id;
        }

        public void init(Dialog d) {
            dialog = d;
            shownAtInit = d.isShowing();
            view = new View(d.getContext());
            // The content asks for a 100x100 view at TOP; the showDialog test finds
            // TOP|CENTER_HORIZONTAL afterwards.
            d.setContentView(view, new FrameLayout.LayoutParams(100, 100, Gravity.TOP));
        }

        public int getId() {
            return id;
        }
    }

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = act.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        // With main-activity focus set true, isGlobalDialogShowing starts false for every test.
        DialogLinkManager.onMainActivityWindowFocusChanged(true);
        dlm = new DialogLinkManager(act);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View anchor() {
        return act.findViewById(android.R.id.content);
    }

    @Test
    public void popupMenuListsItemsAndReportsClicks() {
        int[] clicked = {-1};
        boolean[] showingAtClick = {true};
        PopupWindow[] passed = {null};
        // Two rows coloured red and blue; the listener records the popup it gets, whether it was
        // still showing, and the row index.
        PopupWindow popup = dlm.showPopupMenuDialog(anchor(), new String[]{"a", "b"}, new int[]{0xFFFF0000, 0xFF0000FF}, true, (w, n) -> {
            passed[0] = w;
            showingAtClick[0] = w.isShowing();
            clicked[0] = n;
        });
        idle();
        assertTrue(popup.isShowing());
        // The width is at least 150 dp converted to pixels by density, for example 300 px at
        // density 2.
        assertTrue(popup.getWidth() >= 150 * act.getResources().getDisplayMetrics().density);
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        assertEquals(2, list.getChildCount());
        TextView row = (TextView) list.getChildAt(1);
        assertEquals("b", row.getText().toString());
        assertEquals(0xFF0000FF, row.getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        // Clicking row 1 passes the same popup and index 1, and the popup is already dismissed
        // when the listener runs.
        list.performItemClick(row, 1, 1);
        assertEquals(1, clicked[0]);
        assertSame(popup, passed[0]);
        assertFalse(showingAtClick[0]);
        assertFalse(popup.isShowing());
        // With null colours, a null listener and the fourth argument false, the returned popup is
        // not showing.
        assertFalse(dlm.showPopupMenuDialog(anchor(), new String[]{"a"}, null, false, null).isShowing());
    }

    private ButtonItem item(String text) {
        return new ButtonItem(text, () -> ran += text);
    }

    /**
     * Checks the latest dialog: a null title must be GONE, and the button rows, cancel label and
     * the manager's showing id must match.
     */
    private void assertPopup(String title, int buttons, String cancel, int id) {
        CommonPopupDialog d = (CommonPopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView tvTitle = d.findViewById(R.id.tv_popup_title);
        assertEquals(title == null ? View.GONE : View.VISIBLE, tvTitle.getVisibility());
        if (title != null) {
            assertEquals(title, tvTitle.getText().toString());
        }
        assertEquals(buttons, ((ViewGroup) d.findViewById(R.id.ll_popup_items)).getChildCount());
        assertEquals(cancel, ((TextView) d.findViewById(R.id.tv_popup_cancel)).getText().toString());
        assertEquals(id, dlm.getShowingDialogId());
    }

    @Test
    public void commonPopupOverloads() {
        List<ButtonItem> items = Arrays.asList(item("x"), item("y"));
        ButtonItem z = item("z");
        dlm.showCommonPopupDialog(items, true, true);
        // Overloads without a cancel label show "Cancel", and those without an id report 0.
        assertPopup(null, 2, "Cancel", 0);
        dlm.showCommonPopupDialog(5, items, true, true);
        assertPopup(null, 2, "Cancel", 5);
        dlm.showCommonPopupDialog("Close", true, true);
        assertPopup(null, 0, "Close", 0);
        dlm.showCommonPopupDialog(z, true, true);
        // A lone ButtonItem becomes the cancel entry, labelled with its text, and adds no row.
        assertPopup(null, 0, "z", 0);
        dlm.showCommonPopupDialog("T", items, true, true);
        assertPopup("T", 2, "Cancel", 0);
        dlm.showCommonPopupDialog(items, "Close", true, true);
        assertPopup(null, 2, "Close", 0);
        dlm.showCommonPopupDialog(items, z, true, true);
        assertPopup(null, 2, "z", 0);
        dlm.showCommonPopupDialog("T", items, z, true, true);
        assertPopup("T", 2, "z", 0);
        dlm.showCommonPopupDialog(6, "T", items, z, true, true);
        assertPopup("T", 2, "z", 6);
        dlm.showCommonPopupDialog("T", items, "Close", true, true);
        assertPopup("T", 2, "Close", 0);
        dlm.showCommonPopupDialog(7, "T", items, "Close", true, true);
        assertPopup("T", 2, "Close", 7);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ViewGroup) d.findViewById(R.id.ll_popup_items)).getChildAt(1).performClick();
        assertEquals("y", ran);
        assertFalse(d.isShowing());
        assertEquals(0, dlm.getShowingDialogId());
    }

    @Test
    public void showDialogTracksGlobalIdAndReplacesDialog() {
        Content a = new Content(4);
        assertTrue(dlm.showDialog(a));
        // The dialog is already showing when init runs.
        assertTrue(a.shownAtInit);
        assertTrue(dlm.isDialogShowing());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) a.view.getLayoutParams()).gravity);
        // The global id follows the last content shown and keeps 5 after dismissal.
        assertEquals(4, DialogLinkManager.getGlobalDialogId());
        Content b = new Content(5);
        assertTrue(dlm.showDialog(b));
        // Showing b dismisses a.
        assertFalse(a.dialog.isShowing());
        dlm.dismissDialog();
        assertFalse(b.dialog.isShowing());
        assertFalse(dlm.isDialogShowing());
        assertEquals(5, DialogLinkManager.getGlobalDialogId());
        DialogLinkManager.onMainActivityWindowFocusChanged(false);
        // With no dialog open, losing main-activity focus alone makes isGlobalDialogShowing true.
        assertTrue(DialogLinkManager.isGlobalDialogShowing());
        DialogLinkManager.onMainActivityWindowFocusChanged(true);
        assertFalse(DialogLinkManager.isGlobalDialogShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        // Null content returns false and shows no new dialog.
        assertFalse(dlm.showDialog(null));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fullscreenAndTransparentDialogs() {
        Content f = new Content(1);
        assertTrue(dlm.showFullscreenDialog(f));
        idle();
        View decor = f.dialog.getWindow().getDecorView();
        View screen = act.getWindow().getDecorView();
        // The fullscreen dialog's decor matches the activity's decor size.
        assertEquals(screen.getWidth(), decor.getWidth());
        assertEquals(screen.getHeight(), decor.getHeight());
        // The 100-wide view is centred, so on a 480-px screen its left is (480 - 100) / 2 = 190.
        assertEquals((screen.getWidth() - 100) / 2, f.view.getLeft());
        Content t = new Content(2);
        dlm.showTransparentDialog(t);
        assertTrue(t.shownAtInit);
        // The transparent dialog replaces the fullscreen one and uses the CusTransparentDialog
        // theme.
        assertFalse(f.dialog.isShowing());
        assertEquals(R.style.CusTransparentDialog, ((ContextThemeWrapper) t.dialog.getContext()).getThemeResId());
    }

    @Test
    public void invalidActivityShowsNothing() {
        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup();
        DialogLinkManager gone = new DialogLinkManager(destroyed.get());
        destroyed.destroy();
        // A destroyed activity and a finished one both fail checkActivityValid.
        assertFalse(gone.checkActivityValid());
        assertTrue(dlm.checkActivityValid());
        act.finish();
        assertFalse(dlm.checkActivityValid());
        Content c = new Content(1);
        assertNull(dlm.showPopupMenuDialog(anchor(), new String[]{"a"}, null, true, null));
        dlm.showInputDialog("T", true, false, false, null);
        dlm.showCommonPopupDialog("Close", true, true);
        assertFalse(dlm.showDialog(c));
        assertFalse(dlm.showFullscreenDialog(c));
        dlm.showTransparentDialog(c);
        // Every show method refuses. c.dialog stays null, so init never ran, and no dialog was
        // shown.
        assertNull(c.dialog);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
