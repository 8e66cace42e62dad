/*
 * Represents one page of a window stack as a full-screen FrameLayout. The constructor builds a
 * fixed set of child layers, and most per-window settings are forwarded to an AbstractWindowInfo
 * holder. onWindowStateChange reacts to the STATE_* bytes sent when the window is pushed, popped,
 * shown, hidden or switched. Touch, scroll and size callbacks go to a WindowSwipeHelper unless the
 * window is animating or swipe is off. adjustStatusBar sets up the activity's status and
 * navigation bars from the window's fullscreen flags and its overridable color hooks. Static
 * fields hold state shared by every window: the key-down flag, the blur window list and the global
 * WindowConfigure.
 */
package com.yy.framework.core.ui;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.yy.base.crash.CrashMonitor;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.memoryrecycle.views.YYRelativeLayout;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractWindow是WindowStack中的一个页面.
 */
public abstract class AbstractWindow extends YYFrameLayout implements INotify {
    public static final String TAG = "AbstractWindow";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_DRAW = false;
    public static final boolean DEBUG_MEASURE_LAYOUT_EFFICIENCY = false;

    //通用的窗口打开动画 时间：300ms
    public static final int WINDOW_ANIMATOR_DURATION = 300;
    //状态栏默认颜色
    public static final int COLOR_WHITE = StatusBarManager.COLOR_WHITE;
    // 底部导航栏颜色，-2 表示未设置
    private int navBarColor = -2;

    /**
     * Holds nearly all per-window flags and animations; the getter and setter pairs below only
     * delegate to it, so each value lives in this one object.
     */
    protected AbstractWindowInfo mWindowInfo =
            new AbstractWindowInfo();

    /**
     * Chooses which layers initLayer builds: the base layer alone; base plus bar; or base, ext,
     * button and bar, stacked in that order with bar drawn on top.
     */
    public enum WindowLayerType {
        ONLY_USE_BASE_LAYER,
        USE_BASE_AND_BAR_LAYER,
        USE_ALL_LAYER
    }

    //窗口状态改变时的通知流程.
    public static final byte STATE_BEFORE_PUSH_IN = 0;
    /**
     * In onWindowStateChange, BEFORE_PUSH_IN starts the animating state, repaints and resets
     * scroll, and AFTER_PUSH_IN ends animating and adds a blur-enabled window to the shared blur
     * list; ON_SHOW resets scroll and also adds it.
     */
    public static final byte STATE_AFTER_PUSH_IN = 1;
    public static final byte STATE_ON_SHOW = 2;

    /**
     * BEFORE_POP_OUT starts animating and hides the input method, AFTER_POP_OUT ends animating and
     * removes the window from the blur list, and ON_HIDE removes it and hides the input method.
     */
    public static final byte STATE_BEFORE_POP_OUT = 3;
    public static final byte STATE_AFTER_POP_OUT = 4;
    public static final byte STATE_ON_HIDE = 5;

    /**
     * Of the switch states, only AFTER_SWITCH_IN and ON_SWITCH_IN have an effect in
     * onWindowStateChange here: they add a blur-enabled window to the shared blur list.
     */
    public static final byte STATE_BEFORE_SWITCH_IN = 6;
    public static final byte STATE_AFTER_SWITCH_IN = 7;
    public static final byte STATE_ON_SWITCH_IN = 8;
    public static final byte STATE_BEFORE_SWITCH_OUT = 9;
    public static final byte STATE_AFTER_SWITCH_OUT = 10;
    public static final byte STATE_ON_SWITCH_OUT = 11;

    /**
     * The attach, detach and window-stack create and destroy states get no handling in
     * onWindowStateChange in this class; subclasses that override it can react to them.
     */
    public static final byte STATE_ON_ATTACH = 12;
    public static final byte STATE_ON_DETACH = 13;

    public static final byte STATE_ON_WIN_STACK_CREATE = 14;
    public static final byte STATE_ON_WIN_STACK_DESTROY = 15;

    /**
     * Stored exactly as given to setPushAnimationType and only read back through
     * getPushAnimationType; the value is not checked against the ANIMATION_TYPE constants.
     */
    private int mPushAnimationType = ANIMATION_TYPE_DEFAULT;

    /**
     * Also passed to the swipe helper in the constructor, and asked first about every key event in
     * dispatchKeyEvent.
     */
    protected UICallBacks mCallBacks;

    /**
     * Reused on every draw to receive getDrawingRect, so no Rect is allocated per frame; the swipe
     * helper paints within it.
     */
    protected Rect mWindowRect;

