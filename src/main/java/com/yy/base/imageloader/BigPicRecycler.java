/*
 * Frees big drawables across a view hierarchy under memory pressure, walking it depth-first from
 * the given view.
 */
package com.yy.base.imageloader;

import android.view.View;
import android.view.ViewGroup;

import com.yy.base.memoryrecycle.views.IRecycleView;

public class BigPicRecycler {

    /**
     * Walks the view tree and has each IRecycleView drop its drawable.
     */
    public static void recycleBigPicIfNeedWhenMemoryWarning(View view) {
        // A view can be both an IRecycleView and a ViewGroup; it recycles itself first, then its
        // children are visited.
        if (view instanceof IRecycleView) {
            ((IRecycleView) view).recycleViewDrawable();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleBigPicIfNeedWhenMemoryWarning(group.getChildAt(i));
            }
        }
    }
}
