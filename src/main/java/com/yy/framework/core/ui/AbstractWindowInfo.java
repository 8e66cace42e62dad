/*
 * Holds one window's display, animation and behaviour settings as plain mutable fields with direct
 * accessors. The setters assign without validation or callbacks, so a change is seen only when
 * other code next reads the value. The defaults for animation length, layer type and window type
 * come from AbstractWindow constants.
 */
package com.yy.framework.core.ui;

import android.view.animation.Animation;

/**
 * The settings of one AbstractWindow.
 */
public class AbstractWindowInfo {
    /**
     * By default the window is opaque, with hardware animation, back-key pop, background and
     * hardware acceleration on, and swipe, blur and full-screen options off.
     */
    private boolean mTransparent = false;
    private boolean mSupportHardwareAni = true;
    private boolean mCanPopByBackKey = true;
    /**
     * Defaults to the same duration that AbstractAcrossAnimateHandler.start gives its animations.
     */
    private int mOpenAniLength = AbstractWindow.WINDOW_ANIMATOR_DURATION;
    private boolean mWindowTransparent = false;
    private boolean mSingleTop = false;
    /**
     * Only the base layer is used unless setUseLayerType picks another WindowLayerType.
     */
    private AbstractWindow.WindowLayerType mUseLayerType = AbstractWindow.WindowLayerType.ONLY_USE_BASE_LAYER;
    /**
     * Starts as not specified; setWindowType stores any int without checking it.
     */
    private int mWindowType = AbstractWindow.WINDOW_TYPE_NOTSPECIFIED;
    private boolean mUseContextMenu = false;
    private boolean mEnableHardwareAcceleration = true;
    private boolean mEnableBackground = true;
    /**
     * The two swipe flags are independent, so enabling one leaves the other unchanged.
     */
    private boolean mEnableSwipeGesture = false;
    private boolean mSwipeLeftGesture = false;
    private boolean mEnableBlurBackground = false;
    /**
     * Unlike the other fields this is changing state, set and cleared through setIsAnimating.
     */
    private boolean mIsAnimating = false;
    private boolean mActAsAndroidWindow = false;
    /**
     * Stays 0 until setAndroidWindowAnimation stores a style.
     */
    private int mAndroidWindowAnimation = 0;
    /**
     * The four view animations stay null until they are set, so readers must handle null.
     */
    private Animation mPushAnimation;
    private Animation mPopAnimation;
    private Animation mUnderPushAnimation;
    private Animation mUnderPopAnimation;
    /**
     * Null unless set; AnimateHandlerFactory.create returns null for unsupported types, so storing
     * its result can leave this null.
     */
    private AbstractAcrossAnimateHandler mAcrossAnimateHandler;
    /**
     * Full-screen and cut-out mode are separate flags, so setting one does not change the other.
     */
    private boolean mNeedFullScreen = false;
    private boolean mNeedFullScreenCutMode = false;
    private boolean mNeedHideNavigationBar = false;
    /**
     * Stays -1 until setScreenOrientationType stores a value.
     */
    private int mScreenOrientationType = -1;

    public boolean isTransparent() {
        return mTransparent;
    }

    public void setTransparent(boolean transparent) {
        mTransparent = transparent;
    }

    public boolean isSupportHardwareAni() {
        return mSupportHardwareAni;
    }

    public boolean isCanPopByBackKey() {
        return mCanPopByBackKey;
    }

    public int getOpenAniLength() {
        return mOpenAniLength;
    }

    public boolean isWindowTransparent() {
        return mWindowTransparent;
    }

    public void setWindowTransparent(boolean transparent) {
        mWindowTransparent = transparent;
    }

    public boolean isSingleTop() {
        return mSingleTop;
    }

    public void setSingleTop(boolean singleTop) {
        mSingleTop = singleTop;
    }

    public AbstractWindow.WindowLayerType getUseLayerType() {
        return mUseLayerType;
    }

    /**
     * A null type is accepted and stored as it is.
     */
    public void setUseLayerType(AbstractWindow.WindowLayerType type) {
        mUseLayerType = type;
    }

    public int getWindowType() {
        return mWindowType;
    }

    public void setWindowType(int type) {
        mWindowType = type;
    }

    public boolean getUseContextMenu() {
        return mUseContextMenu;
    }

    public void setUseContextMenu(boolean useContextMenu) {
        mUseContextMenu = useContextMenu;
    }

    public boolean isEnableHardwareAcceleration() {
        return mEnableHardwareAcceleration;
    }

    public void setEnableHardwareAcceleration(boolean enable) {
        mEnableHardwareAcceleration = enable;
    }

    public boolean isEnableBackground() {
        return mEnableBackground;
    }

    public void setEnableBackground(boolean enable) {
        mEnableBackground = enable;
    }

    public boolean isEnableSwipeGesture() {
        return mEnableSwipeGesture;
    }

    public void setEnableSwipeGesture(boolean enable) {
        mEnableSwipeGesture = enable;
    }

    public boolean isSwipeLeftGesture() {
        return mSwipeLeftGesture;
    }

    public void setSwipeLeftGesture(boolean swipeLeftGesture) {
        mSwipeLeftGesture = swipeLeftGesture;
    }

    public boolean isEnableBlurBackground() {
        return mEnableBlurBackground;
    }

    public void setEnableBlurBackground(boolean enable) {
        mEnableBlurBackground = enable;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setIsAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public boolean actAsAndroidWindow() {
        return mActAsAndroidWindow;
    }

    public void setActAsAndroidWindow(boolean flag) {
        mActAsAndroidWindow = flag;
    }

    public int getAndroidWindowAnimation() {
        return mAndroidWindowAnimation;
    }

    public void setAndroidWindowAnimation(int animationStyle) {
        mAndroidWindowAnimation = animationStyle;
    }

    public Animation getPushAnimation() {
        return mPushAnimation;
    }

    public void setPushAnimation(Animation animation) {
        mPushAnimation = animation;
    }

    public Animation getPopAnimation() {
        return mPopAnimation;
    }

    public void setPopAnimation(Animation animation) {
        mPopAnimation = animation;
    }

    public Animation getUnderPushAnimation() {
        return mUnderPushAnimation;
    }

    public void setUnderPushAnimation(Animation animation) {
        mUnderPushAnimation = animation;
    }

    public Animation getUnderPopAnimation() {
        return mUnderPopAnimation;
    }

    public void setUnderPopAnimation(Animation animation) {
        mUnderPopAnimation = animation;
    }

    public AbstractAcrossAnimateHandler getAcrossAnimateHandler() {
        return mAcrossAnimateHandler;
    }

    /**
     * Replacing the handler does not cancel an animation the previous handler is running.
     */
    public void setAcrossAnimateHandler(AbstractAcrossAnimateHandler handler) {
        mAcrossAnimateHandler = handler;
    }

    public boolean isNeedFullScreen() {
        return mNeedFullScreen;
    }

    public void setNeedFullScreen(boolean needFullScreen) {
        mNeedFullScreen = needFullScreen;
    }

    public boolean isNeedFullScreenCutMode() {
        return mNeedFullScreenCutMode;
    }

    public void setNeedFullScreenCutMode(boolean needFullScreenCutMode) {
        mNeedFullScreenCutMode = needFullScreenCutMode;
    }

    public boolean issNeedHideNavigationBar() {
        return mNeedHideNavigationBar;
    }

    public int getScreenOrientationType() {
        return mScreenOrientationType;
    }

    public void setScreenOrientationType(int type) {
        mScreenOrientationType = type;
    }
}
