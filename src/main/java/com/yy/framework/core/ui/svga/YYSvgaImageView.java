/*
 * Releases an SVGA animation while its window is hidden and rebuilds it once the window is really
 * visible again, gated by a static setting. recycleViewDrawable stores the current SVGADrawable's
 * video and dynamic entities in view tags, stops the animation, clears the drawable and sets a
 * Boolean flag tag. recoveryViewDrawable acts only when that flag is true and no drawable is set:
 * it feeds the stored entities back through setVideoItem and restarts playback if attached.
 * Separately, a drawable given to setSVGADrawable is reinstalled and started on each attach until
 * another image replaces it.
 */
package com.yy.framework.core.ui.svga;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.IRecycleView;
import com.yy.base.memoryrecycle.views.ViewSetTagRunnable;
import com.yy.base.utils.SettingFlags;

import org.jetbrains.annotations.Nullable;

public class YYSvgaImageView extends SVGAImageView implements IRecycleView {
    private static final String TAG = "YYSvgaImageView";
    private static final int TAG_KEY_RECYCLE_FLAG_ID = -1313134;
    private static final int TAG_KEY_IMAGE_SVGA_VIDEOENTITY = -1313131;
    private static final int TAG_KEY_IMAGE_SVGA_DYNAMICENTITY = -1313132;
    /**
     * Read once when the class loads; if SettingFlags is not initialised by then it stays false,
     * and both recycle and recovery return at once.
     */
    private static volatile boolean sSwitch = SettingFlags.hasInited() && SettingFlags.getBoolean("key_auto_recycle_svga", false);
    private SVGADrawable mSVGADrawable;
    private boolean mIsAttachToWindow;

    public YYSvgaImageView(@Nullable Context context) {
        super(context);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSVGADrawable(SVGADrawable svgaDrawable) {
        mSVGADrawable = svgaDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttachToWindow = true;
        super.onAttachedToWindow();
        // The remembered drawable comes back on every attach; passing the same instance to
        // setImageDrawable keeps it remembered through the override below.
        if (mSVGADrawable != null) {
            setImageDrawable(mSVGADrawable);
            startAnimation();
        }
    }

    @Override
    public void setImageResource(int imageResId) {
        super.setImageResource(imageResId);
        mSVGADrawable = null;
    }

    @Override
    public void setImageURI(@androidx.annotation.Nullable Uri uri) {
        super.setImageURI(uri);
        mSVGADrawable = null;
    }

    @Override
    public void setImageDrawable(@androidx.annotation.Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only the remembered drawable itself keeps it; any other drawable, including null or a
        // newer SVGADrawable, drops it so a later attach does not bring it back.
        if (drawable != mSVGADrawable) {
            mSVGADrawable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttachToWindow = false;
        super.onDetachedFromWindow();
        // mSVGADrawable is kept here, so the next attach restarts it.
        stopAnimation();
    }

    @Override
    public Object getTag(int key) {
        // A failing lookup is logged and yields null, which the instanceof checks in
        // recoveryViewDrawable treat as an absent tag.
        try {
            return super.getTag(key);
        } catch (Exception e) {
            MLog.error("YYImageView", e);
        }
        return null;
    }

    @Override
    public void setTag(int key, Object tag) {
        // Off the main thread the write is handed to post as a ViewSetTagRunnable, so a getTag
        // right after it may still return the old value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setTag(key, tag);
        } else {
            this.post(new ViewSetTagRunnable(this, key, tag));
        }
    }

    public void setBackgroundToNull() {
        super.setBackgroundDrawable(null);
    }

    public Drawable getBackgroundInner() {
        return super.getBackground();
    }

    public boolean isAttachToWindow() {
        return mIsAttachToWindow;
    }

    public boolean closeAutoRecycleDrawables() {
        // Returning false means recycleViewDrawable never stops here; a subclass can override this
        // to opt out of recycling.
        return false;
    }

    public void onWindowRealVisible() {
        recoveryViewDrawable();
    }

    public void onWindowInvisble() {
        // A detached view is not recycled.
        if (isAttachToWindow()) {
            recycleViewDrawable();
        }
    }

    public void recoveryViewDrawable() {
        if (!sSwitch) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "recoveryViewDrawable cancel switch is off");
            }
            return;
        }
        Object recoveryFlag = this.getTag(TAG_KEY_RECYCLE_FLAG_ID);
        // Only a stored true counts; null or false means nothing was recycled or it was already
        // recovered. Clearing the flag first stops a second visible callback from restoring twice.
        if (recoveryFlag instanceof Boolean && ((Boolean) recoveryFlag)) {
            this.setTag(TAG_KEY_RECYCLE_FLAG_ID, false);
            Drawable drawable = getDrawable();
            // If a drawable was set after recycling, the stored entities are ignored and left in
            // their tags.
            if (drawable == null) {
                Object videoEntity = getTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY);
                if (videoEntity instanceof SVGAVideoEntity) {
                    Object dynamicEntity = getTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY);
                    if (dynamicEntity instanceof SVGADynamicEntity) {
                        setVideoItem((SVGAVideoEntity) videoEntity, (SVGADynamicEntity) dynamicEntity);
                    } else {
                        setVideoItem((SVGAVideoEntity) videoEntity);
                    }
                    // Clearing the tags stops the view from holding the entities after restore.
                    setTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY, null);
                    setTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY, null);
                    if (isAttachToWindow()) {
                        startAnimation();
                    }
                    MLog.debug(TAG, "recovery svgAimage from view:");
                }
            }
        }
    }

    public int recycleViewDrawable() {
        if (!sSwitch) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "recycleViewDrawableInner cancel switch is off");
            }
            return 0;
        }
        if (closeAutoRecycleDrawables()) {
            return 0;
        }
        boolean success = false;
        Drawable drawable = getDrawable();
        // Example: an attached view showing an SVGADrawable turns invisible. Its entities go into
        // tags, the flag becomes true and the drawable becomes null. When the view turns visible,
        // setVideoItem gets both entities, or only the video one if no dynamic entity is stored,
        // and playback restarts.
        if (drawable instanceof SVGADrawable) {
            // keep the entities in view tags so recoveryViewDrawable can restore them
            SVGAVideoEntity videoEntity = ((SVGADrawable) drawable).getVideoItem();
            SVGADynamicEntity dynamicEntity = ((SVGADrawable) drawable).getDynamicItem();
            setTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY, videoEntity);
            setTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY, dynamicEntity);
            stopAnimation();
            // This also drops mSVGADrawable through the override, so after recycling only the tags
            // can bring the animation back.
            setImageDrawable(null);
            success = true;
        }
        if (success) {
            // The flag is written only when an SVGADrawable was released; other drawables leave
            // recovery with nothing to do.
            setTag(TAG_KEY_RECYCLE_FLAG_ID, success);
        }
        // The result is 0 on every path, whether or not anything was released.
        return 0;
    }
}
