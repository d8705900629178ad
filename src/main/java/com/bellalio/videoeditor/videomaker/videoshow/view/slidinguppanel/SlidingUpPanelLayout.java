package com.bellalio.videoeditor.videomaker.videoshow.view.slidinguppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, filling the layout, and a panel that lies over its bottom. The
 * collapsed panel shows its top panelHeight pixels; it can be dragged up until it is expanded and
 * its whole height shows. Let go, it settles to the nearer end.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * slideOffset goes from 0, collapsed, to 1, expanded.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        }
    }

    private final List<PanelSlideListener> listeners = new ArrayList<PanelSlideListener>();
    private PanelState panelState = PanelState.COLLAPSED;
    private ViewDragHelper dragHelper;
    private int panelHeight;
    private float slideOffset;

    public SlidingUpPanelLayout(Context context) {
        super(context);
        init();
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        panelHeight = Math.round(68 * getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 0.5f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getPanel();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(expandedTop(), Math.min(top, collapsedTop()));
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return collapsedTop() - expandedTop();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    setPanelStateInternal(PanelState.DRAGGING);
                } else if (state == ViewDragHelper.STATE_IDLE && getPanel() != null) {
                    setPanelStateInternal(getPanel().getTop() <= expandedTop() ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                int range = collapsedTop() - expandedTop();
                slideOffset = range <= 0 ? 0 : (collapsedTop() - top) / (float) range;
                for (PanelSlideListener listener : new ArrayList<PanelSlideListener>(listeners)) {
                    listener.onPanelSlide(changedView, slideOffset);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean up = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), up ? expandedTop() : collapsedTop());
                invalidate();
            }
        });
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight;
    }

    private int expandedTop() {
        View panel = getPanel();
        int h = panel == null ? 0 : panel.getMeasuredHeight();
        return Math.min(collapsedTop(), getMeasuredHeight() - getPaddingBottom() - h);
    }

    private void setPanelStateInternal(PanelState state) {
        if (state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        for (PanelSlideListener listener : new ArrayList<PanelSlideListener>(listeners)) {
            listener.onPanelStateChanged(getPanel(), previous, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int heightSpec;
            if (i == 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, innerHeight), MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop();
            if (i == 1) {
                top = panelState == PanelState.EXPANDED ? expandedTop() : collapsedTop();
            }
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return dragHelper.getCapturedView() != null || dragHelper.isViewUnder(getPanel(), (int) event.getX(), (int) event.getY());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
