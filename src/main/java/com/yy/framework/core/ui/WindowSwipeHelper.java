package com.yy.framework.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.yy.base.logger.MLog;

/**
 * Swipe-back for an AbstractWindow: a rightward drag scrolls the window's content right
 * (scrollX below 0); on release it either slides out and asks the UICallBacks to pop the window,
 * or slides back.
 */
public class WindowSwipeHelper {
    private static final String TAG = "WindowSwipeHelper";
    private static final int SHADOW_COLOR = 0x44000000;
    /**
     * Lower bound in ms for a snap, so a tiny leftover distance still animates visibly.
     */
    private static final int MIN_SNAP_DURATION = 100;

    private final AbstractWindow mWindow;
    private final UICallBacks mCallBacks;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mFlingVelocity;
    private final int mMaxFlingVelocity;
    private final int mShadowWidth;
    private final Paint mShadowPaint = new Paint();

    private VelocityTracker mVelocityTracker;
    private boolean mSwipeLeftGesture;
    private boolean mDragging;
    private boolean mUnableToDrag;
    private boolean mExiting;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private int mWidth;

    public WindowSwipeHelper(AbstractWindow window, UICallBacks callBacks) {
        mWindow = window;
        mCallBacks = callBacks;
        Context context = window.getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // Four times the system minimum, so only a clear flick decides the exit on release.
        mFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // 10 dp rounded to pixels and never below 1: density 2.75 gives 27.5 + 0.5, so 28 px.
        mShadowWidth = Math.max(1, (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f));
        // Window coordinates: the shadow always sits just left of the content at x = 0.
        mShadowPaint.setShader(new LinearGradient(-mShadowWidth, 0, 0, 0,
                0x00000000, SHADOW_COLOR, Shader.TileMode.CLAMP));
    }

    /** true: a leftward drag is swallowed by the window; false: it is left to the children. */
    public void setSwipeLeftGesture(boolean swipeLeftGesture) {
        mSwipeLeftGesture = swipeLeftGesture;
    }

    public void draw(Canvas canvas, Rect windowRect) {
        // The shadow shows only while the content is moved right.
        if (mWindow.getScrollX() >= 0) {
            return;
        }
        canvas.drawRect(-mShadowWidth, windowRect.top, 0, windowRect.bottom, mShadowPaint);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mExiting) {
            return true; // the window is leaving: children get nothing more
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            // A down on content that is already offset is intercepted at once.
            return mDragging;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && !mDragging) {
            checkStartDrag(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The drag ends with the gesture; the next down decides again.
            mDragging = false;
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mExiting) {
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev); // may follow onInterceptTouchEvent's handling of the same down
            return true;
        }
        if (mVelocityTracker == null) {
            return true; // no down seen
        }
        mVelocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE && (mDragging || checkStartDrag(ev))) {
            float x = ev.getX();
            // A rightward finger move lowers scrollX; the clamp keeps it in [-width, 0], so
            // content never moves left of its place or more than one width right.
            int scrollX = mWindow.getScrollX() - (int) (x - mLastX);
            mLastX = x;
            mWindow.scrollTo(Math.max(-mWindow.getWidth(), Math.min(0, scrollX)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Pixels per second, capped at the system maximum fling velocity.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            float xVelocity = mVelocityTracker.getXVelocity();
            // Released here; the next down obtains a new tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            // With no offset there is nothing to snap, and no exit is started.
            if (mWindow.getScrollX() < 0) {
                snapToDestinationForLeftScrollWindow(xVelocity, mWindow.getWidth());
            }
        }
        return true;
    }

    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mWindow.scrollTo(mScroller.getCurrX(), 0);
            if (!mScroller.isFinished()) {
                mWindow.postInvalidateOnAnimation();
                return;
            }
        }
        // Reached on the frame after the exit snap ends, or right away when the scroller is
        // already finished.
        if (mExiting && mScroller.isFinished()) {
            mExiting = false; // notify only once
            MLog.info(TAG, "swiped out: %s", mWindow.getName());
            // Posted: popping the window removes views, which must not happen inside a draw pass.
            if (mCallBacks != null) {
                mWindow.post(() -> mCallBacks.onWindowExitEvent(false));
            }
        }
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        mWindow.invalidate(); // the shadow follows the content
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
    }

    /** Drags the content right by deltaX (left when negative), keeping the offset in [0, width]. */
    public void onXDrag(int deltaX) {
        if (mExiting) {
            return;
        }
        mScroller.forceFinished(true);
        int width = mWindow.getWidth();
        // The offset is -scrollX: scrollX -100 with deltaX 30 gives 130, never more than the width
        // or less than 0.
        int offset = Math.max(0, Math.min(width, -mWindow.getScrollX() + deltaX));
        mWindow.scrollTo(-offset, 0);
    }

    /**
     * Slides the window out to the right (then asks for it to be popped) when it is past half of
     * pixelsMax or flung right; otherwise slides it back. A fast leftward fling always slides back.
     */
    public void snapToDestinationForLeftScrollWindow(float xVelocity, int pixelsMax) {
        if (mExiting) {
            return;
        }
        if (pixelsMax <= 0) {
            // Before layout the view width is 0; the last size from onSizeChanged is used instead.
            pixelsMax = mWindow.getWidth() > 0 ? mWindow.getWidth() : mWidth;
        }
        int scrollX = mWindow.getScrollX();
        int offset = -scrollX;
        // Width 1080: offset 600 exits unless flung left faster than mFlingVelocity; offset 300
        // exits only on a rightward fling above it. A zero width never exits.
        boolean exit = pixelsMax > 0 && (xVelocity > mFlingVelocity
                || (offset > pixelsMax / 2 && xVelocity >= -mFlingVelocity));
        int target = exit ? -pixelsMax : 0;
        int dx = target - scrollX;
        // Time scales with the distance left: dx 540 of 1080 takes half of
        // WINDOW_ANIMATOR_DURATION, and never less than 100 ms.
        int duration = pixelsMax > 0
                ? Math.max(MIN_SNAP_DURATION, AbstractWindow.WINDOW_ANIMATOR_DURATION * Math.abs(dx) / pixelsMax)
                : MIN_SNAP_DURATION;
        MLog.debug(TAG, "snap exit=%b offset=%d v=%f", exit, offset, xVelocity);
        mScroller.forceFinished(true);
        // Set before scrolling, so every later touch is swallowed until the exit is reported.
        mExiting = exit;
        mScroller.startScroll(scrollX, 0, dx, 0, duration);
        mWindow.postInvalidateOnAnimation();
    }

    private void onDown(MotionEvent ev) {
        mScroller.forceFinished(true); // stops a snap-back where it is
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        // Content caught while offset (e.g. snapping back) is dragged from where it is.
        mDragging = mWindow.getScrollX() < 0;
        mUnableToDrag = false;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
    }

    /** Starts a drag once the finger moved past the slop mostly horizontally. */
    private boolean checkStartDrag(MotionEvent ev) {
        if (mUnableToDrag) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(ev.getY() - mDownY);
        // Horizontal movement must exceed twice the vertical, so diagonal moves stay with the
        // children.
        if (absDx > mTouchSlop && absDx > absDy * 2) {
            if (dx > 0 || mSwipeLeftGesture) {
                mDragging = true;
                // The drag starts from here, so the content does not jump by the slop distance.
                mLastX = ev.getX();
            } else {
                mUnableToDrag = true; // leftward: the children keep this gesture
            }
        } else if (absDy > mTouchSlop) {
            mUnableToDrag = true; // vertical gesture
        }
        return mDragging;
    }
}
