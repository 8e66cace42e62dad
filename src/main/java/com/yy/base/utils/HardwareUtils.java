package com.yy.base.utils;

import android.view.View;

public class HardwareUtils {

    public static void setLayerType(View view, int layerType) {
        // Skips the call when the type already matches, so an unchanged type is never set again.
        if (view != null && view.getLayerType() != layerType) {
            view.setLayerType(layerType, null);
        }
    }

    /**
     * A layer can only be built for an attached view that has a size.
     */
    public static void buildLayer(View view) {
        if (view != null && view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
            view.buildLayer();
        }
    }
}
