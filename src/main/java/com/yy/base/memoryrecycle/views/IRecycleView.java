package com.yy.base.memoryrecycle.views;

/**
 * A view that can drop its big drawable under memory pressure.
 */
public interface IRecycleView {
    /**
     * BigPicRecycler calls this on a memory warning and ignores the returned value.
     */
    int recycleViewDrawable();
}
