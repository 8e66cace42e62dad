/*
 * Tests DialogLinkManager's input dialog, with the test class itself as the listener. Each
 * callback appends to calls so the order can be checked, and accept decides what confirm returns.
 * view() fetches the latest dialog on every call, so dialog always refers to the one just shown.
 */
package com.yy.framework.core.ui.dialog.frame;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest implements DialogLinkManager.InputDialogListener {
    DialogLinkManager manager;
    Dialog dialog;
    String calls = "";
    /**
     * Starts false, so confirm first returns false and the dialog stays open.
     */
    boolean accept;

    public boolean confirm(String input) {
        calls += "confirm " + input + ";";
        return accept;
    }

    public void cancel() {
        calls += "cancel;";
    }

    public void onExit() {
        calls += "exit;";
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = activity.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        manager = new DialogLinkManager(activity);
    }

    private TextView view(int id) {
        dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    @Test
    public void typedTextEnablesOkAndConfirmDismisses() {
        // The short overload shows no description and hides the close mark.
        manager.showInputDialog("Nickname", true, false, false, this);
        assertEquals("Nickname", text(R.id.tv_title));
        assertEquals(View.GONE, view(R.id.tv_description).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_dismiss).getVisibility());
        EditText input = (EditText) view(R.id.et_input_text);
        TextView ok = view(R.id.btn_ok);
        // OK is disabled while the input is empty and disabled again when the text is cleared.
        assertFalse(ok.isEnabled());
        input.setText("kaede");
        assertTrue(ok.isEnabled());
        input.setText("");
        assertFalse(ok.isEnabled());
        input.setText("kaede");
        // confirm returns false here, so the dialog stays open. After accept is set, the second
        // click dismisses it, and both clicks passed the typed text.
        ok.performClick();
        assertTrue(dialog.isShowing());
        accept = true;
        ok.performClick();
        assertEquals("confirm kaede;confirm kaede;", calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void descriptionDefaultInputCloseMarkAndCancel() {
        // With a default text given, OK starts enabled.
        manager.showInputDialog("T", "D", "def", "H", true, true, true, this, true);
        assertEquals("T", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.tv_description).getVisibility());
        assertEquals("D", text(R.id.tv_description));
        assertEquals("def", text(R.id.et_input_text));
        assertEquals("H", view(R.id.et_input_text).getHint().toString());
        assertTrue(view(R.id.btn_ok).isEnabled());
        View close = dialog.findViewById(R.id.exit_dismiss);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close mark calls only onExit and dismisses the dialog.
        close.performClick();
        assertEquals("exit;", calls);
        assertFalse(dialog.isShowing());
        // The overload without default text still sets the hint.
        manager.showInputDialog("T", "D", "H", true, false, true, this, false);
        assertEquals("H", view(R.id.et_input_text).getHint().toString());
        // The cancel button calls cancel and dismisses the dialog.
        view(R.id.btn_cancel).performClick();
        assertEquals("exit;cancel;", calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void autoHideImeWithNonActivityContextStillDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager gets a ContextThemeWrapper rather than an Activity, and the fourth argument
        // is true in the shows below; both cancel and confirm still dismiss.
        manager = new DialogLinkManager(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light));
        manager.showInputDialog("T", true, false, true, this);
        view(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        accept = true;
        manager.showInputDialog("T", true, false, true, this);
        ((EditText) view(R.id.et_input_text)).setText("a");
        view(R.id.btn_ok).performClick();
        assertEquals("cancel;confirm a;", calls);
        assertFalse(dialog.isShowing());
    }
}
