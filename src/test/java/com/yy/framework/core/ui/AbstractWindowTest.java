/*
 * Tests AbstractWindow through a small subclass, Win, whose status-bar and navigation-bar answers
 * are plain fields the tests flip. Windows are attached to a Robolectric activity, and the main
 * looper is advanced by hand with idle(). Layout, scroll animations and posted work therefore run
 * only when a test asks. Key events and exit requests reach the test through the UICallBacks
 * instance, which appends to calls, while consume decides whether a key is swallowed. Touches are
 * built by ev() at y 10 with chosen times, so the time step sets drag speed.
 */
package com.yy.framework.core.ui;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.*;
import static com.yy.framework.core.ui.AbstractWindow.WindowLayerType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractWindowTest {
    private Activity a;
    /**
     * Callback traffic in order: key codes from onWindowKeyEvent, booleans from onWindowExitEvent,
     * and "cancel" from the animation test.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Return value of the key callback; when true, the focused view below never sees the key.
     */
    private boolean consume;
    private final UICallBacks cb = new UICallBacks() {
        public boolean onWindowKeyEvent(int code, KeyEvent e) {
            calls.add(code);
            return consume;
        }

        public void onWindowExitEvent(boolean animated) {
            calls.add(animated);
        }
    };

    /**
     * Minimal concrete window; the two booleans feed isTranslucentBar and isNeedHideNavigationBar
     * so adjustStatusBar can be driven case by case.
     */
    static class Win extends AbstractWindow {
        boolean translucent, hideNav;

        Win(Activity a, UICallBacks cb, WindowLayerType t) {
            super(a, cb, t, "win");
        }

        public boolean isTranslucentBar() {
            return translucent;
        }

        public boolean isNeedHideNavigationBar() {
            return hideNav;
        }

        public int getStatusBarColor() {
            return Color.RED;
        }

        public int getStatusBarBackgroundColor() {
            return 0x40000000;
        }
    }

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = a.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
    }

    private Win win() {
        return new Win(a, cb, ONLY_USE_BASE_LAYER);
    }

    /**
     * Makes the window the activity's content and runs due looper work, so it is measured and laid
     * out before widths are read.
     */
    private Win show(Win w) {
        a.setContentView(w);
        idle(0);
        return w;
    }

    /**
     * Advances the paused main looper by ms, running messages and frames due in that span; 0 runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Single-pointer event at (x, 10) with event time t; downTime is 0 for every event.
     */
    private static MotionEvent ev(int action, float x, long t) {
        return MotionEvent.obtain(0, t, action, x, 10, 0);
    }

    private static List<View> kids(ViewGroup g) {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) l.add(g.getChildAt(i));
        return l;
    }

    /**
     * Adds a focusable child that records key codes, shows the window and focuses the child, so
     * activity key dispatch reaches it.
     */
    private View keyContent(Win w, List<Integer> seen) {
        View v = new View(a);
        v.setFocusable(true);
        v.setOnKeyListener((view, code, e) -> seen.add(code));
        w.getBaseLayer().addView(v);
        show(w);
        assertTrue(v.requestFocus());
        return v;
    }

    @Test
    public void appWindowInActivityTakesKeysAfterCallbacks() {
        Win w = new Win(a, cb, USE_ALL_LAYER);
        List<Integer> seen = new ArrayList<>();
        View content = keyContent(w, seen);
        assertTrue(w.getWidth() > 0);
        assertEquals(w.getWidth(), content.getWidth());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(a.dispatchKeyEvent(key));
        // The callback sees the key first and, by returning false, lets it go on to the focused
        // view.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), calls);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), seen);
        consume = true;
        // With consume true the callback still runs, so calls grows to 2, but the view's list
        // stays at 1.
        assertTrue(a.dispatchKeyEvent(key));
        assertEquals(2, calls.size());
        assertEquals(1, seen.size());
        // no callbacks: plain view dispatch
        keyContent(new Win(a, null, ONLY_USE_BASE_LAYER), seen);
        assertTrue(a.dispatchKeyEvent(key));
        assertEquals(2, seen.size());
    }

    @Test
    public void layersInOrderAndClosedToOutsideViews() {
        Win base = win();
        // Child order is fixed per layer type: base only; base then bar; or base, ext, button,
        // bar.
        assertEquals(Arrays.asList(base.getBaseLayer()), kids(base));
        Win bar = new Win(a, cb, USE_BASE_AND_BAR_LAYER);
        assertEquals(Arrays.asList(bar.getBaseLayer(), bar.getBarLayer()), kids(bar));
        Win all = new Win(a, cb, USE_ALL_LAYER);
        assertEquals(Arrays.asList(all.getBaseLayer(), all.getExtLayer(), all.getBtnLayer(), all.getBarLayer()), kids(all));
        View v = new View(a);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
        Class<UnsupportedOperationException> t = UnsupportedOperationException.class;
        // Every addView overload and bringChildToFront throw, so the layer order checked above
        // cannot be changed from outside.
        assertThrows(t, () -> all.addView(v));
        assertThrows(t, () -> all.addView(v, 0));
        assertThrows(t, () -> all.addView(v, 1, 1));
        assertThrows(t, () -> all.addView(v, lp));
        assertThrows(t, () -> all.addView(v, 0, lp));
        assertThrows(t, () -> all.bringChildToFront(all.getBaseLayer()));
    }

    /**
     * Native graphics mode gives the bitmap real pixels to read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapShotDrawsWindowAndRestoresBackground() {
        Win w = win();
        View red = new View(a);
        red.setBackgroundColor(Color.RED);
        w.getBaseLayer().addView(red);
        show(w);
        // The snapshot matches the window size, its bottom-middle pixel comes from the red child,
        // and background drawing is enabled again afterwards.
        Bitmap b = w.toSnapShot(null, false);
        assertEquals(w.getWidth(), b.getWidth());
        assertEquals(w.getHeight(), b.getHeight());
        assertEquals(Color.RED, b.getPixel(w.getWidth() / 2, w.getHeight() - 1));
        assertTrue(w.isEnableBackground());
    }

    @Test
    public void firstTouchDownTurnsBackgroundOff() {
        Win w = win();
        // A MOVE alone leaves the background on; only the first DOWN turns it off.
        w.dispatchTouchEvent(ev(ACTION_MOVE, 5, 0));
        assertTrue(w.isEnableBackground());
        w.dispatchTouchEvent(ev(ACTION_DOWN, 5, 0));
        assertFalse(w.isEnableBackground());
    }

    private Win swipeWin() {
        Win w = show(win());
        w.setEnableSwipeGesture(true);
        return w;
    }

    /**
     * Presses at x 10, moves to 40, then to 40 + dx, with step ms between events. The scroll check
     * expects -dx, so only movement past x 40 counts. A step of 1000 ms makes a slow drag and 5 ms
     * makes a fast one.
     */
    private void drag(Win w, int dx, long step) {
        w.dispatchTouchEvent(ev(ACTION_DOWN, 10, 0));
        w.dispatchTouchEvent(ev(ACTION_MOVE, 40, step));
        w.dispatchTouchEvent(ev(ACTION_MOVE, 40 + dx, 2 * step));
        assertEquals(-dx, w.getScrollX());
        w.dispatchTouchEvent(ev(ACTION_UP, 40 + dx, 3 * step));
    }

    /**
     * Lets the scroller run for a second, pulls the final position with computeScroll, then runs
     * anything that posts, such as the exit callback.
     */
    private void settle(Win w) {
        idle(1000);
        w.computeScroll();
        idle(0);
    }

    /**
     * A popped window is scrolled by its full width and has asked to exit with animated false. The
     * helper then clears calls and scrolls back, so the next drag starts at 0.
     */
    private void assertPopped(Win w) {
        assertEquals(-w.getWidth(), w.getScrollX());
        assertEquals(Arrays.asList(false), calls);
        calls.clear();
        w.scrollTo(0, 0);
    }

    @Test
    public void swipeBackByTouch() {
        Win w = swipeWin();
        // With width W, d is W/5. A slow drag of d snaps back to 0 and a slow drag of 3d pops the
        // window. A fast drag of only d also pops it, so speed alone can trigger a pop.
        int d = w.getWidth() / 5;
        drag(w, d, 1000);
        settle(w);
        assertEquals(0, w.getScrollX());
        assertTrue(calls.isEmpty());
        drag(w, 3 * d, 1000);
        settle(w);
        assertPopped(w);
        drag(w, d, 5);
        settle(w);
        assertPopped(w);
    }

    @Test
    public void swipeBackFromCode() {
        Win w = swipeWin();
        int d = w.getWidth() / 5;
        // Dragging from code gives the same outcomes as touch: d settles back to 0, 3d pops.
        w.onXDrag(d);
        assertEquals(-d, w.getScrollX());
        w.snapToDestinationForLeftScrollWindow(0, w.getWidth());
        settle(w);
        assertEquals(0, w.getScrollX());
        assertTrue(calls.isEmpty());
        w.onXDrag(3 * d);
        w.snapToDestinationForLeftScrollWindow(0, w.getWidth());
        settle(w);
        assertPopped(w);
    }

    /**
     * Feeds a DOWN at x 100, then a MOVE by dx 10 ms later, and returns whether the MOVE was
     * intercepted; a positive dx is a rightward drag.
     */
    private static boolean intercepts(Win w, int dx) {
        w.onInterceptTouchEvent(ev(ACTION_DOWN, 100, 0));
        return w.onInterceptTouchEvent(ev(ACTION_MOVE, 100 + dx, 10));
    }

    @Test
    public void interceptsOnlyAllowedDrags() {
        Win w = win();
        // Swipes are off by default. Enabling them allows only rightward drags,
        // setSwipeLeftGesture adds leftward ones, and in STATE_BEFORE_PUSH_IN nothing is
        // intercepted.
        assertFalse(intercepts(w, 50));
        w.setEnableSwipeGesture(true);
        assertTrue(intercepts(w, 50));
        assertFalse(intercepts(w, -50));
        w.setSwipeLeftGesture(true);
        assertTrue(intercepts(w, -50));
        w.onWindowStateChange(AbstractWindow.STATE_BEFORE_PUSH_IN);
        assertFalse(intercepts(w, 50));
    }

    /**
     * Applies the window's bar settings to the activity and returns the decor view's system UI
     * flags for checking.
     */
    private int adjust(Win w) {
        w.adjustStatusBar(a, new DeviceManager(a));
        return a.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void adjustStatusBarPerWindow() {
        Window aw = a.getWindow();
        Win w = win();
        w.setNeedFullScreen(true, true);
        adjust(w);
        assertNotEquals(0, aw.getAttributes().flags & FLAG_FULLSCREEN);
        // With second argument true, fullscreen uses short-edges cutout mode; with false it stays
        // fullscreen but uses the default cutout mode.
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, aw.getAttributes().layoutInDisplayCutoutMode);
        w.setNeedFullScreen(true, false);
        adjust(w);
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, aw.getAttributes().layoutInDisplayCutoutMode);
        w.setNeedFullScreen(false);
        adjust(w);
        assertEquals(0, aw.getAttributes().flags & FLAG_FULLSCREEN);
        // Not fullscreen and not translucent, so the status bar takes getStatusBarColor.
        assertEquals(Color.RED, aw.getStatusBarColor());
        int layout = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int hideNav = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // When translucent, layout extends under the status bar and the bar takes
        // getStatusBarBackgroundColor. Navigation stays shown until hideNav adds the hide flags
        // and a transparent navigation bar.
        w.translucent = true;
        int ui = adjust(w);
        assertEquals(layout, ui & layout);
        assertEquals(0, ui & hideNav);
        assertEquals(0x40000000, aw.getStatusBarColor());
        w.hideNav = true;
        assertEquals(hideNav, adjust(w) & hideNav);
        assertEquals(Color.TRANSPARENT, aw.getNavigationBarColor());
    }

    /**
     * Draws onto a Canvas that records only rectangles painted with the window's status bar paint,
     * so the number and size of strips can be checked without pixels.
     */
    private static List<RectF> strips(Win w) {
        List<RectF> r = new ArrayList<>();
        w.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float rt, float b, Paint p) {
                if (p == w.mStatusBarPaint) r.add(new RectF(l, t, rt, b));
            }
        });
        return r;
    }

    @Test
    public void statusBarStripPerType() {
        Win w = show(win());
        // One full-width, status-bar-high strip by default; the mask flag draws it twice, and
        // fullscreen draws none.
        RectF strip = new RectF(0, 0, w.getWidth(), SystemUtils.getStatusBarHeight(a));
        assertEquals(Arrays.asList(strip), strips(w));
        w.setWindowStatusBarFlag(AbstractWindow.STATUS_BAR_WITH_MASK_FLAG);
        assertEquals(Arrays.asList(strip, strip), strips(w));
        w.setWindowStatusBarFlag(AbstractWindow.STATUS_BAR_FULLSCREEN);
        assertTrue(strips(w).isEmpty());
    }

    /**
     * Records every alpha and scaleX value set, so an animation's start and extreme values can be
     * read after the looper runs.
     */
    static class Rec extends View {
        final List<Float> alpha = new ArrayList<>(), scale = new ArrayList<>();

        Rec(Activity a) {
            super(a);
        }

        public void setAlpha(float v) {
            alpha.add(v);
            super.setAlpha(v);
        }

        public void setScaleX(float v) {
            scale.add(v);
            super.setScaleX(v);
        }
    }

    @Test
    public void acrossAnimateHandlers() {
        Win w = win();
        Rec f = new Rec(a), b = new Rec(a);
        w.setAcrossAnimateHandler(AbstractWindow.ANIMATION_TYPE_SCALE_IN_CUT_OUT);
        w.getAcrossAnimateHandler().start(f, b, null);
        idle(0);
        // Scale-in-cut-out starts the front view at scale 1.2 and alpha 0, and dips the back view
        // to 0.8 before returning it to 1.
        assertEquals(1.2f, f.scale.get(0), 0);
        assertEquals(0f, f.alpha.get(0), 0);
        assertEquals(0.8f, Collections.min(b.scale), 0);
        assertEquals(1f, b.getScaleX(), 0);
        w.setAcrossAnimateHandler(AbstractWindow.ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT);
        // Clearing first keeps the earlier handler's alpha values out of the next check.
        f.alpha.clear();
        w.getAcrossAnimateHandler().start(f, b, null);
        idle(0);
        // The alpha handler starts the front view at 0 and fades the back view down to 0.
        assertEquals(0f, f.alpha.get(0), 0);
        assertEquals(0f, Collections.min(b.alpha), 0);
        // replaced while the window animates: the old one is cancelled
        w.onWindowStateChange(AbstractWindow.STATE_BEFORE_PUSH_IN);
        w.getAcrossAnimateHandler().start(f, b, new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator x) {
                calls.add("cancel");
            }
        });
        w.setAcrossAnimateHandler(AbstractWindow.ANIMATION_TYPE_SCALE_IN_CUT_OUT);
        // The cancel is delivered during setAcrossAnimateHandler itself, before it returns.
        assertEquals(Arrays.asList("cancel"), calls);
        // DEFAULT removes the handler entirely.
        w.setAcrossAnimateHandler(AbstractWindow.ANIMATION_TYPE_DEFAULT);
        assertNull(w.getAcrossAnimateHandler());
    }
}