    /**
     * The STATUS_BAR values are powers of two and are tested as bit flags in
     * drawWindowStatusBarBackground, so they can be combined; for example 2|4 = 6 keeps the
     * padding style and also forces the mask.
     */
    public static final int WINDOW_TYPE_NOTSPECIFIED = -1;
    public static final int STATUS_BAR_FULLSCREEN = 1;//实现沉浸式状态栏，状态栏以下为完整的window
    public static final int STATUS_BAR_WITH_PADDING_FLAG = 2;//实现沉浸式状态栏，状态栏以下为带状态栏高度padding的window
    public static final int STATUS_BAR_WITH_MASK_FLAG = 4;// 不支持沉浸式状态栏时，覆盖需要的颜色
    /**
     * Defaults to the padding flag. clearWindowStatusBarFlag sets it to 0, which still lets
     * drawWindowStatusBarBackground draw, because only bit 1 stops it.
     */
    protected int mWindowStatusBarType = STATUS_BAR_WITH_PADDING_FLAG;
    /**
     * A default Paint whose color is never set in this class; whatever color subclasses give it
     * fills the status-bar strip.
     */
    protected Paint mStatusBarPaint = new Paint();

    /**
     * One shared match_parent params object used for every layer that initLayer adds.
     */
    public static final FrameLayout.LayoutParams WINDOW_LP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    //debug use.
    private static final int[] colors = new int[]{
            Color.argb(64, 255, 0, 0),
            Color.argb(64, 0, 255, 0),
            Color.argb(64, 0, 0, 255)
    };

    /**
     * -1 means the size is not yet known; nothing in this class assigns these, and the getters
     * return them as they are, so callers must handle -1.
     */
    static int sWindowWidth = -1;
    static int sWindowHeight = -1;

    /**
     * Shared by all windows: dispatchKeyEvent sets it on any ACTION_DOWN and clears it on
     * ACTION_UP, so it reports whether a key is currently held down.
     */
    private static boolean sIsHaveKeyDownEvent = false;

    /**
     * Windows with blur background that are currently in use. onWindowStateChange adds and removes
     * entries as windows show and hide, and cleanUpOnExit empties the list.
     */
    private static List<Object> sBlurWindows = new ArrayList<Object>();

    private static boolean sNeedDrawFakeStatusBarBgOnWindow = true;

    /**
     * Index counter for getFakeRandomColor; it is incremented on every call and never reset.
     */
    private static int colorPicker = 0;

    /**
     * Global switch shared by all windows; when its swipe switch is off, isEnableSwipeGesture
     * returns false whatever the window's own flag says.
     */
    public static WindowConfigure mWindowConfigure = new WindowConfigure();

    public static void cleanUpOnExit() {
        sBlurWindows.clear();
    }

    public static boolean isHaveKeyDownEvent() {
        return sIsHaveKeyDownEvent;
    }

    public static int getWindowWidth() {
        return sWindowWidth;
    }

    public static int getWindowHeight() {
        return sWindowHeight;
    }

    private String mName;

    /**
     * Never returns null; a window built with a null name reports "".
     */
    public String getName() {
        return mName == null ? "" : mName;
    }

    private static boolean needDrawFakeStatusBarBgOnWindow() {
        return sNeedDrawFakeStatusBarBgOnWindow;
    }

    private static void setNeedDrawFakeStatusBarBgOnWindow(boolean needDraw) {
        sNeedDrawFakeStatusBarBgOnWindow = needDraw;
    }

    private static int getFakeRandomColor() {
        // Cycles through the three translucent debug colors (alpha 64); successive calls use
        // indices 0, 1, 2, 0, 1 and so on.
        return colors[(colorPicker++) % colors.length];
    }


    /**
     * Only mBaseLayer is always created; the other three stay null unless the layer type passed to
     * the constructor asks for them, so their getters can return null.
     */
    private ViewGroup mBaseLayer;
    private RelativeLayout mBtnLayer;
    private RelativeLayout mExtLayer;
    private RelativeLayout mBarLayer;

    public ViewGroup getBaseLayer() {
        return mBaseLayer;
    }

    public RelativeLayout getBtnLayer() {
        return mBtnLayer;
    }

    public RelativeLayout getExtLayer() {
        return mExtLayer;
    }

    public RelativeLayout getBarLayer() {
        return mBarLayer;
    }

    /**
     * Renders the whole window into outBitmap. When null is passed, a bitmap the size of the
     * window in ARGB_8888 is created first, and that new bitmap is the one returned.
     */
    public Bitmap toSnapShot(Canvas snapShotCanvas, Bitmap outBitmap, boolean isWithWallPaper) {
        if (null == outBitmap) {
            outBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            if (null == outBitmap)
                return null;
        }

        // The background flag is switched to isWithWallPaper only for this draw and then restored,
        // so the snapshot can include or leave out the wallpaper without changing how the live
        // window draws.
        boolean lastState = isEnableBackground();
        setEnableBackground(isWithWallPaper);
        snapShotCanvas.setBitmap(outBitmap);

        draw(snapShotCanvas);

        setEnableBackground(lastState);
        return outBitmap;
    }

    /**
     * Allocates a fresh Canvas on each call; pass a canvas to the other overload to reuse one.
     */
    public Bitmap toSnapShot(Bitmap outBitmap, boolean isWithWallPaper) {
        return toSnapShot(new Canvas(), outBitmap, isWithWallPaper);
    }

