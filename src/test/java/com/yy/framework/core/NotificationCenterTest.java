package com.yy.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.core.ui.BasePanel;
import com.yy.framework.core.ui.PanelLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private final List<Integer> got = new ArrayList<>();
    private final INotify observer = n -> got.add(n.id);

    @Test
    public void notificationReachesObserversOfItsIdOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = activity.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        NotificationCenter center = NotificationCenter.getGlobalInstance();
        center.register(NotificationDef.N_FULL_SCREEN_MODE_CHANGE, observer);
        PanelLayer layer = new PanelLayer(activity);
        BasePanel panel = new BasePanel(activity);
        panel.setContent(new View(activity));
        layer.showPanel(panel, false);
        assertTrue(panel.isShowing());

        center.notify(new Notification(NotificationDef.N_ORIENTATION_CHANGE));
        assertFalse(panel.isShowing());
        assertTrue(got.isEmpty());
        center.notify(new Notification(NotificationDef.N_FULL_SCREEN_MODE_CHANGE));
        assertEquals(Arrays.asList(NotificationDef.N_FULL_SCREEN_MODE_CHANGE), got);
    }
}
