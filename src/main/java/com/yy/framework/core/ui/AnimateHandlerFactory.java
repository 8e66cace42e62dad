/*
 * Maps a push animation type to a new AbstractAcrossAnimateHandler subclass, whose createAnimator
 * builds property animations that play together. The base class then sets the duration, resets the
 * views and starts the set.
 */
package com.yy.framework.core.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the cross-window animation handler for a push animation type.
 */
public final class AnimateHandlerFactory {

    private AnimateHandlerFactory() {
    }

    /**
     * @return a handler for ANIMATION_TYPE_SCALE_IN_CUT_OUT or ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT,
     * null for any other type.
     */
    public static AbstractAcrossAnimateHandler create(int animationType) {
        switch (animationType) {
            case AbstractWindow.ANIMATION_TYPE_SCALE_IN_CUT_OUT:
                // Each call makes a new handler, because each handler keeps its own running
                // AnimatorSet for cancel.
                return new ScaleInCutOutHandler();
            case AbstractWindow.ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT:
                return new AlphaInAlphaOutHandler();
            default:
                return null;
        }
    }

    /**
     * Every animator starts at once; no duration is set here because start applies the window
     * duration to the whole set.
     */
    private static AnimatorSet together(List<Animator> animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    /** Front scales in from 1.2 while fading in; back shrinks to 0.8. */
    private static final class ScaleInCutOutHandler extends AbstractAcrossAnimateHandler {
        @Override
        protected AnimatorSet createAnimator(View front, View back) {
            List<Animator> list = new ArrayList<>();
            if (front != null) {
                // The front view starts 20% enlarged and transparent, and settles at normal size
                // and full opacity.
                list.add(ObjectAnimator.ofFloat(front, View.SCALE_X, 1.2f, 1f));
                list.add(ObjectAnimator.ofFloat(front, View.SCALE_Y, 1.2f, 1f));
                list.add(ObjectAnimator.ofFloat(front, View.ALPHA, 0f, 1f));
            }
            if (back != null) {
                // The back view ends at 80% size with its alpha untouched; the base class resets
                // its scale to 1 when the set ends.
                list.add(ObjectAnimator.ofFloat(back, View.SCALE_X, 1f, 0.8f));
                list.add(ObjectAnimator.ofFloat(back, View.SCALE_Y, 1f, 0.8f));
            }
            // With both views null the set is empty but not null, so start still runs it.
            return together(list);
        }
    }

    /** Front fades in while back fades out. */
    private static final class AlphaInAlphaOutHandler extends AbstractAcrossAnimateHandler {
        @Override
        protected AnimatorSet createAnimator(View front, View back) {
            List<Animator> list = new ArrayList<>();
            if (front != null) {
                list.add(ObjectAnimator.ofFloat(front, View.ALPHA, 0f, 1f));
            }
            if (back != null) {
                list.add(ObjectAnimator.ofFloat(back, View.ALPHA, 1f, 0f));
            }
            return together(list);
        }
    }
}
