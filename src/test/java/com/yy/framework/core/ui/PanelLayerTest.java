/*
 * Drives BasePanel through PanelLayer inside an activity and checks the exact order of lifecycle
 * callbacks. The layer hook, the panel and its listener all append to one log, so each test
 * compares a full sequence. Animated show and hide finish only after the main looper is advanced,
 * which the tests do with idle(400). showShown puts the panel on screen without animation and
 * clears the log, so later checks see only what follows.
 */
package com.yy.framework.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelLayerTest {
    private final List<String> log = new ArrayList<>();
    private PanelLayer layer;
    private BasePanel panel;
    private View content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = activity.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        // Overrides the layer's package-level hook to log when it finishes hiding a panel.
        layer = new PanelLayer(activity) {
            void onPanelHidden(BasePanel p) {
                log.add("layerHidden");
            }
        };
        activity.setContentView(layer);
        panel = new BasePanel(activity) {
            protected void onShown() {
                log.add("onShown");
            }

            public void onTerminate() {
                log.add("terminate");
            }
        };
        content = new View(activity);
        // A 100 by 100 content view; the tests treat (50, 50) as on the content and (200, 200) as
        // outside it.
        panel.setContent(content, new RelativeLayout.LayoutParams(100, 100));
        panel.setListener(new BasePanel.IPanelListener() {
            public void onPanelShow(BasePanel p, boolean animated) {
                log.add("show " + animated);
            }

            public void onPanelHide(BasePanel p, boolean animated) {
                log.add("hide " + animated);
            }

            public void onPanelShown(BasePanel p) {
                log.add("shown");
            }

            public void onPanelHidden(BasePanel p) {
                log.add("hidden");
            }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void showShown() {
        layer.showPanel(panel, false);
        idle(10);
        log.clear();
    }

    /**
     * A hidden panel is detached from the layer, not showing, and has logged exactly the given
     * events.
     */
    private void assertHidden(String... events) {
        assertNull(panel.getParent());
        assertFalse(panel.isShowing());
        assertEquals(List.of(events), log);
    }

    @Test
    public void showAndHideWithoutAnimation() {
        layer.showPanel(panel, false);
        assertSame(layer, panel.getParent());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.isShowing());
        // Without animation every show step runs at once: listener show, panel onShown, then
        // listener shown.
        assertEquals(List.of("show false", "onShown", "shown"), log);
        log.clear();
        layer.hidePanel(panel, false);
        assertEquals(View.GONE, panel.getVisibility());
        // The hide order is listener hide, layer hook, then listener hidden, and the panel ends
        // GONE and detached.
        assertHidden("hide false", "layerHidden", "hidden");
    }

    @Test
    public void animatedShowAndHideWaitForTheirAnimations() {
        layer.showPanel(panel, true);
        assertTrue(panel.isShowAnimating());
        assertEquals(List.of("show true"), log);
        idle(400);
        assertFalse(panel.isShowAnimating());
        assertEquals(List.of("show true", "onShown", "shown"), log);
        log.clear();
        layer.hidePanel(panel, true);
        // The panel stays attached while its hide animation runs and is removed only after idling.
        assertSame(layer, panel.getParent());
        assertEquals(List.of("hide true"), log);
        idle(400);
        assertHidden("hide true", "layerHidden", "hidden");
    }

    /**
     * Rounded x,y translation of the animation at time ms, formatted as "x,y".
     */
    private String at(Animation a, long ms) {
        Transformation t = new Transformation();
        a.getTransformation(ms, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return Math.round(v[Matrix.MTRANS_X]) + "," + Math.round(v[Matrix.MTRANS_Y]);
    }

    /**
     * Sizes the animation for a 100 by 100 view and parent, starts it at 0, and returns
     * "start>end" translations at 0 and 300 ms.
     */
    private String moves(Animation a) {
        a.initialize(100, 100, 100, 100);
        a.setStartTime(0);
        return at(a, 0) + ">" + at(a, 300);
    }

    /**
     * Installs custom animations and checks each one is put on the content view during animated
     * show and hide. Then checks that show moves from off to 0,0 and hide moves back to off.
     */
    private void play(Animation show, Animation hide, String off) {
        panel.setShowAnim(show);
        panel.setHideAnim(hide);
        layer.showPanel(panel, true);
        assertSame(show, content.getAnimation());
        idle(400);
        layer.hidePanel(panel, true);
        assertSame(hide, content.getAnimation());
        idle(400);
        assertEquals(off + ">0,0", moves(show));
        assertEquals("0,0>" + off, moves(hide));
    }

    @Test
    public void setAnimationsArePlayed() {
        // Left uses -100 on x, right +100 on x, and bottom +100 on y, all matching the 100 px size
        // used by moves.
        play(panel.createLeftShowAnimation(), panel.createLeftHideAnimation(), "-100,0");
        play(panel.createRightShowAnimation(), panel.createRightHideAnimation(), "100,0");
        play(panel.createBottomShowAnimation(), panel.createBottomHideAnimation(), "0,100");
    }

    @Test
    public void blackMask() {
        panel.showBalckMask(true);
        int c = ((ColorDrawable) panel.getBackground()).getColor();
        // The mask colour has zero RGB bits and an alpha of 127, within one.
        assertEquals(0, c & 0xFFFFFF);
        assertEquals(127, c >>> 24, 1);
        panel.showBalckMask(false);
        assertNull(panel.getBackground());
    }

    @Test
    public void orientationChangeHidesWithoutAnimation() {
        showShown();
        // An orientation change notification hides a shown panel at once, without animation.
        NotificationCenter.getGlobalInstance().notify(new Notification(NotificationDef.N_ORIENTATION_CHANGE));
        assertHidden("hide false", "layerHidden", "hidden");
    }

    private void touch(float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private void back() {
        layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void outsideTouchAndBackKeyHideOnlyWhenAllowed() {
        showShown();
        // A touch on the content does nothing; with outside hiding off, an outside touch does
        // nothing; with key back off, back does nothing.
        touch(50, 50);
        panel.setCanHideOutside(false);
        touch(200, 200);
        panel.setCanKeyback(false);
        back();
        assertTrue(panel.isShowing());
        assertEquals(List.of(), log);
        panel.setCanHideOutside(true);
        // Once allowed, an outside touch starts an animated hide; after setOutHideAnim(false), it
        // hides immediately.
        touch(200, 200);
        assertEquals(List.of("hide true"), log);
        idle(400);
        showShown();
        panel.setOutHideAnim(false);
        touch(200, 200);
        assertHidden("hide false", "layerHidden", "hidden");
        showShown();
        panel.setCanKeyback(true);
        // When allowed, back (DOWN then UP) hides with animation.
        back();
        assertEquals(List.of("hide true"), log);
    }

    @Test
    public void terminateActsOnlyOnShownPanel() {
        showShown();
        // Calling terminate on a hidden panel logs nothing.
        layer.hidePanel(panel, false);
        log.clear();
        panel.terminate();
        assertEquals(List.of(), log);
        showShown();
        // Terminating a shown panel hides it without listener callbacks; only the layer hook and
        // onTerminate run.
        panel.terminate();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(List.of("layerHidden", "terminate"), log);
        // After terminate, a click at (200, 200) reaches a view added below the layer, and back
        // adds nothing, so "below" is the only new entry.
        ViewGroup root = (ViewGroup) layer.getParent();
        View below = new View(layer.getContext());
        below.setOnClickListener(v -> log.add("below"));
        root.addView(below, 0);
        idle(10);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(0, 0, action, 200, 200, 0);
            root.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle(10);
        back();
        assertEquals(List.of("layerHidden", "terminate", "below"), log);
    }
}
