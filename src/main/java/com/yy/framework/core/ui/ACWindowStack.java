/*
 * Keeps a stack of AbstractWindow views inside a frame layout, with the root window at the bottom
 * and the shown window on top. A push or pop adds or removes the child view, updates the stack and
 * sends lifecycle states (attach, show, hide, before and after push-in or pop-out, detach) to the
 * windows involved, either at once or after an animation. While an animation runs, mFrontWin and
 * mBackWin hold the entering and leaving pair, and mIsPushing or mIsPoping marks which kind is
 * running. pushWindow and popWindow first call ensureAnimationFinished, so a pending animation's
 * end work runs before the fields are reused. Global notifications re-enable measuring and, on low
 * memory, recycle large pictures of windows that are not shown.
 */
package com.yy.framework.core.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.yy.base.env.RuntimeContext;
import com.yy.base.imageloader.BigPicRecycler;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.HardwareUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.SystemUtils;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Targets Honeycomb MR1 because it uses View property setters and View.animate(), which need that
 * API level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ACWindowStack extends YYFrameLayout implements INotify {
	
	public static final String TAG="ACWindowStack";
	public static final boolean DEBUG=true;
    private static final int GC_DELAY = 100;

	/**
	 * Index 0 holds the root window, which replaceRootWindow swaps in place; the last element is
	 * the window shown on top.
	 */
	private Stack<AbstractWindow> mViewsStack = new Stack<AbstractWindow>(); // 界面窗口堆栈
	private AbstractWindow mRootWindow;
    private AbstractWindow mFrontWin;// 动画前景窗口（从后面移过来显示的画面）
    private AbstractWindow mBackWin;// 动画背景窗口（被盖住的窗口）
    /**
     * Set when a push animation starts and cleared by dealWithWindowAfterPush;
     * ensureAnimationFinished reads it to decide which finishing routine to run.
     */
    private boolean mIsPushing;
    private boolean mIsPoping;

    /**
     * Pop animator sets use this fixed length in milliseconds, while push animations take their
     * length from the window's getPushAniLength.
     */
    private static final int ANIMATOR_DURATION = 300;

    private OnHierarchyChangeListener mHierarchyChangeListener;

    /**
     * Posted end-of-animation runnables that have not run yet; each removes itself when it runs,
     * and ensureAnimationFinished unposts and clears any that are left.
     */
    private ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

    /**
     * Replaced by a new set for each animator-driven push or pop; cancelling it fires the current
     * listener's cancel handler, which posts cleanup.
     */
    private AnimatorSet mDefaultAnimatorSet = new AnimatorSet();

    /**
     * Uptime of the last trim-memory event that was handled; -1 until the first one.
     */
    private long mLastTrimTime = -1L;
    /**
     * True only inside dispatchDraw; read by the debug hierarchy listener.
     */
    private boolean mIsDispatchDrawing = false;

    /**
     * Posted by the animator cancel handlers; cleanUpAnimation removes it from the queue, so it
     * runs at most once per posting.
     */
    private Runnable mCleanUpAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            cleanUpAnimation();
        }
    };

    /**
     * Leaves the stack empty, so getStackTopWindow throws EmptyStackException until a window is
     * pushed, and pushWindow throws when SystemUtils.isShowEnvSetting() is on.
     */
    public ACWindowStack(Context context) {
        super(context);
    }

	public ACWindowStack(Context context, AbstractWindow rootWindow) {
		super(context);
		// Only enforced when Java assertions are enabled.
		assert (null != rootWindow);
		mRootWindow = rootWindow;
        // mFrontWin is left pointing at the root, so the first ensureAnimationFinished resets the
        // root's animation properties.
        mFrontWin = mRootWindow;
		addView(rootWindow);
        notifyWindowContentChanged();
        mViewsStack.push(mFrontWin);
        // Read from settings with a default of true; it decides whether STATE_ON_ATTACH comes
        // before or after the show and hide states in a non-animated push.
        mAttachEventAdjust = SettingFlags.getBoolean("windowattacheventadjust", true);

		// notify handles exactly these three notification ids.
		NotificationCenter.getGlobalInstance().register(NotificationDef.N_FULL_SCREEN_MODE_CHANGE, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_ORIENTATION_CHANGE, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_ON_TRIM_MEMORY, this);

        // Only reports, in debuggable builds, a child added while dispatchDraw is running;
        // removals are ignored.
        mHierarchyChangeListener = new OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                if (RuntimeContext.sIsDebuggable) {
                    if (mIsDispatchDrawing) {
                        MLog.error(TAG, "ACWindowStack onChildViewAdded, is in dispatch drawing");
                    }
                }
            }
        };

        setOnHierarchyChangeListener(mHierarchyChangeListener);
	}
	
	/**
	 * Called after every add or remove of a child window; it has no body.
	 */
	private void notifyWindowContentChanged() {
		
	}

	AbstractWindow getRootWindow() {
		return mRootWindow;
	}

	/**
	 * Requires a non-empty stack, since set(0) fails otherwise. The old root gets no state change;
	 * the new one gets STATE_ON_SHOW before being added as child 0, so it is drawn beneath every
	 * other window. mFrontWin and mBackWin are cleared without running animation cleanup.
	 */
	void replaceRootWindow(AbstractWindow rootWindow) {
		removeView(mRootWindow);
		mRootWindow = rootWindow;
        mRootWindow.onWindowStateChange(AbstractWindow.STATE_ON_SHOW);
		mViewsStack.set(0, mRootWindow);
        addView(rootWindow, 0);
        notifyWindowContentChanged();
        mFrontWin = null;
        mBackWin = null;
	}

    /**
     * Stack.peek throws EmptyStackException when the stack is empty.
     */
    public AbstractWindow getStackTopWindow() {
        return mViewsStack.peek();
    }

    /**
     * Only removes the stack entry; the view stays a child and receives no state change.
     */
    public boolean removeStackView(AbstractWindow window) {
        return mViewsStack.remove(window);
    }

    /**
     * Index 0 is the root; an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public AbstractWindow getWindow(int index) {
        return mViewsStack.elementAt(index);
    }

    public int getWindowCount() {
        return mViewsStack.size();
    }

    /**
     * Does nothing when the top window has exactly the same class. Otherwise the first window of
     * that class found from the bottom is removed from the stack and the layout, without any state
     * change, before the new window is pushed. Example: stack [Root, A, B] and a new A' of class A
     * gives [Root, B], then [Root, B, A'].
     */
    void pushSingleTopWindow(AbstractWindow forwardWin, boolean isAnimation) {
        AbstractWindow backWin = mViewsStack.peek();

        if (forwardWin.getClass().equals(backWin.getClass())) {
            return;
        }
        // The loop stops at the first match, so at most one older window of the class is removed.
        for (AbstractWindow window : mViewsStack) {
            if (window.getClass().equals(forwardWin.getClass())) {
                if (!YYTaskExecutor.isMainThread()) {
                    MLog.error(TAG, "pushSingleTopWindow:%s not in MainThread!", window.getName());
                } else if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "pushSingleTopWindow:%s in MainThread!", window.getName());
                }
                mViewsStack.remove(window);
                removeView(window);
                notifyWindowContentChanged();
                break;
            }
        }
        pushWindow(forwardWin, isAnimation);
    }
	
	void pushWindow(AbstractWindow inwindow, boolean isAnimation) {
        // Animates both windows and sends the attach event.
        pushWindow(inwindow, isAnimation, true, true);
    }
	
	void pushWindow(AbstractWindow inwindow, boolean isAnimation, boolean isFrontAni, boolean isBackAni) {
        // Keeps the attach event on.
        pushWindow(inwindow, isAnimation, isFrontAni, true, isBackAni);
    }

    void pushWindow(AbstractWindow inwindow, boolean isAnimation, boolean isFrontAni, boolean isFrontAttachLifeEvent, boolean isBackAni) {
        // The back window is hidden after a non-animated push.
        pushWindow(inwindow, isAnimation, isFrontAni, isFrontAttachLifeEvent, isBackAni, false);
    }
	
	void pushWindow(AbstractWindow inwindow, boolean isAnimation, boolean isFrontAni, boolean isFrontAttachLifeEvent, boolean isBackAni, boolean isNeedShowBackWin) {
        // A window that already has a parent is ignored, so the same window cannot be pushed
        // twice.
        if (inwindow.getParent() != null) {
            return ;
        }
		// A call off the main thread is only logged; the push still goes ahead.
		if (!YYTaskExecutor.isMainThread()) {
			MLog.error(TAG, "pushWindow:%s not in MainThread, ViewsStack size:%d!", inwindow.getName(), mViewsStack.size() );
		} else if (MLog.isLogLevelBlowInfo()){
			MLog.info(TAG, "pushWindow:%s in MainThread, ViewsStack size:%d!", inwindow.getName(), mViewsStack.size() );
		}
        // Finishes any running push or pop first, so mFrontWin and mBackWin can be reused.
        ensureAnimationFinished();
        mFrontWin = inwindow;
        // An empty stack throws only when the environment setting is on; otherwise mBackWin
        // becomes null and the push takes the immediate path.
        if (mViewsStack.size() == 0 &&SystemUtils.isShowEnvSetting()){
            throw new RuntimeException("ViewStack Empty!");
        }
        mBackWin = (mViewsStack.size() > 0) ? mViewsStack.peek() : null;
		if (!inwindow.isTransparent() && isAnimation) {
			inwindow.setEnableBackground(true);
		}
        if (inwindow.getVisibility() != View.VISIBLE) {
            inwindow.setVisibility(View.VISIBLE);
        }
		// Added as the last child, so it is drawn above every other window.
		addView(inwindow);
        notifyWindowContentChanged();
        // Clears translation, scale and alpha left over from an earlier animation on both windows.
        resetAniProperty(inwindow);
        resetAniProperty(mBackWin);
        if (mBackWin == null && SystemUtils.isShowEnvSetting()){
            throw new RuntimeException();
        }
        // Also taken when there is no back window. A running animator set is cancelled, which
        // makes its listener post cleanUpAnimation.
        if (!isAnimation || mBackWin == null) {
            if (mDefaultAnimatorSet != null && mDefaultAnimatorSet.isRunning()) {
                mDefaultAnimatorSet.cancel();
            }
            mViewsStack.push(inwindow);
            // STATE_ON_ATTACH is sent either before the other state changes or after them,
            // depending on the windowattacheventadjust flag. Both branches check
            // isFrontAttachLifeEvent, so it is delivered exactly once.
            if (isFrontAttachLifeEvent && mAttachEventAdjust) {
                inwindow.onWindowStateChange(AbstractWindow.STATE_ON_ATTACH);
            }
            if (isFrontAni) {
                inwindow.onWindowStateChange(AbstractWindow.STATE_ON_SHOW);
            }
            if (isBackAni && mBackWin != null) {
                mBackWin.onWindowStateChange(AbstractWindow.STATE_ON_HIDE);
            }
            // Unless the caller wants the back window kept visible, it becomes INVISIBLE under an
            // opaque window and GONE under a single-top window; GONE wins when both apply.
            if (!isNeedShowBackWin) {
                if (!inwindow.isTransparent() && mBackWin != null) {
                    mBackWin.setVisibility(View.INVISIBLE);
                }
                if (inwindow.isSingleTop() && mBackWin != null) {
                    mBackWin.setVisibility(View.GONE);
                }
            }
            if (isFrontAttachLifeEvent && !mAttachEventAdjust) {
                inwindow.onWindowStateChange(AbstractWindow.STATE_ON_ATTACH);
            }
            // No animation is pending, so the pair is cleared at once.
            mFrontWin = null;
            mBackWin = null;
        } else {
            // In the animated path the before-states come first, then the push and STATE_ON_ATTACH
            // (regardless of mAttachEventAdjust), and the after-states arrive later from
            // dealWithWindowAfterPush.
            if (isFrontAni) {
                inwindow.onWindowStateChange(AbstractWindow.STATE_BEFORE_PUSH_IN);
            }
            if (isBackAni && mBackWin != null) {
                mBackWin.onWindowStateChange(AbstractWindow.STATE_BEFORE_POP_OUT);
            }
			mViewsStack.push(inwindow);
            if (isFrontAttachLifeEvent) {
                inwindow.onWindowStateChange(AbstractWindow.STATE_ON_ATTACH);
            }
            startPushAnimation();
		}
        if (MLog.isLogLevelBlowInfo()){
            MLog.info(TAG, "pushWindow:%s, ViewsStack size:%d!", inwindow.getName(), mViewsStack.size() );
        }
	}

    /**
     * Puts the window directly beneath the target in both the stack and the child order, keeps it
     * INVISIBLE and sends only STATE_ON_ATTACH. Example: stack [Root, A, B] with target B gives
     * [Root, A, X, B].
     */
    void insertWindowAfter(AbstractWindow insertWindow, AbstractWindow targetWindow) {
        if (insertWindow.getParent() != null) {
            return ;
        }
        if (!YYTaskExecutor.isMainThread()) {
            MLog.error(TAG, "insertWindowAfter:%s not in MainThread, ViewsStack size:%d!", insertWindow.getName(), mViewsStack.size() );
        } else if (MLog.isLogLevelBlowInfo()){
            MLog.info(TAG, "insertWindowAfter:%s in MainThread, ViewsStack size:%d!", insertWindow.getName(), mViewsStack.size() );
        }
        // The target must be in both the stack and the child list; a window removed from the
        // layout by replaceWindow but still stacked aborts here.
        int targetIndex = mViewsStack.indexOf(targetWindow);
        if (targetIndex < 0) {
            MLog.error(TAG, "insertWindowAfter error :%s not find!", targetWindow.getName());
            return ;
        }
        int index = indexOfChild(targetWindow);
        if (index < 0) {
            MLog.error(TAG, "insertWindowAfter error :%s not find!", targetWindow.getName());
            return ;
        }
        mViewsStack.add(targetIndex, insertWindow);
        addView(insertWindow, index);
        if (insertWindow.getVisibility() != View.INVISIBLE) {
            insertWindow.setVisibility(View.INVISIBLE);
        }
        insertWindow.onWindowStateChange(AbstractWindow.STATE_ON_ATTACH);
        if (MLog.isLogLevelBlowInfo()){
            MLog.info(TAG, "insertWindowAfter:%s, ViewsStack size:%d!", insertWindow.getName(), mViewsStack.size() );
        }
    }
	
	/**
	 * pop到制定窗口，如若未找到，直接返回
	 * @param targetWnd
	 * @param isAnimation
	 * @return  是否找到相应窗口
	 */
	boolean popToWindow(AbstractWindow targetWnd, boolean isAnimation) {
		// Only the topmost window above the target is popped through popWindow(isAnimation), with
		// or without animation, so the target is made VISIBLE and gets its show states. Every
		// other window above the target is collected into toPop and removed directly.
		AbstractWindow topWin = null;
		ArrayList<AbstractWindow> toPop = new ArrayList<AbstractWindow>(3);
		if (mViewsStack.contains(targetWnd)) {
			AbstractWindow window = null;
            int count = mViewsStack.size();
			// Walks from the top down to index 1, never looking at the root. Example: stack [Root,
			// A, B, C] with target A: C becomes topWin, B goes into toPop, and the loop stops at
			// A. B is removed directly, then popWindow pops C and reveals A. With the root as
			// target, the loop runs to the end without breaking.
			for (int i = count - 1; i > 0; --i) {
				window = mViewsStack.get(i);
				if (window == targetWnd) {
					break;
				}
				if (topWin != null) {
					toPop.add(window);
				}
				//只找一次，即topWindow，也只有一个top window能得到真正执行pop动画，其他的直接做pop操作
				if (topWin == null) {
					topWin = window;
				}
			}
			// Windows removed here get STATE_ON_DETACH only, with no hide state.
			if (toPop.size() > 0) {
				for (AbstractWindow win : toPop) {
					mViewsStack.remove(win);
					if (!YYTaskExecutor.isMainThread()) {
						MLog.error(TAG, "popToWindow:%s not in MainThread, stack Size:%d!", win.getName(), mViewsStack.size() );
					} else if (MLog.isLogLevelBlowInfo()){
						MLog.info(TAG, "popToWindow:%s in MainThread, stack size:%d!", win.getName(), mViewsStack.size() );
					}
					removeView(win);
	                notifyWindowContentChanged();
					win.onWindowStateChange(AbstractWindow.STATE_ON_DETACH);
				}
			}
			// topWin is null when the target is already on top; nothing is popped and the method
			// still returns true.
			if (topWin != null) {
				popWindow(isAnimation);
			}
			if (targetWnd != null && MLog.isLogLevelBlowInfo()){
				MLog.info(TAG, "popToWindow:%s, ViewsStack size:%d!", targetWnd.getName(), mViewsStack.size() );
			}
			return true;
		} else {
			return false;
		}
	}
	
	void popWindow(boolean animated) {
        // Finishes any running push or pop first, so mFrontWin and mBackWin can be reused.
        ensureAnimationFinished();
		int size = mViewsStack.size();
		// The last remaining entry, normally the root, is never popped.
		if (size <= 1) {
			return;
		}
		// The popped window leaves, and the new top becomes the window revealed.
		mFrontWin = mViewsStack.pop();
        mBackWin = mViewsStack.peek();
        if (mFrontWin == mRootWindow || mFrontWin == null) {
            return;
        }
        if (mBackWin == null && SystemUtils.isShowEnvSetting()){
            throw new RuntimeException();
        }
		if (!YYTaskExecutor.isMainThread()) {
			MLog.error(TAG, "popWindow:%s not in MainThread, ViewsStack.size:%d!", mFrontWin.getName(), mViewsStack.size() );
		} else if (MLog.isLogLevelBlowInfo()){
			MLog.info(TAG, "popWindow:%s in MainThread, ViewsStack.size:%d!", mFrontWin.getName(), mViewsStack.size() );
		}
        if (RuntimeContext.sIsDebuggable) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(TAG, "PopWindow: " + mFrontWin + " ani:" + animated);
            }
        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "PopWindow: front %s back %s", mFrontWin.getName(), mBackWin == null ? "" : mBackWin.getName());
            }
        }
        resetAniProperty(mFrontWin);
        resetAniProperty(mBackWin);
        // The leaving window gets its background enabled only when the pop is animated.
        if (!mFrontWin.isTransparent() && animated) {
            mFrontWin.setEnableBackground(true);
            mFrontWin.invalidate();
        }
		// A push may have left the revealed window INVISIBLE or GONE, so it is shown again before
		// any state change.
		if (mBackWin != null && (mBackWin.getVisibility() != View.VISIBLE)) {
			mBackWin.setVisibility(View.VISIBLE);
		}
		// Immediate path: windowAnimations is zeroed in WindowManager.LayoutParams, and the params
		// go to DeviceManager.updateAndroidWindowLP only when the window is attached.
		if (!animated || mBackWin == null) {
            ViewGroup.LayoutParams layoutParam = mFrontWin.getLayoutParams();
            if (layoutParam != null && layoutParam instanceof WindowManager.LayoutParams){
                WindowManager.LayoutParams winLayoutParams = (WindowManager.LayoutParams) layoutParam;
                winLayoutParams.windowAnimations = 0;
                if (mFrontWin.getParent() != null) {
                    DeviceManager.updateAndroidWindowLP(getContext(), mFrontWin, layoutParam);
                }
            }
            // The order is front hide, back show, view removal, then front detach.
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_ON_HIDE);
            if (mBackWin != null) {
                mBackWin.onWindowStateChange(AbstractWindow.STATE_ON_SHOW);
            }
            removeView(mFrontWin);
            notifyWindowContentChanged();
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_ON_DETACH);
			if (MLog.isLogLevelBlowInfo()){
				MLog.info(TAG, "popWindow:%s, ViewsStack.size:%d!", mFrontWin.getName(), mViewsStack.size() );
			}
            // The back window is captured before the fields are cleared. After 300 ms its
            // animation properties are reset, unless a new push or pop is running by then.
            final AbstractWindow fBackWin = mBackWin;
            mFrontWin = null;
            mBackWin = null;
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPushing && !mIsPoping && fBackWin != null) {
                        resetAniProperty(fBackWin);
                    }
                }
            }, 300);
        } else {
            // In the animated path the view removal and detach happen later, in
            // dealWithWindowAfterPop.
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_BEFORE_POP_OUT);
            if (mBackWin != null) {
                mBackWin.onWindowStateChange(AbstractWindow.STATE_BEFORE_PUSH_IN);
            }
            startPopAnimation();
		}
	}
	
	void popToRootWindow(boolean isAnimation) {
		if (!MLog.isLogLevelAboveDebug()) {
			MLog.debug(TAG, "===PopToRootWindow");
		}
		AbstractWindow window = null;
        int count = mViewsStack.size();
        // A single entry means only the root is left, so there is nothing to pop.
        if (count == 1) {
        	return ;
        }
		// Removes every window from index count-2 down to 1, leaving the root and the top, then
		// pops the top. Example: [Root, A, B, C] removes B then A, giving [Root, C], and then C is
		// popped. Going downward keeps the lower indices valid while removing.
		for (int i = count - 2; i > 0; --i) {
            window = mViewsStack.remove(i);
            if (window != null) {
            	if (!YYTaskExecutor.isMainThread()) {
                MLog.error(TAG, "popToRootWindow:%s not in MainThread!", window.getName() );
            } else if (MLog.isLogLevelBlowInfo()){
                MLog.info(TAG, "popToRootWindow:%s in MainThread!", window.getName() );
            }
            }
            removeView(window);
            notifyWindowContentChanged();
            window.onWindowStateChange(AbstractWindow.STATE_ON_DETACH);
		}
        popWindow(isAnimation);
	}

    /**
     * Restores the four properties the animations change; a null window is ignored.
     */
    private void resetAniProperty(AbstractWindow view) {
        if (view == null) {
            return;
        }
        view.setTranslationX(0);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }

    /**
     * Set after each draw and cleared by the full-screen and orientation notifications. While it
     * is set and this view is INVISIBLE, measure and layout are skipped.
     */
    private boolean mBlockMeasureLayout = false;

    /**
     * Overwritten from settings in the root constructor.
     */
    private boolean mAttachEventAdjust = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mBlockMeasureLayout || getVisibility() != View.INVISIBLE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // onMeasure must still call setMeasuredDimension, so the last measured size is kept.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mBlockMeasureLayout || getVisibility() != View.INVISIBLE){
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mBlockMeasureLayout = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Brackets super.dispatchDraw so the hierarchy listener can tell that drawing is in
        // progress.
        mIsDispatchDrawing = true;
        super.dispatchDraw(canvas);
        mBlockMeasureLayout = true;
        mIsDispatchDrawing = false;
    }

    @Override
    public void notify(Notification notification) {
        // A screen-mode or orientation change needs a fresh measure, so blocking is lifted until
        // the next draw.
        if (notification.id == NotificationDef.N_FULL_SCREEN_MODE_CHANGE) {
            mBlockMeasureLayout = false;
        } else if (notification.id == NotificationDef.N_ORIENTATION_CHANGE) {
            mBlockMeasureLayout = false;
		} else if (notification.id == NotificationDef.N_ON_TRIM_MEMORY) {

            long curTime = SystemClock.uptimeMillis();
            // Throttles trims to one per 5000 ms. Example: last trim at 10000 ms uptime, a new one
            // at 13000 gives a difference of 3000, so it is ignored; at 15001 it is handled. The
            // -1 start lets the first trim through once uptime is past about 5 seconds.
            if ((curTime - mLastTrimTime) > 5000L) {
                mLastTrimTime = curTime;
            } else {
                return;
            }

            AbstractWindow curWin = getStackTopWindow();

            // A transparent top or animating window may let lower windows show through, so nothing
            // is recycled.
            if ((curWin != null && curWin.isTransparent()) || (mFrontWin != null && mFrontWin.isTransparent())) {
                return;
            }
            // 内存不足时，回收大图

            for (AbstractWindow window : mViewsStack) {
                if (window != null && window != mFrontWin && window != curWin) {
                    BigPicRecycler.recycleBigPicIfNeedWhenMemoryWarning(window);
                }
            }

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "recycleBigPicIfNeed");
            }
        }
    }

    /**
     * Uses the window's own view Animation if it has one; otherwise an alpha-and-scale animator
     * set for the alpha type, or a horizontal slide. Each ends by posting a runnable, tracked in
     * mRunnables, that calls dealWithWindowAfterPush. fWindow and fBackWindow are kept only in
     * debuggable builds, for logging, and are null otherwise.
     */
    private void startPushAnimation() {
        Animation animation = mFrontWin.getPushAnimation();
        final AbstractWindow fWindow = RuntimeContext.sIsDebuggable ? mFrontWin : null;
        final AbstractWindow fBackWindow = RuntimeContext.sIsDebuggable ? mBackWin : null;
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (RuntimeContext.sIsDebuggable) {
                                MLog.debug(TAG, "startPushAnimation front %s back %s end", fWindow, fBackWindow);
                            }
                            dealWithWindowAfterPush();
                            mRunnables.remove(this);
                        }
                    };
                    mRunnables.add(runnable);
                    post(runnable);
                }
            });
            // Only the front window runs a view Animation here; the back window stays in place.
            mIsPushing = true;
            mFrontWin.startAnimation(animation);
        } else if (mFrontWin.getPushAnimationType() == AbstractWindow.ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT) {
            mIsPushing = true;
            if (mDefaultAnimatorSet != null) {
                mDefaultAnimatorSet.cancel();
            }
            mFrontWin.setTranslationX(0);
            mFrontWin.setAlpha(0);
            mFrontWin.setScaleY(1.2f);

            ObjectAnimator frontAlpha = ObjectAnimator.ofFloat(mFrontWin, "alpha", 0, 1);
            ObjectAnimator frontYAnim = ObjectAnimator.ofFloat(mFrontWin, "scaleY", 1.2f, 1);
            ObjectAnimator frontXAnim = null;

            ObjectAnimator backAlpha = null;
            ObjectAnimator backYAnim = null;
            ObjectAnimator backXAnim = null;

            // With a back window of type 103 or 106, the front window keeps scaleX at 1 and the
            // back window is not animated. Otherwise both axes scale, and the back window fades
            // from 1 to 0 while growing to 1.2.
            if (mBackWin != null && mBackWin.getWindowType() == 103 || mBackWin.getWindowType() == 106) {
                mFrontWin.setScaleX(1);
                frontXAnim = ObjectAnimator.ofFloat(mFrontWin, "scaleX", 1, 1);
            } else {
                mFrontWin.setScaleX(1.2f);
                frontXAnim = ObjectAnimator.ofFloat(mFrontWin, "scaleX", 1.2f, 1);

                if (mBackWin != null) {
                    backAlpha = ObjectAnimator.ofFloat(mBackWin, "alpha", 1, 0);
                    backYAnim = ObjectAnimator.ofFloat(mBackWin, "scaleY", 1, 1.2f);
                    backXAnim = ObjectAnimator.ofFloat(mBackWin, "scaleX", 1, 1.2f);
                }
            }
            // A new set is built for each push, with the window's own push length.
            mDefaultAnimatorSet = new AnimatorSet();
            mDefaultAnimatorSet.setDuration(mFrontWin.getPushAniLength());
            mDefaultAnimatorSet.setInterpolator(new DecelerateInterpolator());
            mDefaultAnimatorSet.removeAllListeners();

            mDefaultAnimatorSet.addListener(new Animator.AnimatorListener() {
                // Cancelling an animator set also calls onAnimationEnd, so this flag keeps the end
                // runnable from being posted after a cancel.
                boolean isCanceled = false;
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (RuntimeContext.sIsDebuggable) {
                                    MLog.debug(TAG, "startPushAnimation front %s back %s end", fWindow.toString(), fBackWindow.toString());
                                }
                                if (mFrontWin != null && mFrontWin.isSupportHardwareAni()) {
                                    HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_NONE);
                                }
                                if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                                    HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_NONE);
                                }
                                dealWithWindowAfterPush();
                                mRunnables.remove(this);
                            }
                        };
                        mRunnables.add(runnable);
                        post(runnable);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!isCanceled) {
                        isCanceled = true;
                        if (RuntimeContext.sIsDebuggable) {
                            MLog.debug(TAG, "startPushAnimation front %s back %s cancle", fWindow.toString(), fBackWindow.toString());
                        }
                        // After a cancel only the properties are reset; mIsPushing stays set, so
                        // the after-push handling is left to the next ensureAnimationFinished.
                        post(mCleanUpAnimationRunnable);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The back animators are played only when all three were created.
            if (backAlpha != null && backXAnim != null && backYAnim != null) {
                mDefaultAnimatorSet.playTogether(frontAlpha, backAlpha, frontYAnim, backYAnim, frontXAnim, backXAnim);
            } else {
                mDefaultAnimatorSet.playTogether(frontAlpha, frontYAnim, frontXAnim);
            }

            // Hardware layers are used for the duration of the animation; the end runnable turns
            // them off again.
            if (mFrontWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mFrontWin);
            }
            if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mBackWin);
            }

            mDefaultAnimatorSet.start();

        } else {
            mIsPushing = true;
            if (mDefaultAnimatorSet != null) {
                mDefaultAnimatorSet.cancel();
            }
            mDefaultAnimatorSet = new AnimatorSet();
            // Slide: the front window moves from the full width to 0 while the back window moves
            // left by 30%. Example: with a width of 1080, the front starts at 1080 and the back
            // ends at -324.
            mFrontWin.setTranslationX(getWidth());
            ObjectAnimator frontAnim = ObjectAnimator.ofFloat(mFrontWin, "translationX", getWidth(),
                    0);
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(mBackWin, "translationX", 0,
                    -0.3f * getWidth());

            mDefaultAnimatorSet.setDuration(mFrontWin.getPushAniLength());
            mDefaultAnimatorSet.setInterpolator(new DecelerateInterpolator());
            mDefaultAnimatorSet.removeAllListeners();

            mDefaultAnimatorSet.addListener(new Animator.AnimatorListener() {
                boolean isCanceled = false;
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (RuntimeContext.sIsDebuggable) {
                                    MLog.debug(TAG, "startPushAnimation front %s back %s end", fWindow, fBackWindow);
                                }
                                if (mFrontWin != null && mFrontWin.isSupportHardwareAni()) {
                                    HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_NONE);
                                }
                                if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                                    HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_NONE);
                                }
                                dealWithWindowAfterPush();
                                mRunnables.remove(this);
                            }
                        };
                        mRunnables.add(runnable);
                        post(runnable);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!isCanceled) {
                        isCanceled = true;
                        if (RuntimeContext.sIsDebuggable) {
                            MLog.debug(TAG, "startPushAnimation front %s back %s cancel", fWindow.toString(), fBackWindow);
                        }
                        post(mCleanUpAnimationRunnable);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mDefaultAnimatorSet.playTogether(frontAnim, backAnim);

            if (mFrontWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mFrontWin);
            }
            if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mBackWin);
            }

            mDefaultAnimatorSet.start();
        }
    }

    private void startPopAnimation() {
        // Mirrors startPushAnimation, but each path ends in dealWithWindowAfterPop, and animator
        // sets use the fixed ANIMATOR_DURATION.
        Animation animation = mFrontWin.getPopAnimation();
        final AbstractWindow fFrontWin = RuntimeContext.sIsDebuggable ? mFrontWin : null;
        final AbstractWindow fBackWin = RuntimeContext.sIsDebuggable ? mBackWin : null;
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (RuntimeContext.sIsDebuggable) {
                                MLog.debug(TAG, "startPopAnimation front %s back %s end", fFrontWin.toString(), fBackWin.toString());
                            }
                            dealWithWindowAfterPop();
                            mRunnables.remove(this);
                        }
                    };
                    mRunnables.add(runnable);
                    post(runnable);
                }
            });
            mIsPoping = true;
            mFrontWin.startAnimation(animation);
        } else if (mFrontWin.getPushAnimationType() == AbstractWindow.ANIMATION_TYPE_ALPHA_IN_ALPHA_OUT) {
            mIsPoping = true;
            if (mDefaultAnimatorSet != null) {
                mDefaultAnimatorSet.cancel();
            }
            mDefaultAnimatorSet = new AnimatorSet();

            // The leaving window fades from 1 to 0 while the revealed window fades from 0 to 1.
            ObjectAnimator frontAlpha = ObjectAnimator.ofFloat(mFrontWin, "alpha", 1,0);
            ObjectAnimator backAlpha = ObjectAnimator.ofFloat(mBackWin, "alpha", 0,1);
            if (RuntimeContext.sIsDebuggable) {
                MLog.debug(TAG, "setX -0.3f%s", mBackWin.toString());
            }

            mDefaultAnimatorSet.setDuration(ANIMATOR_DURATION);
            mDefaultAnimatorSet.setInterpolator(new DecelerateInterpolator());
            mDefaultAnimatorSet.removeAllListeners();

            mDefaultAnimatorSet.addListener(new Animator.AnimatorListener() {
                boolean isCanceled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled){
                        Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (RuntimeContext.sIsDebuggable) {
                                MLog.debug(TAG, "startPopAnimation front %s back %s end", fFrontWin.toString(), fBackWin.toString());
                            }
                            if (mFrontWin != null && mFrontWin.isSupportHardwareAni()) {
                                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_NONE);
                            }
                            if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_NONE);
                            }
                            dealWithWindowAfterPop();
                            mRunnables.remove(this);
                        }
                        };
                        mRunnables.add(runnable);
                        post(runnable);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!isCanceled) {
                        isCanceled = true;
                        if (RuntimeContext.sIsDebuggable) {
                            MLog.debug(TAG, "startPopAnimation front %s back %s cancel", fFrontWin.toString(), fBackWin.toString());
                        }
                        post(mCleanUpAnimationRunnable);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mDefaultAnimatorSet.playTogether(frontAlpha,backAlpha);

            if (mFrontWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mFrontWin);
            }
            if (mBackWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mBackWin);
            }

            mDefaultAnimatorSet.start();
        }else {
            mIsPoping = true;
            if (mDefaultAnimatorSet != null) {
                mDefaultAnimatorSet.cancel();
            }
            mDefaultAnimatorSet = new AnimatorSet();
            mFrontWin.setTranslationX(0);
            // The leaving window slides from 0 to the full width while the revealed window returns
            // from -0.3 of the width. Example: with a width of 1080, the back window starts at
            // -324.
            ObjectAnimator frontAnim = ObjectAnimator.ofFloat(mFrontWin, "translationX", 0,
                    getWidth());
            ObjectAnimator backAnim = ObjectAnimator.ofFloat(mBackWin, "translationX",
                    -getWidth() * 0.3f, 0);
            if (RuntimeContext.sIsDebuggable) {
                MLog.debug(TAG, "setX -0.3f%s", mBackWin.toString());
            }

            mDefaultAnimatorSet.setDuration(ANIMATOR_DURATION);
            mDefaultAnimatorSet.setInterpolator(new DecelerateInterpolator());
            mDefaultAnimatorSet.removeAllListeners();

            mDefaultAnimatorSet.addListener(new Animator.AnimatorListener() {
                boolean isCanceled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled){
                        Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (RuntimeContext.sIsDebuggable) {
                                MLog.debug(TAG, "startPopAnimation front %s back %s end", fFrontWin.toString(), fBackWin.toString());
                            }
                            if (mFrontWin != null && mFrontWin.isSupportHardwareAni()) {
                                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_NONE);
                            }
                            if (mBackWin != null && mBackWin.isSupportHardwareAni()) {
                                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_NONE);
                            }
                            dealWithWindowAfterPop();
                            mRunnables.remove(this);
                        }
                        };
                        mRunnables.add(runnable);
                        post(runnable);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // As in the other handlers, the flag makes sure a cancel posts cleanup once
                    // and stops the end runnable.
                    if (!isCanceled) {
                        if (RuntimeContext.sIsDebuggable) {
                            MLog.debug(TAG, "startPopAnimation front %s back %s cancel", fFrontWin.toString(), fBackWin.toString());
                        }
                        isCanceled = true;
                        post(mCleanUpAnimationRunnable);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mDefaultAnimatorSet.playTogether(frontAnim, backAnim);

            if (mFrontWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mFrontWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mFrontWin);
            }
            if (mBackWin.isSupportHardwareAni()) {
                HardwareUtils.setLayerType(mBackWin, View.LAYER_TYPE_HARDWARE);
                HardwareUtils.buildLayer(mBackWin);
            }

            mDefaultAnimatorSet.start();
        }
    }

    /**
     * Resets properties first, then hides the covered window when the front is opaque and sends
     * the after-states. A single-top front window makes the covered window GONE.
     */
    private void dealWithWindowAfterPush() {
        cleanUpAnimation();
        if (mFrontWin != null && mBackWin != null) {
            if (!mFrontWin.isTransparent()) {
                mBackWin.setVisibility(View.INVISIBLE);
            }
            mBackWin.onWindowStateChange(AbstractWindow.STATE_AFTER_POP_OUT);
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_AFTER_PUSH_IN);
            if (mFrontWin.isSingleTop()) {
                mBackWin.setVisibility(View.GONE);
            }
        }
        mIsPushing = false;
        mFrontWin = null;
        mBackWin = null;
        // Dropping the listeners keeps a later cancel of this finished set from posting cleanup.
        if (mDefaultAnimatorSet != null) {
            mDefaultAnimatorSet.removeAllListeners();
        }
    }

    /**
     * Sends the after-states before the leaving view is removed and detached.
     */
    private void dealWithWindowAfterPop() {
        cleanUpAnimation();
        if (mFrontWin != null && mBackWin != null) {
            mBackWin.onWindowStateChange(AbstractWindow.STATE_AFTER_PUSH_IN);
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_AFTER_POP_OUT);
            try {
                removeView(mFrontWin);
            } catch (NullPointerException e) {
                MLog.error(TAG, "startPopAnimation", e);
                throw e;
            }
            notifyWindowContentChanged();
            mFrontWin.onWindowStateChange(AbstractWindow.STATE_ON_DETACH);
        }
        mIsPoping = false;
        mFrontWin = null;
        mBackWin = null;
        if (mDefaultAnimatorSet != null) {
            mDefaultAnimatorSet.removeAllListeners();
        }
    }

    /**
     * Unposts any queued end runnables, then runs the matching finishing routine at once, so
     * callers can change the stack right after.
     */
    private void ensureAnimationFinished() {
        if (mRunnables.size() > 0) {
            for (Runnable runnable : mRunnables) {
                removeCallbacks(runnable);
            }
            mRunnables.clear();
        }
        // With no push or pop in progress, only leftover animation properties are reset.
        if (!mIsPushing && !mIsPoping) {
            cleanUpAnimation();
        }
        if (mIsPushing) {
            dealWithWindowAfterPush();
        }
        if (mIsPoping) {
            dealWithWindowAfterPop();
        }
        SystemUtils.cancelGc();
    }

    /**
     * Stops both the view Animation and any View.animate() run, and resets properties. It does not
     * cancel mDefaultAnimatorSet.
     */
    private void cleanUpAnimation() {
        if (mFrontWin != null) {
            mFrontWin.setAnimation(null);
            mFrontWin.animate().cancel();
            resetAniProperty(mFrontWin);
            if (RuntimeContext.sIsDebuggable) {
                MLog.debug(TAG, "reset front %s", mFrontWin.toString());
            }
        }
        if (mBackWin != null) {
            mBackWin.setAnimation(null);
            mBackWin.animate().cancel();
            resetAniProperty(mBackWin);
            if (RuntimeContext.sIsDebuggable) {
                MLog.debug(TAG, "reset back %s", mBackWin.toString());
            }
        }
        // Drops a pending cleanup posting so it does not run again later.
        removeCallbacks(mCleanUpAnimationRunnable);
    }

    /**
     * Swaps only the child view: the stack is left unchanged and no state is sent. Adding at i
     * before removing keeps the position. Example: children [Root, A, B], replacing A with X gives
     * [Root, X, A, B], then [Root, X, B].
     */
    public void replaceWindow(AbstractWindow deleteWindow, AbstractWindow abstractWindow) {
        if (deleteWindow == null || abstractWindow == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == deleteWindow) {
                addView(abstractWindow, i);
                removeView(deleteWindow);
                notifyWindowContentChanged();
                break;
            }
        }
    }

    /**
     * Also stays true after a cancelled animator set, until the next ensureAnimationFinished.
     */
    public boolean isWindowAnimating() {
        return mIsPushing || mIsPoping;
    }

    /**
     * Checks stack membership, not the child list.
     */
    public boolean isWinInStack(AbstractWindow window) {
        return mViewsStack.contains(window);
    }
}
