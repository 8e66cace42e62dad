/*
 * Exercises WindowStackManager on a Robolectric activity. Each test pushes, pops, inserts or
 * replaces W windows on the stack the manager owns, advances the paused main looper so transitions
 * end, then checks stack order, visibility and the state bytes each W recorded. setUp installs the
 * root window and makes the stack the activity's content, so every test starts with one window.
 * The states helper clears a window's record after checking it, so each call covers only what
 * arrived since the previous check of that window.
 */
package com.yy.framework.core.ui;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.yy.base.env.RuntimeContext;
import com.yy.base.memoryrecycle.views.IRecycleView;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowStackManagerTest {
    /**
     * Records every state byte it receives, in arrival order, for states() to compare and clear.
     */
    static class W extends AbstractWindow {
        final List<Integer> st = new ArrayList<>();

        W(Context c) {
            super(c, null, "w");
        }

        // a state sent after the window left the layout is recorded negative
        @Override
        protected void onWindowStateChange(byte s) {
            super.onWindowStateChange(s);
            // The super call runs first, so the base class has handled the state before it is
            // recorded here.
            st.add(getParent() == null ? -s : s);
        }
    }

    /**
     * Counts calls to recycleViewDrawable in n, so the trim-memory test can see how often each
     * window's layer was recycled.
     */
    static class RV extends View implements IRecycleView {
        int n;

        RV(Context c) {
            super(c);
        }

        public int recycleViewDrawable() {
            // Pre-increment returns the new count, so the first recycle returns 1.
            return ++n;
        }
    }

    private Activity act;
    private W root;
    private WindowStackManager m;
    private ACWindowStack s;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // These statics are shared by all tests, so each setUp points them at the current activity
        // before any window is built.
        RuntimeContext.sApplicationContext = act.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        // The anonymous subclass gives root a class of its own, distinct from the plain W windows
        // pushed later.
        root = new W(act) {};
        m = new WindowStackManager(act, root);
        s = m.getWindowStack();
        act.setContentView(s);
        // Runs the tasks that construction and setContentView queued, so tests start from a
        // settled stack.
        idle(0);
    }

    private void idle(long ms) {
        // The tests pass 400 ms, which is longer than the 300 ms custom animations they set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private W w() {
        return new W(act);
    }

    private W push(boolean anim) {
        W w = w();
        m.pushWindow(w, anim);
        return w;
    }

    private static void states(W w, Integer... e) {
        assertEquals(Arrays.asList(e), w.st);
        w.st.clear();
    }

    /**
     * Checks that the manager's window list and the ViewGroup's child order agree, with index 0 at
     * the bottom.
     */
    private void stack(W... ws) {
        assertEquals(ws.length, s.getWindowCount());
        assertEquals(ws.length, s.getChildCount());
        for (int i = 0; i < ws.length; i++) {
            assertSame(ws[i], s.getWindow(i));
            assertSame(ws[i], s.getChildAt(i));
        }
    }

    @Test
    public void activityPushesAndPopsWindow() {
        W a = push(true);
        idle(400);
        stack(root, a);
        // An opaque window on top makes the covered root INVISIBLE, and popping it restores
        // VISIBLE.
        assertEquals(INVISIBLE, root.getVisibility());
        m.popWindow(true);
        idle(400);
        stack(root);
        assertEquals(VISIBLE, root.getVisibility());
    }

    @Test
    public void pushWithoutAnimation() {
        W a = push(false);
        stack(root, a);
        assertEquals(INVISIBLE, root.getVisibility());
        // Without animation the new window gets 12 then 2, and the covered root gets 5; none of
        // the 0, 1, 3 or 4 seen in animated pushes appear.
        states(a, 12, 2);
        states(root, 5);
        // Pushing the window already on top leaves the stack unchanged.
        m.pushWindow(a, false);
        stack(root, a);
        W t = w();
        t.setTransparent(true);
        m.pushWindow(t, false);
        // A transparent window keeps the window beneath it VISIBLE.
        assertEquals(VISIBLE, a.getVisibility());
        W g = w();
        g.setSingleTop(true);
        m.pushWindow(g, false);
        // The window under a new opaque push is set GONE here, not INVISIBLE.
        assertEquals(GONE, t.getVisibility());
        // Through the six-argument overload with every flag true, g stays VISIBLE beneath the new
        // window, unlike the plain push above.
        m.pushWindow(w(), false, true, true, true, true);
        assertEquals(VISIBLE, g.getVisibility());
    }

    /**
     * Shared by the three animation kinds. While the transition runs, the new window has 0 then 12
     * and the one below has 3. After 400 ms they get 1 and 4, and every animated property is back
     * at rest.
     */
    private void animatedPush(W a) {
        W back = (W) s.getStackTopWindow();
        back.st.clear();
        m.pushWindow(a, true);
        assertTrue(s.isWindowAnimating());
        states(a, 0, 12);
        states(back, 3);
        idle(400);
        assertFalse(s.isWindowAnimating());
        states(a, 1);
        states(back, 4);
        assertEquals(0f, a.getTranslationX(), 0f);
        assertEquals(1f, a.getAlpha(), 0f);
        assertEquals(1f, a.getScaleX(), 0f);
        assertEquals(1f, a.getScaleY(), 0f);
        assertEquals(INVISIBLE, back.getVisibility());
        assertSame(a, s.getStackTopWindow());
    }

    @Test
    public void animatedPushOfEachKind() {
        animatedPush(w());
        W t3 = w();
        t3.setPushAnimationType(3);
        animatedPush(t3);
        W own = w();
        // Slides from x=100 to 0 over 300 ms, which ends inside the 400 ms idle.
        Animation an = new TranslateAnimation(100, 0, 0, 0);
        an.setDuration(300);
        own.setPushAnimation(an);
        animatedPush(own);
    }

    @Test
    public void pushDuringTransitionFinishesItFirst() {
        // b is pushed while a's transition is still running. Before b's push starts, a's
        // transition is completed at once: a already shows 1 and then 3, and root shows its 4.
        W a = push(true);
        W b = push(true);
        states(a, 0, 12, 1, 3);
        states(root, 3, 4);
        assertEquals(INVISIBLE, root.getVisibility());
        idle(400);
        // Only after idling does b finish with 1, with a getting 4 as the window now below.
        states(b, 0, 12, 1);
        states(a, 4);
        stack(root, a, b);
    }

    /**
     * Pushes a without animation, clears both records, then pops it animated so only the pop's
     * states are checked.
     */
    private void animatedPop(W a) {
        m.pushWindow(a, false);
        a.st.clear();
        root.st.clear();
        m.popWindow(true);
        states(a, 3);
        states(root, 0);
        assertTrue(s.isWindowAnimating());
        // The root is made VISIBLE as soon as the pop begins, so it shows during the transition.
        assertEquals(VISIBLE, root.getVisibility());
        idle(400);
        // The final 13 arrives after a has left the stack, so it is stored as -13.
        states(a, 4, -13);
        states(root, 1);
        stack(root);
        assertFalse(s.isWindowAnimating());
    }

    @Test
    public void popWithAndWithoutAnimation() {
        W a = push(false);
        root.st.clear();
        m.popWindow(false);
        // a's record still holds its push states 12 and 2, then 5, then 13 sent after removal;
        // root gets 2.
        states(a, 12, 2, 5, -13);
        states(root, 2);
        stack(root);
        assertEquals(VISIBLE, root.getVisibility());
        animatedPop(w());
        W t3 = w();
        t3.setPushAnimationType(3);
        animatedPop(t3);
        W own = w();
        Animation an = new AlphaAnimation(1, 0);
        an.setDuration(300);
        own.setPopAnimation(an);
        animatedPop(own);
        // With only root left, popping with or without animation removes nothing and sends root no
        // states.
        m.popWindow(false);
        m.popWindow(true);
        idle(400);
        stack(root);
        states(root);
    }

    @Test
    public void popToWindowBothWays() {
        // The popWindow at the end of each pass removes a, so both passes start from root alone.
        for (boolean anim : new boolean[]{false, true}) {
            W a = push(false);
            W b = push(false);
            W c = push(false);
            a.st.clear();
            assertTrue(m.popToWindow(a, anim));
            idle(400);
            stack(root, a);
            assertNull(b.getParent());
            assertNull(c.getParent());
            assertEquals(VISIBLE, a.getVisibility());
            // Animated, a gets 0 then 1; without animation it gets only 2.
            states(a, anim ? new Integer[]{0, 1} : new Integer[]{2});
            m.popWindow(false);
        }
        W a = push(false);
        // A window not in the stack makes popToWindow return false and leaves the stack alone; a's
        // 12 and 2 are from its own push.
        assertFalse(m.popToWindow(w(), true));
        stack(root, a);
        states(a, 12, 2);
    }

    @Test
    public void popToRootAndSingleTop() {
        W a = push(false);
        push(true);
        m.popToRootWindow(true);
        idle(400);
        stack(root);
        assertEquals(VISIBLE, root.getVisibility());
        a = push(false);
        W a2 = w();
        m.pushSingleTopWindow(a2, false);
        // a2 has the same class as the top window a, so it is not pushed.
        stack(root, a);
        W b = new W(act) {};
        m.pushWindow(b, false);
        m.pushSingleTopWindow(a2, false);
        // b's anonymous class differs from a2's, so a2 is pushed and the earlier a of its class is
        // removed from the stack.
        stack(root, b, a2);
        assertNull(a.getParent());
    }

    @Test
    public void insertAndReplace() {
        W a = push(false);
        W i = w();
        m.insertWindowAfter(i, a);
        // i is placed directly beneath a. It stays INVISIBLE since it is covered, and receives
        // only 12.
        stack(root, i, a);
        assertEquals(INVISIBLE, i.getVisibility());
        states(i, 12);
        W r = w();
        m.replaceRootWindow(r);
        // replaceRootWindow swaps index 0 and detaches the old root.
        stack(r, i, a);
        assertNull(root.getParent());
        W c = w();
        // Replacing through the stack itself keeps the new window at the old one's index, 1.
        s.replaceWindow(i, c);
        assertSame(c, s.getChildAt(1));
        assertNull(i.getParent());
    }

    /**
     * Adds a counting view to a window's base layer so recycling of that window can be observed.
     */
    private RV rv(W w) {
        RV r = new RV(act);
        w.getBaseLayer().addView(r);
        return r;
    }

    @Test
    public void trimMemoryRecyclesHiddenWindowsOnce() {
        RV r0 = rv(root);
        RV r1 = rv(push(false));
        RV r2 = rv(push(false));
        // After this 5000 ms wait, the first notification recycles root and the first pushed
        // window, both hidden, but not the top one. The second, sent at once, changes nothing, so
        // counts stay 1, 1, 0.
        idle(5000);
        NotificationCenter nc = NotificationCenter.getGlobalInstance();
        Notification n = new Notification(NotificationDef.N_ON_TRIM_MEMORY);
        nc.notify(n);
        nc.notify(n);
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(r0.n, r1.n, r2.n));
        // A further 5001 ms lets the next notification recycle the two hidden windows again,
        // giving 2, 2, 0.
        idle(5001);
        nc.notify(n);
        assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(r0.n, r1.n, r2.n));
        W t = w();
        t.setTransparent(true);
        m.pushWindow(t, false);
        idle(5001);
        nc.notify(n);
        // With a transparent window pushed on top, a notification after the same gap leaves every
        // count unchanged.
        assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(r0.n, r1.n, r2.n));
    }
}