    /**
     * Hook that onLayout calls whenever the layout bounds changed; empty here.
     */
    public void printWindowInfo() {
    }

    public boolean isTransparent() {
        return mWindowInfo.isTransparent();
    }

    public void setTransparent(boolean transparent) {
        mWindowInfo.setTransparent(transparent);
    }

    public boolean isSupportHardwareAni() {
        return mWindowInfo.isSupportHardwareAni();
    }

    public boolean isCanPopByBackKey() {
        return mWindowInfo.isCanPopByBackKey();
    }

    public int getPushAniLength() {
        return mWindowInfo.getOpenAniLength();
    }

    public boolean isWindowTransparent() {
        return mWindowInfo.isWindowTransparent();
    }

    public void setWindowTransparent(boolean transparent) {
        mWindowInfo.setWindowTransparent(transparent);
    }

    public boolean isSingleTop() {
        return mWindowInfo.isSingleTop();
    }

    public void setSingleTop(boolean singleTop) {
        mWindowInfo.setSingleTop(singleTop);
    }


    public WindowLayerType getUseLayerType() {
        return mWindowInfo.getUseLayerType();
    }

    public int getWindowType() {
        return mWindowInfo.getWindowType();
    }

    public void setWindowType(int type) {
        mWindowInfo.setWindowType(type);
    }

    public boolean getUseContextMenu() {
        return mWindowInfo.getUseContextMenu();
    }

    public void setUseContextMenu(boolean useContextMenu) {
        mWindowInfo.setUseContextMenu(useContextMenu);
    }

    public boolean isEnableHardwareAcceleration() {
        return mWindowInfo.isEnableHardwareAcceleration();
    }

    public void setEnableHardwareAcceleration(boolean enableHardwareAcceleration) {
        mWindowInfo.setEnableHardwareAcceleration(enableHardwareAcceleration);
    }

    public boolean isEnableBackground() {
        return mWindowInfo.isEnableBackground();
    }

    public void setEnableBackground(boolean enable) {
        mWindowInfo.setEnableBackground(enable);
    }

    public boolean isEnableSwipeGesture() {
        // Checked on every touch, scroll and size callback, so turning the global switch off sends
        // all of them to the default FrameLayout handling.
        if (!mWindowConfigure.getSwipeGestureSwitch()) {
            return false;
        }
        return mWindowInfo.isEnableSwipeGesture();
    }

    public void setEnableSwipeGesture(boolean enable) {
        // While the global switch is off the request is dropped rather than stored, so turning the
        // switch on later does not bring this value back.
        if (!mWindowConfigure.getSwipeGestureSwitch()) {
            return;
        }
        mWindowInfo.setEnableSwipeGesture(enable);
    }

    public boolean isSwipeLeftGesture() {
        return mWindowInfo.isSwipeLeftGesture();
    }

    /**
     * 是否透传左滑事件
     *
     * @param swipeLeftGesture false:透传 true:不透传
     */
    public void setSwipeLeftGesture(boolean swipeLeftGesture) {
        // Updates both the stored flag and the swipe helper itself, so that gesture handling picks
        // up the change.
        mWindowInfo.setSwipeLeftGesture(swipeLeftGesture);
        mSwipeHelper.setSwipeLeftGesture(swipeLeftGesture);
    }

    public boolean isEnableBlurBackground() {
        return mWindowInfo.isEnableBlurBackground();
    }

    public void setEnableBlurBackground(boolean enable) {
        mWindowInfo.setEnableBlurBackground(enable);
    }

    /**
     * Set true by BEFORE_PUSH_IN and BEFORE_POP_OUT and false by AFTER_PUSH_IN and AFTER_POP_OUT
     * in onWindowStateChange; while it is true, all swipe handling is bypassed.
     */
    public boolean isAnimating() {
        return mWindowInfo.isAnimating();
    }

    public void setActAsAndroidWindow(boolean flag) {
        mWindowInfo.setActAsAndroidWindow(flag);
    }

    public boolean actAsAndroidWindow() {
        return mWindowInfo.actAsAndroidWindow();
    }

    public int getAndroidWindowAnimation() {
        return mWindowInfo.getAndroidWindowAnimation();
    }

    public void setAndroidWindowAnimation(int animationStyle) {
        mWindowInfo.setAndroidWindowAnimation(animationStyle);
    }

    public Animation getPushAnimation() {
        return mWindowInfo.getPushAnimation();
    }

    public void setPushAnimation(int animationStyle) {
        // Loads the animation from a resource id through AnimationUtils with this window's
        // context; an unknown id makes loadAnimation throw.
        mWindowInfo.setPushAnimation(AnimationUtils.loadAnimation(getContext(), animationStyle));
    }

    public void setPushAnimation(Animation pushAni) {
        mWindowInfo.setPushAnimation(pushAni);
    }

    public Animation getPopAnimation() {
        return mWindowInfo.getPopAnimation();
    }

