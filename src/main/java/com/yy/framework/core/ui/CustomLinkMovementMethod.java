/*
 * Extends link handling in a TextView with long-press and click forwarding to the view's parent.
 * On ACTION_DOWN it schedules a task after the system long-press timeout that calls
 * performLongClick on the parent and marks the gesture as long-pressed; the rest of that gesture
 * is then swallowed. On ACTION_UP the pending task is dropped, and if link handling did not
 * consume the event and no long press fired, the result of the parent's performClick is returned.
 * All widgets share one instance, so its state belongs to the current gesture.
 */
package com.yy.framework.core.ui;

import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.yy.base.featurelog.FeatureLog;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private boolean mIsLongPressed = false;
    /**
     * Bound to the looper of the thread that first calls getInstance; the delayed long-press task
     * runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * volatile makes double-checked locking publish a fully built instance.
     */
    private static volatile CustomLinkMovementMethod sInstance;

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null) {
            synchronized (CustomLinkMovementMethod.class) {
                if (sInstance == null) {
                    sInstance = new CustomLinkMovementMethod();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // A new or cancelled gesture clears any pending long press and the flag from the previous
        // gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacksAndMessages(null);
            mIsLongPressed = false;
        }

        // Once the long press has fired, the remaining MOVE and UP events are consumed without
        // triggering links.
        if (mIsLongPressed) {
            return true;
        }

        // treated as handled if the default handling throws
        boolean handle = true;
        try {
            handle = super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTVoiceRoomChat", "CustomLinkMovementMethod onTouchEvent exception:%s", e.toString());
            }
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).performLongClick();
                }

                mIsLongPressed = true;
            }, ViewConfiguration.getLongPressTimeout());
        }

        if (handle && event.getAction() == MotionEvent.ACTION_UP) {
            mHandler.removeCallbacksAndMessages(null);

            mIsLongPressed = false;
        } else if (!handle && !mIsLongPressed && event.getAction() == MotionEvent.ACTION_UP) {
            mHandler.removeCallbacksAndMessages(null);

            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup) {
                handle = ((ViewGroup)parent).performClick();
            }

            mIsLongPressed = false;
        }

        return handle;
    }
}
