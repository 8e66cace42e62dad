/*
 * Checks that the global NotificationCenter delivers a notification only to observers registered
 * for its id. Both observers write into one list, and the trim observer negates the id. A wrong
 * delivery would therefore show up as an extra or negative entry.
 */
package com.yy.framework.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private final List<Integer> got = new ArrayList<>();
    private final INotify fullScreen = n -> got.add(n.id);
    private final INotify trim = n -> got.add(-n.id);

    @Test
    public void notificationReachesObserversOfItsIdOnly() {
        NotificationCenter center = NotificationCenter.getGlobalInstance();
        center.register(NotificationDef.N_FULL_SCREEN_MODE_CHANGE, fullScreen);
        center.register(NotificationDef.N_ON_TRIM_MEMORY, trim);
        center.notify(new Notification(NotificationDef.N_FULL_SCREEN_MODE_CHANGE));
        assertEquals(Arrays.asList(NotificationDef.N_FULL_SCREEN_MODE_CHANGE), got);
    }
}