    public void setPopAnimation(int animationStyle) {
        mWindowInfo.setPopAnimation(AnimationUtils.loadAnimation(getContext(), animationStyle));
    }

    public void setPopAnimation(Animation popAni) {
        mWindowInfo.setPopAnimation(popAni);

    }

    public Animation getUnderPushAnimation() {
        return mWindowInfo.getUnderPushAnimation();
    }

    public void setUnderPushAnimation(int animationStyle) {
        mWindowInfo.setUnderPushAnimation(AnimationUtils.loadAnimation(getContext(), animationStyle));

    }

    public Animation getUnderPopAnimation() {
        return mWindowInfo.getUnderPopAnimation();
    }

    public void setUnderPopAnimation(int animationStyle) {
        mWindowInfo.setUnderPopAnimation(AnimationUtils.loadAnimation(getContext(), animationStyle));
    }

    public int getPushAnimationType() {
        return mPushAnimationType;
    }

    /**
     * 设置window的push动画的类型
     *
     * @param pushAnimationType 需要设置的动画的类型 ANIMATION_TYPE_DEFAULT,ANIMATION_TYPE_EXTENTION,ANIMATION_TYPE_SCALE_IN_CUT_OUT,ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT,
     *                          即这四种类型
     */
    public void setPushAnimationType(int pushAnimationType) {
        this.mPushAnimationType = pushAnimationType;
    }

    /**
     * Gets the translation value to be shown on push in/out animation.
     *
     * @return null for no animation.
     */
    public AnimatorSet getPushAnimator(AbstractWindow backWindow) {
        // The default returns null, meaning no animator; subclasses can override it to build one,
        // given the window behind this one.
        return null;
    }

    public static final int ANIMATION_TYPE_DEFAULT = -1;
    public static final int ANIMATION_TYPE_EXTENTION = 1;
    public static final int ANIMATION_TYPE_SCALE_IN_CUT_OUT = 2;
    public static final int ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT = 3;

    public AbstractAcrossAnimateHandler getAcrossAnimateHandler() {
        return mWindowInfo.getAcrossAnimateHandler();
    }

    /**
     * 跨状态的ANIMATION_TYPE_SCALE_IN_CUT_OUT, ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT
     * 无法通过Xml配置,所以在这里新建并初始化
     */
    public void setAcrossAnimateHandler(int animationType) {
        // A handler that is running is cancelled before it is replaced, so it does not keep
        // driving the animation after the window drops its reference; otherwise the old handler is
        // simply replaced.
        if (isAnimating() && mWindowInfo.getAcrossAnimateHandler() != null) {
            mWindowInfo.getAcrossAnimateHandler().cancel();
        }
        mWindowInfo.setAcrossAnimateHandler(AnimateHandlerFactory.create(animationType));
    }

    public void setNeedFullScreen(boolean isNeedFullScreen) {
        // The cut-out mode defaults to false, so the window stays out of the notch area.
        setNeedFullScreen(isNeedFullScreen, false);
    }

    /**
     * @param isNeedFullScreen      是否全屏
     * @param isNeedFullScreenCutMode 是否需要显示到刘海区域
     */
    public void setNeedFullScreen(boolean isNeedFullScreen, boolean isNeedFullScreenCutMode) {
        // Both values are read by adjustStatusBar and hideStatusBarAndFull the next time the bars
        // are set up; setting them does not change the bars at once.
        mWindowInfo.setNeedFullScreen(isNeedFullScreen);
        mWindowInfo.setNeedFullScreenCutMode(isNeedFullScreenCutMode);
    }

    public boolean isNeedFullScreen() {
        return mWindowInfo.isNeedFullScreen();
    }

    public boolean isNeedFullScreenCutMode() {
        return mWindowInfo.isNeedFullScreenCutMode();
    }

    public boolean isNeedHideNavigationBar() {
        return mWindowInfo.issNeedHideNavigationBar();
    }

    public void setScreenOrientationType(int windowOritentationType) {
        mWindowInfo.setScreenOrientationType(windowOritentationType);
    }

    public int getScreenOrientationType() {
        return mWindowInfo.getScreenOrientationType();
    }


    protected UICallBacks getUICallbacks() {
        return mCallBacks;
    }

    /**
     * Notify the theme is changed.
     */
    protected void onThemeChange() {
    }

    /**
     * Repaints so that the wallpaper background, when enabled, is drawn again.
     */
    protected void onWallpaperChange() {
        invalidate();
    }

