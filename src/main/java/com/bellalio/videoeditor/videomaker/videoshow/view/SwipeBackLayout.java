/*
 * A ViewDragHelper drives the swipe. onInterceptTouchEvent and onTouchEvent pass touches to the
 * helper, and the helper asks the callback built in init which child may move and where it may go.
 * Only the first child is dragged, and only horizontally. On release the helper starts animating
 * the child to one edge, and computeScroll steps that animation frame by frame. The finished flag
 * is set when the child reaches the right edge; it blocks later captures and lets the listener
 * fire at most once.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the content be dragged to the right. Let go past a third of the width, or flung to the
 * right, it slides out and the listener is told; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBackFinished();
    }

    /**
     * Finishes the activity when the content has been swiped away.
     */
    public static class DefaultSwipeBackListener implements SwipeBackListener {
        private final Activity activity;

        public DefaultSwipeBackListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBackFinished() {
            activity.finish();
            // Zero animations make the activity vanish at once, since its content has already slid
            // off screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    private ViewDragHelper dragHelper;
    private SwipeBackListener swipeBackListener;
    /**
     * This is set once the child reaches the right edge and is never reset, so after one finished
     * swipe the child can't be captured again.
     */
    private boolean finished;

    public SwipeBackLayout(Context context) {
        super(context);
        init();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child can be grabbed, and nothing can be grabbed after the swipe
                // has finished.
                return !finished && child == getChildAt(0);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The child stays between its home position and fully off the right edge, so a
                // drag to the left stops at 0.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Vertical movement is locked, so the child keeps its top at 0.
                return 0;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper treat a horizontal move past the touch slop as a
                // drag.
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // For example, with width 900, a child let go at left 301 is past 900 / 3 = 300
                // and slides out. At left 300 it needs a rightward fling faster than four times
                // the helper's minimum velocity. The integer division rounds the third down.
                boolean out = child.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 4;
                dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
                // settleCapturedViewAt only starts the animation; this redraw is what makes
                // computeScroll run and advance it.
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // The getWidth() > 0 check stops a view that has not been laid out yet, where 0 >=
                // 0 holds, from counting as finished.
                if (left >= getWidth() && getWidth() > 0 && !finished) {
                    finished = true;
                    if (swipeBackListener != null) {
                        swipeBackListener.onSwipeBackFinished();
                    }
                }
            }
        });
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // The event is always consumed, so the helper receives the rest of the gesture after DOWN.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the child one step and returns true while the settle
        // animation is still running; posting another frame keeps it going until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
