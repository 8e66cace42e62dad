/*
 * Tests YYSvgaImageView's handling of its SVGA drawable. V counts startAnimation and stopAnimation
 * calls, and box hosts the view so tests can detach and reattach it. The tests check that hiding
 * the window drops the drawable and showing it rebuilds from the same entities. They also check
 * that a drawable handed in through setSVGADrawable restarts on reattach until replaced, and that
 * setTag from another thread takes effect only on the main looper.
 */
package com.yy.framework.core.ui.svga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.base.env.RuntimeContext;
import com.yy.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YYSvgaImageViewTest {
    /**
     * Shared entities let tests check by identity that a rebuilt drawable reuses them.
     */
    private final SVGAVideoEntity entity = new SVGAVideoEntity();
    private final SVGADynamicEntity dynamic = new SVGADynamicEntity();
    private FrameLayout box;
    private V v;

    static class V extends YYSvgaImageView {
        /**
         * Counts calls to the two overridden methods, while still running the real behaviour.
         */
        int starts, stops;

        V(Context c) {
            super(c);
        }

        @Override
        public void startAnimation() {
            starts++;
            super.startAnimation();
        }

        @Override
        public void stopAnimation() {
            stops++;
            super.stopAnimation();
        }
    }

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = a.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        // the switch is read once, when YYSvgaImageView loads (no other test class loads it)
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("key_auto_recycle_svga", true).commit();
        box = new FrameLayout(a);
        a.setContentView(box);
        v = new V(a);
        box.addView(v);
    }

    /**
     * Removing and adding the view runs its detach and attach callbacks.
     */
    private void reattach() {
        box.removeView(v);
        box.addView(v);
    }

    @Test
    public void hiddenWindowRecyclesAndVisibleWindowRecoversPlaying() {
        v.setVideoItem(entity, dynamic);
        // While attached, a hidden window drops the drawable and stops playback once.
        v.onWindowInvisble();
        assertNull(v.getDrawable());
        assertEquals(1, v.stops);
        v.onWindowRealVisible();
        // Becoming visible builds a new SVGADrawable from the same entity and dynamic item and
        // starts it once.
        SVGADrawable d = (SVGADrawable) v.getDrawable();
        assertSame(entity, d.getVideoItem());
        assertSame(dynamic, d.getDynamicItem());
        assertEquals(1, v.starts);
    }

    @Test
    public void recycleOnlyWhileAttachedOnlySvgaAndRecoverOnce() {
        v.setVideoItem(entity, dynamic);
        box.removeView(v);
        v.onWindowInvisble();
        // Detached, a hidden window keeps the drawable, but an explicit recycle still drops it.
        assertTrue(v.getDrawable() instanceof SVGADrawable);
        v.recycleViewDrawable();
        assertNull(v.getDrawable());
        v.onWindowRealVisible();
        assertTrue(v.getDrawable() instanceof SVGADrawable);
        // The drawable is rebuilt while detached, but playback does not start.
        assertEquals(0, v.starts);
        v.setImageDrawable(null);
        v.onWindowRealVisible();
        // After the drawable is cleared by setImageDrawable(null), becoming visible restores
        // nothing.
        assertNull(v.getDrawable());
        ColorDrawable plain = new ColorDrawable();
        v.setImageDrawable(plain);
        v.recycleViewDrawable();
        // A non-SVGA drawable survives recycling.
        assertSame(plain, v.getDrawable());
    }

    @Test
    public void handedOverDrawableRestartsOnAttachUntilReplaced() {
        SVGADrawable d = new SVGADrawable(entity, dynamic);
        v.setSVGADrawable(d);
        reattach();
        assertSame(d, v.getDrawable());
        // Reattaching restarts the same handed-over drawable once.
        assertEquals(1, v.starts);
        box.removeView(v);
        // One stop comes from reattach's removal and one from this removal.
        assertEquals(2, v.stops);
        v.setImageResource(android.R.drawable.ic_delete);
        box.addView(v);
        // Setting a resource drops the handed-over drawable, so attaching starts nothing new.
        assertEquals(1, v.starts);
        v.setSVGADrawable(d);
        v.setImageDrawable(new ColorDrawable());
        reattach();
        // Replacing it with a plain drawable also stops the restart.
        assertEquals(1, v.starts);
        v.setSVGADrawable(d);
        SVGAVideoEntity other = new SVGAVideoEntity();
        v.setVideoItem(other);
        reattach();
        // setVideoItem replaces the handed-over drawable, so the reattached view shows the new
        // entity.
        assertSame(other, ((SVGADrawable) v.getDrawable()).getVideoItem());
    }

    @Test
    public void offMainThreadSetTagAppliesOnMainLooper() throws Exception {
        Thread t = new Thread(() -> v.setTag(R.id.tv_title, "x"));
        t.start();
        t.join();
        // The value set off the main thread is not applied until the main looper runs its posted
        // task.
        assertNull(v.getTag(R.id.tv_title));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", v.getTag(R.id.tv_title));
    }
}
