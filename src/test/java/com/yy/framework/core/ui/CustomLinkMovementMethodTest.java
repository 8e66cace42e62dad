/*
 * Checks how CustomLinkMovementMethod splits touches between a ClickableSpan and the parent
 * layout. The text view sits in a LinearLayout with click and long-click listeners. The span
 * covers the first four characters, so x 1 lands on the link and the right edge lands off it. Each
 * test counts which of the three handlers ran.
 */
package com.yy.framework.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.base.env.RuntimeContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomLinkMovementMethodTest {
    private TextView tv;
    private int spanClicks, parentClicks, parentLongClicks;

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = a.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        LinearLayout parent = new LinearLayout(a);
        parent.setOnClickListener(v -> parentClicks++);
        // Increments and returns true, since the count is positive afterwards, so the long press
        // is reported as handled.
        parent.setOnLongClickListener(v -> ++parentLongClicks > 0);
        SpannableString s = new SpannableString("link and more text");
        s.setSpan(new ClickableSpan() {
            public void onClick(View w) {
                spanClicks++;
            }
        }, 0, 4, 0);
        tv = new TextView(a);
        tv.setText(s);
        tv.setMovementMethod(CustomLinkMovementMethod.getInstance());
        parent.addView(tv);
        a.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends DOWN then UP at (x, 1). With hold, the looper first advances by the long-press
     * timeout, so the long press fires before UP. The final second of idling lets posted click
     * work run.
     */
    private void tap(float x, boolean hold) {
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        }
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapOnLinkClicksLinkNotParent() {
        tap(1, false);
        assertEquals(1, spanClicks);
        assertEquals(0, parentClicks + parentLongClicks);
    }

    @Test
    public void longPressRunsParentLongClickAndTapOffLinkClicksParent() {
        // Holding on the link runs the parent's long click and neither the span nor the parent
        // click.
        tap(1, true);
        assertEquals(1, parentLongClicks);
        assertEquals(0, spanClicks + parentClicks);
        // Tapping at the far right, off the link, reaches the parent's click listener instead.
        tap(tv.getWidth() - 1, false);
        assertEquals(1, parentClicks);
        assertEquals(0, spanClicks);
    }
}