    protected void onWindowStateChange(byte stateFlag) {

        //不论是push还是pop，都需要重绘一遍.
        if (stateFlag == STATE_BEFORE_PUSH_IN || stateFlag == STATE_BEFORE_POP_OUT) {
            // The background is forced on during push and pop so the transition draws the
            // wallpaper behind the window; the first finger down turns it off again in
            // disableWallPaperOnFirstTouchEvent.
            mWindowInfo.setIsAnimating(true);
            mWindowInfo.setEnableBackground(true);
            invalidate();
        }

        //在push in和show的时候，清除滚动.
        if (stateFlag == STATE_BEFORE_PUSH_IN || stateFlag == STATE_ON_SHOW) {
            // Resets the scroll position to the origin so the window appears unshifted when it is
            // pushed in or shown again.
            scrollTo(0, 0);
        }

        if (stateFlag == STATE_AFTER_PUSH_IN || stateFlag == STATE_AFTER_POP_OUT) {
            // Only these two states end the animating state; until one of them arrives, the swipe
            // callbacks fall back to the defaults.
            mWindowInfo.setIsAnimating(false);
        }

        //模拟对于cache的锁定和解锁.
        //锁定：即将使用的锁定，show和switchin视为即将使用。
        //解锁：pop和hide

        if (stateFlag == STATE_ON_HIDE
                || stateFlag == STATE_AFTER_POP_OUT) {
            // Hide and pop-out take the window off the shared blur list; show, push-in and
            // switch-in put it back, and the contains check keeps one entry per window even when
            // several of these states arrive in a row.
            if (isEnableBlurBackground()) {
                sBlurWindows.remove(this);
            }
        } else if (stateFlag == STATE_ON_SHOW
                || stateFlag == STATE_AFTER_PUSH_IN
                || stateFlag == STATE_AFTER_SWITCH_IN
                || stateFlag == STATE_ON_SWITCH_IN) {
            if (isEnableBlurBackground()) {
                if (!sBlurWindows.contains(this)) {
                    sBlurWindows.add(this);
                }
            }
        }

        //pop或隐藏前，收起输入法.
        if (stateFlag == STATE_BEFORE_POP_OUT || stateFlag == STATE_ON_HIDE) {
            // Closes the soft keyboard before the window leaves, so it does not stay open over the
            // next window.
            DeviceManager.hideInputMethod(getContext(), this);
        }

        if (stateFlag == STATE_BEFORE_PUSH_IN || stateFlag == STATE_ON_SHOW) {
            // invalidateWindowStatusBar is an empty hook here; calling it on push-in and show lets
            // subclasses apply their status-bar state again each time the window comes to the
            // front.
            invalidateWindowStatusBar();
        }
    }


    public AbstractWindow(Context context, UICallBacks callBack, String windowName) {
        // Uses only the base layer, so the button, ext and bar layer getters return null.
        this(context, callBack, WindowLayerType.ONLY_USE_BASE_LAYER, windowName);
    }

    private WindowSwipeHelper mSwipeHelper;

