package com.yy.framework.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * Plays a cross-window animation on a front (incoming) and a back (outgoing) view.
 */
public abstract class AbstractAcrossAnimateHandler {

    private AnimatorSet mAnimator;

    /**
     * Builds the animation for the two views; either view may be null.
     */
    protected abstract AnimatorSet createAnimator(View front, View back);

    public final void start(final View front, final View back, Animator.AnimatorListener listener) {
        // Any previous animation is cancelled first, and its end listeners still run.
        cancel();
        AnimatorSet set = createAnimator(front, back);
        // Null means no animation. Nothing plays, and the caller's listener is never called.
        if (set == null) {
            return;
        }
        // AnimatorSet.setDuration overrides each child animator's own duration.
        set.setDuration(AbstractWindow.WINDOW_ANIMATOR_DURATION);
        // Added first so the views are back to normal before the caller's listener runs: a
        // hidden back view must not keep its scale or alpha when it is shown again.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetView(front);
                resetView(back);
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        mAnimator = set;
        set.start();
    }

    public void cancel() {
        AnimatorSet set = mAnimator;
        // Cleared before cancelling, so a second cancel does nothing.
        mAnimator = null;
        // A set that finished stays in mAnimator until the next start. It is no longer started, so
        // it is skipped here.
        if (set != null && set.isStarted()) {
            set.cancel();
        }
    }

    private static void resetView(View view) {
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
        }
    }
}
