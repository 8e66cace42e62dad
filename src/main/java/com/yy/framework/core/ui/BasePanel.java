/*
 * A relative layout that holds one content view and slides it in or out with translate animations
 * while being added to and removed from a PanelLayer wrapper. show attaches the panel to the
 * wrapper if needed, runs onShow and the listener's onPanelShow, then either starts the show
 * animation on the content or fires the shown callbacks at once; hide mirrors this path. When an
 * animation ends, onAnimationEnd finishes the matching phase, and mShowAnimating records whether a
 * show is still in flight. The panel registers for orientation-change notifications in its
 * constructor and answers one with a non-animated hide. show needs both a wrapper from
 * setPanelLayer and content from setContent, since it uses both.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYRelativeLayout;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

/**
 * 面板基类，可以独立操作或者在{@link PanelLayer}中被管理。
 * 面板可以做成对话式的显示并且带有遮罩,
 * 也和普通View一样直接添加到布局中
 *
 */
public class BasePanel extends YYRelativeLayout implements INotify, Animation.AnimationListener {
    public static final boolean DEBUG = false;
    public static final String TAG = "AbstractPanel";

    public static final int POPUP_ANI_DURATION = 300;
    public static final int POPDOWN_ANI_DURATION = 300;

    /**
     * Exponential ease-out: t=0 gives 0, and t=0.5 gives 1.001*(1-2^-5) ≈ 0.970, so most of the
     * slide happens early; t=1 is pinned to exactly 1.0 so the slide stops at its rest position.
     */
    public static final Interpolator mPopUpAnimInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            return (float) ((t == 1.0) ? 1.0 : 1.001 * (-Math.pow(2.0, -10.0f * t) + 1.0));
        }
    };
    protected Context mContext;

    /**
     * onPanelShow and onPanelHide fire as show or hide begins; onPanelShown and onPanelHidden fire
     * when the animation ends, or straight away when the call is not animated.
     */
    public static interface IPanelListener {
        public void onPanelShow(BasePanel panel, boolean animated);
        public void onPanelHide(BasePanel panel, boolean animated);

        /**
         * 显示动画执行完毕
         */
        public void onPanelShown(BasePanel panel);
        public void onPanelHidden(BasePanel panel);
    }

    protected Animation mShowAnim;
    protected Animation mHideAnim;
    /**
     * The layer this panel is added to in show and removed from in hide; it is assigned through
     * setPanelLayer, which has package access.
     */
    protected PanelLayer mWrapper;
    protected IPanelListener mListener;
    /**
     * Set true as show begins and false as hide begins, not when the animation ends, so it reports
     * the requested state.
     */
    private boolean mIsShowing = false;
    /**
     * True from the start of an animated show until its animation ends, or until hide cancels it.
     */
    private boolean mShowAnimating = false;
    private boolean mCanHideOutside = true;
    private boolean mCanKeyback = true;
    private View mContent;

    /**
     * Defaults to the left-edge slide pair, and starts INVISIBLE so nothing appears before show.
     */
    public BasePanel(Context context) {
        super(context);
        mShowAnim = createLeftShowAnimation();
        mHideAnim = createLeftHideAnimation();

        mContext = context;
        init();
        setVisibility(INVISIBLE);
    }

    void setPanelLayer(PanelLayer layer) {
        mWrapper = layer;
    }

    private void init() {
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_ORIENTATION_CHANGE, this);
    }

    public void setContent(View content) {
        setContent(content, null);
    }

    /**
     * A view can have only one parent, so the new content is first detached from wherever it sits.
     * The old content is removed with removeViewInLayout, which requests no layout pass. Null is
     * ignored and leaves the current content in place.
     */
    public void setContent(View content, RelativeLayout.LayoutParams rlp) {
        if(content == null)
        {
            return;
        }

        if(content.getParent() != null){
            ((ViewGroup)content.getParent()).removeView(content);
        }

        if (mContent != null) {
            if (mContent.getParent() != null) {
                removeViewInLayout(mContent);
            }
        }
        mContent = content;

        if (rlp != null) {
            addView(content, rlp);
        } else {
            addView(content);
        }
    }

    public void setListener(IPanelListener listener) {
        mListener = listener;
    }

    /**
     * Slides in from one full own width to the left of the resting spot. Fill-after holds the
     * final frame, and the listener is this panel so onAnimationEnd can tell the animation apart
     * by identity.
     */
    public Animation createLeftShowAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tranAni.setDuration(POPUP_ANI_DURATION);
        tranAni.setInterpolator(mPopUpAnimInterpolator);
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    /**
     * The reverse of the left show: it moves from rest to one own width to the left.
     */
    public Animation createLeftHideAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tranAni.setDuration(POPUP_ANI_DURATION);
        tranAni.setInterpolator(mPopUpAnimInterpolator);
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    /**
     * Mirrors the left show, entering from one own width to the right.
     */
    public Animation createRightShowAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tranAni.setDuration(POPUP_ANI_DURATION);
        tranAni.setInterpolator(mPopUpAnimInterpolator);
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    public Animation createRightHideAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tranAni.setDuration(POPUP_ANI_DURATION);
        tranAni.setInterpolator(mPopUpAnimInterpolator);
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    /**
     * Rises from one own height below the resting spot.
     */
    public Animation createBottomShowAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tranAni.setDuration(POPUP_ANI_DURATION);
        tranAni.setInterpolator(mPopUpAnimInterpolator);
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    /**
     * Unlike the other presets, this uses POPDOWN_ANI_DURATION and a DecelerateInterpolator.
     */
    public Animation createBottomHideAnimation() {
        AnimationSet aniSet = new AnimationSet(false);
        Animation tranAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        tranAni.setDuration(POPDOWN_ANI_DURATION);
        tranAni.setInterpolator(new DecelerateInterpolator());
        aniSet.addAnimation(tranAni);
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(this);
        return aniSet;
    }

    /**
     * The old animation's listener is cleared so its end no longer reaches onAnimationEnd.
     * Fill-after and this listener are always applied to the new animation.
     */
    public void setShowAnim(Animation animation) {
        if (mShowAnim != null) {
            mShowAnim.setAnimationListener(null);
        }
        mShowAnim = animation;
        mShowAnim.setFillAfter(true);
        mShowAnim.setAnimationListener(this);
    }

    public void setHideAnim(Animation animation) {
        if (mHideAnim != null) {
            mHideAnim.setAnimationListener(null);
        }
        mHideAnim = animation;
        mHideAnim.setFillAfter(true);
        mHideAnim.setAnimationListener(this);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public boolean isShowAnimating() {
        return mShowAnimating;
    }

    /**
     * Alpha 127 of 255 gives a black mask that is about half opaque.
     */
    public void showBalckMask(boolean show) {
        if (show) {
            setBackgroundColor(Color.BLACK);
            getBackground().setAlpha(127);
        } else {
            setBackgroundDrawable(null);
        }
    }

    protected void show(boolean animated) {
        // Cancelling a running hide animation reports its end to onAnimationEnd, which can detach
        // the panel and call onHidden; the parent checks below then attach it again.
        if (mContent.getAnimation() != null) {
            mContent.getAnimation().cancel();
        }

        // A panel still attached to some other parent is moved into mWrapper.
        if (getParent() != null) {
            // 与包装层不一致,此时需要先从旧包装层移除
            if (getParent() != mWrapper) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        if (getParent() == null) {
            mWrapper.addView(this);
        }

        // onShow and onPanelShow run before the panel turns visible and before any animation
        // starts.
        onShow();
        mIsShowing = true;
        if (mListener != null) {
            mListener.onPanelShow(this, animated);
        }

        setVisibility(View.VISIBLE);
        // For an animated show, onShown and onPanelShown are deferred to onAnimationEnd.
        if (animated) {
            mShowAnimating = true;
            mContent.startAnimation(mShowAnim);
        } else {
            onShown();
            if (mListener != null) {
                mListener.onPanelShown(this);
            }
        }
    }

    /**
     * 显示时的处理句柄
     */
    protected void onShow() {
    }

    protected void onShown() {
    }

    protected void hide(boolean animated) {
        if (mWrapper == null)
            return;

        // Cancelling a running show animation reports its end, so onShown and onPanelShown still
        // fire before the hide callbacks. Clearing the flag lets the later hide end remove the
        // panel.
        if (mContent.getAnimation() != null) {
            mContent.getAnimation().cancel();
            mShowAnimating = false;
        }

        // Only a non-animated hide detaches the panel here; an animated hide keeps it attached
        // until the hide animation ends.
        if (!animated) {
            if (this.getParent() == mWrapper && mWrapper != null)
                mWrapper.removeView(this);
        }
        mIsShowing = false;

        onHide();
        if (mListener != null) {
            mListener.onPanelHide(this, animated);
        }

        if (animated) {
            mContent.startAnimation(mHideAnim);
        } else {
            setVisibility(View.GONE);
            onHidden();
            if (mListener != null) {
                mListener.onPanelHidden(this);
            }
        }
    }

    /**
     * Acts only while isShown is true, meaning this view and all its ancestors are visible. It
     * calls onHidden, which notifies the wrapper, but not the listener's onPanelHidden.
     */
    public void terminate() {
        if (isShown()) {
            setVisibility(View.GONE);
            if (mHideAnim != null)
                mHideAnim.cancel();
            onHidden();
            onTerminate();
        }
    }

    public void onTerminate() {
    }

    /**
     * 隐藏的处理句柄
     */
    protected void onHide() {
    }

    /**
     * Overrides that skip super leave the wrapper unnotified.
     */
    protected void onHidden() {
        if (mWrapper != null) {
            mWrapper.onPanelHidden(this);
        }
    }

    /**
     * Because mIsShowing flips when a call starts, toggling during an animation reverses it.
     */
    void toggle(boolean animated) {
        if (isShowing()) {
            hide(animated);
        } else {
            show(animated);
        }
    }

    @Override
    public void onAnimationRepeat(Animation aAnimation) {

    }

    /**
     * Animations are matched by identity, so animations installed through setShowAnim and
     * setHideAnim are routed to the right branch.
     */
    @Override
    public void onAnimationEnd(Animation aAnimation) {
        if (aAnimation == mHideAnim) {
            // The panel is removed only while no show animation is flagged as running.
            if(!mShowAnimating)
            {
                if(this.getParent() == mWrapper && mWrapper != null)
                    mWrapper.removeView(this);
            }
            onHidden();
            if (mListener != null) {
                mListener.onPanelHidden(this);
            }
        } else if (aAnimation == mShowAnim) {
            mShowAnimating = false;
            onShown();
            if (null != mListener) {
                mListener.onPanelShown(this);
            }
        }
        // Clearing the content's animation means the next show or hide sees nothing left to
        // cancel.
        mContent.setAnimation(null);
    }


    @Override
    public void onAnimationStart(Animation aAnimation) {
    }

    public void setCanHideOutside(boolean canHide) {
        this.mCanHideOutside = canHide;
    }

    public boolean canHideOutside() {
        return mCanHideOutside;
    }

    public void setCanKeyback(boolean canKeyback) {
        mCanKeyback = canKeyback;
    }

    public boolean canKeyback() {
        return mCanKeyback;
    }

    // 空事件监听实现
    public static class SimplePanelListener implements IPanelListener {
        @Override
        public void onPanelShow(BasePanel aPanel, boolean aAnimated) {
        }

        @Override
        public void onPanelHide(BasePanel aPanel, boolean aAnimated) {
        }

        @Override
        public void onPanelShown(BasePanel panel) {
        }

        @Override
        public void onPanelHidden(BasePanel panel) {
        }
    }

    /**
     * A rotation hides the panel without animation, which detaches it at once.
     */
    @Override
    public void notify(Notification aNotification) {
        if (aNotification.id == NotificationDef.N_ORIENTATION_CHANGE) {
            hide(false);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A failure while drawing children is logged and drawing carries on. The rethrow wraps the
        // error in an unchecked RuntimeException.
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            //只在灰度环境抛出
            if (RuntimeContext.isInGray()) {
                throw new RuntimeException(e);
            }
            MLog.error(TAG, e);
        }
    }

    /**
     * Only stored and exposed through its accessors here.
     */
    private boolean mOutHideAnim = true;

    public boolean isOutHideAnim() {
        return mOutHideAnim;
    }

    public void setOutHideAnim(boolean mOutHideAnim) {
        this.mOutHideAnim = mOutHideAnim;
    }
}
