/*
 * Stand-in for the SVGA animation player (com.opensource.svgaplayer), which no registry here
 * serves: only what YYSvgaImageView uses. An ImageView that shows an SVGADrawable and starts and
 * stops its playback.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem, dynamicItem));
    }

    /**
     * The stand-in has no frames to play: its drawable is one still shape, drawn again here.
     */
    public void startAnimation() {
        invalidate();
    }

    /**
     * This only redraws; the library's stopAnimation also halts playback.
     */
    public void stopAnimation() {
        invalidate();
    }
}