    /**
     * The order matters: the layer type must be stored before initLayer reads it. Because
     * initLayer and initialWindowStatusBar run inside this constructor, subclass overrides of the
     * onCreate hooks run before the subclass's own field initializers.
     */
    public AbstractWindow(Context context, UICallBacks callBack, WindowLayerType layer, String windowName) {
        super(context);
        MLog.debug(TAG, "current window: %s", getClass().getName());
        mCallBacks = callBack;
        mWindowRect = new Rect();
        mWindowInfo.setUseLayerType(layer);

        // Created before any input can arrive; the touch, scroll, size and draw overrides all call
        // this helper.
        mSwipeHelper = new WindowSwipeHelper(this, mCallBacks);

        mName = windowName;
        /**
         * If this view doesnt do any drawing on its own, set this flag to allow further optimization of the view hierarchy. When this flag is set, the view's background will only be drawn if it has a non-transparent background or if the view provides
         * a scrollbar. This flag is automatically set if the layout manager is created without providing a background. Set this property to false when you know that the view doesn't do any drawing on its own. This will increase the performance of
         * the view system as it optimizes the way views are drawn in order to avoid unnecessary layers at each frame, thus reducing overdraw. If you need to do your own drawing or some other case must set WILL_NOT_DRAW flag. Default value: true
         */
        setWillNotDraw(false);
        initLayer();
        initialWindowStatusBar();
        // A debug-only check: an empty window name shows a toast in debuggable builds and is
        // otherwise accepted.
        if (TextUtils.isEmpty(windowName) && RuntimeContext.sIsDebuggable) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, "debug!! window name 为空！！，请检查当前window", Toast.LENGTH_SHORT);
        }
        // Must run after super(context) so the activity's current navigation bar color can be
        // read.
        initNavBarColor(context);
    }

    /**
     * Records the activity's navigation bar color on API 21 and later so that showStatusBarAndFull
     * can restore it. A color of 0 (transparent) is ignored, and a context that is not an Activity
     * leaves -2.
     */
    private void initNavBarColor(Context context) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int navigationColor = activity.getWindow().getNavigationBarColor();
            if (navigationColor != 0) {
                navBarColor = navigationColor;
            }
        }
    }


    /**
     * The base layer goes in at index 0 and the others are appended in the order ext, button, bar,
     * so bar is drawn on top. addViewInLayout is used because every public addView overload
     * throws, and it also avoids requesting a layout.
     */
    protected void initLayer() {
        mBaseLayer = onCreateBaseLayer();
        addViewInLayout(mBaseLayer, 0, WINDOW_LP);

        if (WindowLayerType.USE_ALL_LAYER == mWindowInfo.getUseLayerType()) {

            mExtLayer = onCreateExtLayer();
            addViewInLayout(mExtLayer, -1, WINDOW_LP);

            mBtnLayer = onCreateButtonLayer();
            addViewInLayout(mBtnLayer, -1, WINDOW_LP);

            mBarLayer = onCreateBarLayer();
            addViewInLayout(mBarLayer, -1, WINDOW_LP);
        } else if (WindowLayerType.USE_BASE_AND_BAR_LAYER == mWindowInfo.getUseLayerType()) {
            mBarLayer = onCreateBarLayer();
            addViewInLayout(mBarLayer, -1, WINDOW_LP);
        }
    }

    /**
     * Factories that subclasses override to supply their own layer views; they run from the
     * constructor through initLayer.
     */
    protected ViewGroup onCreateBaseLayer() {
        return createDefaultBaseLayer();
    }

    protected RelativeLayout onCreateButtonLayer() {
        return createDefaultLayer();
    }

    protected RelativeLayout onCreateBarLayer() {
        return createDefaultLayer();
    }

    protected RelativeLayout onCreateExtLayer() {
        return createDefaultLayer();
    }

    protected FrameLayout createDefaultStatusLayer() {
        return new YYFrameLayout(getContext());
    }

    protected RelativeLayout createDefaultLayer() {
        return new YYRelativeLayout(getContext());
    }

    protected BaseLayerLayout createDefaultBaseLayer() {
        return new BaseLayerLayout(getContext());
    }

    /**
     * Returns new match_parent params on every call, for children added to the base layer.
     */
    protected BaseLayerLayout.LayoutParams getBaseLayerLP() {
        return new BaseLayerLayout.LayoutParams(BaseLayerLayout.LayoutParams.MATCH_PARENT, BaseLayerLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Turns the background flag off at the first finger down, undoing the setting that push and
     * pop forced on, so later frames skip the wallpaper.
     */
    private void disableWallPaperOnFirstTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //关闭背景绘制
            if (mWindowInfo.isEnableBackground()) {
                mWindowInfo.setEnableBackground(false);
            }
        }
    }

    /**
     * Maps a child index from 0 to 3 to a layer name; any other index throws, so 4 gives
     * "AbstractWindow state illegal:4".
     */
    private String resolveLayerName(int index) {
        switch (index) {
            case 0:
                return "BaseLayer";
            case 1:
                return "BtnLayer";
            case 2:
                return "ExtLayer";
            case 3:
                return "BarLayer";
            default:
                throw new IllegalStateException("AbstractWindow state illegal:" + index);
        }
    }

    /**
     * 通过此方法设置当前window的statusBar的color :白、黑、绿 保证了窗口每次回到栈顶的时候状态栏都能被正常的设置进去
     *
     * @return 状态栏颜色
     */
    @Deprecated
    public int getStatusBarColor() {
        // adjustStatusBar compares this value with Color.BLACK and StatusBarManager.COLOR_GREEN to
        // choose the transparent state; any other value turns transparency on and is then applied
        // as the bar color.
        return COLOR_WHITE;
    }

    /**
     * Together with isTranslucentBar, isDarkMode and getNeedOffsetView, these are hooks with
     * neutral defaults that adjustStatusBar passes on to StatusBarManager: color 0, no translucent
     * bar, no dark mode, no view to offset.
     */
    public int getStatusBarBackgroundColor() {
        return 0;
    }

    public boolean isTranslucentBar() {
        return false;
    }

    public boolean isDarkMode() {
        return false;
    }

    @Nullable
    public View getNeedOffsetView() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        // The normal drawing runs first and the swipe helper then paints over it within the
        // current drawing rect. Any throwable goes to CrashMonitor instead of crashing, which can
        // leave that frame partly drawn.
        try {
            super.draw(canvas);

            getDrawingRect(mWindowRect);
            mSwipeHelper.draw(canvas, mWindowRect);

        } catch (Throwable throwable) {
            CrashMonitor.tryCatch(this, "com.yy.framework.core.ui.AbstractWindow#draw", throwable);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The status-bar background is painted after the children, so it covers the top strip
            // of their content.
            super.dispatchDraw(canvas);
            drawWindowStatusBarBackground(canvas);
        } catch (Throwable throwable) {
            CrashMonitor.tryCatch(this, "com.yy.framework.core.ui.AbstractWindow#dispatchDraw", throwable);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                sIsHaveKeyDownEvent = true;
            }
            // The window callbacks get the key first, and only when they return false does normal
            // view dispatch run, so children never see a key the callbacks consumed.
            boolean handled = mCallBacks.onWindowKeyEvent(event.getKeyCode(), event) || super.dispatchKeyEvent(event);
            // The shared flag is cleared on ACTION_UP whether or not the key was handled.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                sIsHaveKeyDownEvent = false;
            }
            return handled;
        } catch (Throwable throwable) {
            CrashMonitor.tryCatch(this, "com.yy.framework.core.ui.AbstractWindow#dispatchKeyEvent", throwable);
            // After an exception the event goes through default dispatch; the key-down flag keeps
            // whatever value it had before the throw.
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch so that the first touch switches off the wallpaper
        // background.
        disableWallPaperOnFirstTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating or with swipe off, the default FrameLayout interception applies;
        // otherwise the swipe helper alone decides whether to take the gesture from the children.
        if (isAnimating() || !isEnableSwipeGesture()) {
            return super.onInterceptTouchEvent(ev);
        }
        return mSwipeHelper.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same routing rule as interception: the helper consumes touches only when swipe is active
        // and no push or pop animation is running.
        if (isAnimating() || !isEnableSwipeGesture()) {
            return super.onTouchEvent(ev);
        }
        return mSwipeHelper.onTouchEvent(ev);
    }


    @Override
    public void computeScroll() {
        // When the helper takes over, super.computeScroll is skipped, so the helper drives any
        // scrolling that is still in progress.
        if (isAnimating() || !isEnableSwipeGesture()) {
            super.computeScroll();
            return;
        }
        mSwipeHelper.computeScroll();

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // When swipe is active, scroll changes go only to the helper, and the FrameLayout default
        // is not called.
        if (isAnimating() || !isEnableSwipeGesture()) {
            super.onScrollChanged(l, t, oldl, oldt);
            return;
        }
        mSwipeHelper.onScrollChanged(l, t, oldl, oldt);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes reach the helper only when swipe is active; super.onSizeChanged is skipped
        // in that case.
        if (isAnimating() || !isEnableSwipeGesture()) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }
        mSwipeHelper.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public void addView(View child) {
        // Every public addView overload throws so the layer structure stays fixed; content must go
        // into a layer returned by the getters.
        throw new UnsupportedOperationException("Cannot add view from outside.");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("Cannot add view from outside.");
    }

    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException("Cannot add view from outside.");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("Cannot add view from outside.");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("Cannot add view from outside.");
    }

    @Override
    public void bringChildToFront(View child) {
        // Throws so that no child can be moved in front of the bar layer.
        throw new UnsupportedOperationException("Cannot adjust layer index.");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Failures are reported to CrashMonitor rather than passed up the measure pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable throwable) {
            CrashMonitor.tryCatch(this, "com.yy.framework.core.ui.AbstractWindow#onMeasure", throwable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                // The printWindowInfo hook runs only when the bounds actually changed.
                printWindowInfo();
            }
        } catch (Throwable throwable) {
            CrashMonitor.tryCatch(this, "com.yy.framework.core.ui.AbstractWindow#onLayout", throwable);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Empty implementation of INotify; subclasses override it to handle notifications.
     */
    @Override
    public void notify(Notification notification) {
    }

    /***
     * stub
     */
    public void notifyGetEditorContent() {
    }

    public boolean getTransparentStatusBarFontLight() {
        return false;
    }

    /**
     * Empty hook; it is called after each status-bar flag change and on push-in and show.
     */
    public void invalidateWindowStatusBar() {
    }

    protected void setWindowStatusBarFlag(int statusBarType) {
        // Replaces the whole mask rather than OR-ing into it, so setting 4 drops an earlier 2.
        mWindowStatusBarType = statusBarType;
        invalidateWindowStatusBar();
    }

    protected void clearWindowStatusBarFlag() {
        // With 0, none of the flag tests in drawWindowStatusBarBackground return early.
        mWindowStatusBarType = 0;
        invalidateWindowStatusBar();
    }

    protected void initialWindowStatusBar() {
    }

    public void adjustStatusBar(Activity activity, DeviceManager mDeviceManager) {
        // Both branches clear the previous window's status-bar settings first, so they do not
        // carry over to this window.
        if (isNeedFullScreen()) {
            StatusBarManager.clearPreviousSetting(activity);
            hideStatusBarAndFull(activity, mDeviceManager);
        } else {
            StatusBarManager.clearPreviousSetting(activity);
            showStatusBarAndFull(activity, mDeviceManager, navBarColor);
            // There are three cases, checked in order: StatusBarManager treats this window as
            // translucent; the window asks for a special translucent bar; otherwise a solid bar in
            // getStatusBarColor. Only the first case can hide the navigation bar.
            if (StatusBarManager.INSTANCE.isSupportStatusBar()) {
                if (StatusBarManager.INSTANCE.isTranslucent(this)) {
                    StatusBarManager.INSTANCE.setTranslucent(activity, this, isDarkMode(), getStatusBarBackgroundColor(), getNeedOffsetView());
                    hideNavBar(activity);
                } else if (isTranslucentBar() && isSpecialTranslucentEnable()) {
                    StatusBarManager.INSTANCE.setTranslucent(activity, isDarkMode(), getStatusBarBackgroundColor(), getNeedOffsetView(), true);
                } else {
                    // Black and green both turn the transparent state off, but black skips
                    // setStatusBarColor while green still applies it.
                    if (getStatusBarColor() == Color.BLACK) {
                        StatusBarManager.INSTANCE.setTransparentState(activity, false);
                    } else {
                        if (getStatusBarColor() == StatusBarManager.COLOR_GREEN) {
                            StatusBarManager.INSTANCE.setTransparentState(activity, false);
                        } else {
                            StatusBarManager.INSTANCE.setTransparentState(activity, true);
                        }
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "setStatusBarColor " + getStatusBarColor());
                        }
                        StatusBarManager.INSTANCE.setStatusBarColor(activity, getStatusBarColor());
                    }
                }
            }
        }
    }

    /**
     * 设置导航栏透明并隐藏导航栏
     */
    public void hideNavBar(Activity activity) {
        // Does nothing unless the window info asks for the navigation bar to be hidden.
        if (!isNeedHideNavigationBar()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setNavigationBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置导航栏透明
            window.setNavigationBarColor(Color.TRANSPARENT);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // The new flags are OR-ed into the current visibility, so flags already set stay in
            // place; with IMMERSIVE_STICKY a swipe shows the bars only briefly.
            systemUiVisibility |= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

        }
    }

    public boolean isSpecialTranslucentEnable() {
        return false;
    }

    private void hideStatusBarAndFull(Activity activity, DeviceManager mDeviceManager) {
        // Without a DeviceManager the system bars are left untouched.
        if (mDeviceManager == null) {
            return;
        }
        // Hides the status bar only when it is showing, so repeated calls do nothing extra.
        if (mDeviceManager.isSysStatusBarShowing()) {
            mDeviceManager.hideSysStatusBar();
        }

        //设置是否全屏模式，覆盖到刘海区
        if (isNeedFullScreenCutMode()) {
            mDeviceManager.setFullCutMode(activity);
        } else {
            mDeviceManager.setNotFullCutMode(activity);
        }

        mDeviceManager.hideNavigationBarAndFull();
    }

    private void showStatusBarAndFull(Activity activity, DeviceManager mDeviceManager, int navBarColor) {
        if (mDeviceManager == null) {
            return;
        }
        // The cut mode is reset only when the status bar had been hidden, which is the case when
        // coming back from a fullscreen window.
        if (!mDeviceManager.isSysStatusBarShowing()) {
            mDeviceManager.showSysStatusBar();
            mDeviceManager.setNotFullCutMode(activity);
        }

        // The navigation bar is shown again in the color captured at construction; when none was
        // captured, -2 is passed as it is.
        if (!isNeedHideNavigationBar()) {
            mDeviceManager.showNavigationBarAndFull(navBarColor);
        }

        if (StatusBarManager.INSTANCE.isSupportStatusBar()) {
            StatusBarManager.INSTANCE.setTransparentState(activity);
        }
    }

    private void drawWindowStatusBarBackground(Canvas canvas) {
        // Worked examples: type 2 with font-color support draws once, then returns because the
        // mask bit is clear; type 6 draws twice; without font-color support only the final rect is
        // drawn; types 1 and 3 return before drawing anything.
        if (!SystemUtils.isTransparentStatusBarEnable()) {
            return;
        }

        //window标记了不需要状态栏背景
        if ((mWindowStatusBarType & STATUS_BAR_FULLSCREEN) > 0) {
            return;
        }

        //支持改变状态栏字体颜色时，绘制状态栏背景
        if (SystemUtils.isChangeStatusBarFontColorEnable()) {
            // The bottom edge is the status-bar height itself, not getTop() plus that height, so
            // for a window at top 0 the rect covers exactly the status-bar strip.
            canvas.drawRect(getLeft(), getTop(), getRight(), SystemUtils.getStatusBarHeight(getContext()),
                    mStatusBarPaint);
        }
        //未标记遮罩且支持改变状态栏字体颜色时，不再覆盖颜色
        if ((mWindowStatusBarType & STATUS_BAR_WITH_MASK_FLAG) == 0
                && SystemUtils.isChangeStatusBarFontColorEnable()) {
            return;
        }
        canvas.drawRect(getLeft(), getTop(), getRight(), SystemUtils.getStatusBarHeight(getContext()),
                mStatusBarPaint);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////// 侧滑手势　/////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onXDrag(int deltaX) {
        // Forwards a horizontal drag offset to the swipe helper, which owns the swipe state.
        mSwipeHelper.onXDrag(deltaX);
    }

    /**
     * Lets the swipe helper settle the window after a drag, based on the fling velocity and the
     * maximum distance in pixels.
     */
    public void snapToDestinationForLeftScrollWindow(float xVelocity, int pixelsMax) {
        mSwipeHelper.snapToDestinationForLeftScrollWindow(xVelocity, pixelsMax);
    }

    private MutableLiveData<View[]> mNeedOffsetViewLiveData = new MutableLiveData<>();

}
