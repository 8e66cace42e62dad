package com.yy.framework.core.ui.dialog.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void typedTextEnablesOkAndConfirmDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = activity.getApplicationContext();
        final List<String> confirmed = new ArrayList<>();
        DialogLinkManager manager = new DialogLinkManager(activity);
        manager.showInputDialog("Nickname", true, false, false, new DialogLinkManager.InputDialogListener() {
            public boolean confirm(String input) {
                confirmed.add(input);
                return true;
            }

            public void cancel() {
            }

            public void onExit() {
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nickname", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        EditText input = dialog.findViewById(R.id.et_input_text);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        assertFalse(ok.isEnabled());
        input.setText("kaede");
        assertTrue(ok.isEnabled());
        input.setText("");
        assertFalse(ok.isEnabled());
        input.setText("kaede");
        ok.performClick();
        assertEquals("kaede", confirmed.get(0));
        assertFalse(dialog.isShowing());
    }
}
