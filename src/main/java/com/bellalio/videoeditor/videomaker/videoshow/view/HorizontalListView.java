/*
 * Shows every adapter item as a child, side by side and shifted left by scrollOffset. It scrolls
 * by changing that offset and laying the children out again, not by scrolling the view's canvas.
 * Touches go to a GestureDetector: a drag moves the offset directly, a fling runs a Scroller that
 * computeScroll advances on each frame, and a tap is matched to a child by its hit rectangle. The
 * children are rebuilt from the adapter only when dataChanged is set, by setAdapter or by the
 * observer; every other layout only moves them.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in a row and scrolls sideways, by drag or fling. Every item of
 * the adapter is a child (the lists it shows are short), as high as the list; a tap on an item
 * reaches the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The number of pixels the content is moved left, kept between 0 and maxOffset by scrollTo and
     * by the check at the end of onLayout.
     */
    private int scrollOffset = 0;
    private int contentWidth = 0;
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both callbacks rebuild all the children at the next layout, because the children are
            // taken fresh from the adapter.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a finger goes down. Returning true is what makes the
                // detector report the scroll, fling and tap events that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so moving the finger left gives a
                // positive value and shows items further to the right.
                scrollTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason as in onScroll, and the fling can
                // end anywhere from 0 to maxOffset.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // The child index is the adapter position, because onLayout adds every
                        // item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left edge already includes -scrollOffset, so adding the offset back gives
            // the item's place in the content.
            scrollTo(getChildAt(position).getLeft() + scrollOffset);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, even one a child then handles, so drags and flings
        // work over any item.
        boolean handled = gestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children still get the down and up of a tap, but as soon as a move arrives this view
        // takes over the rest of the gesture.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    private int maxOffset() {
        // With content 900 pixels wide in a 400 pixel view the offset can go up to 500; content
        // narrower than the view gives 0.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollTo(int offset) {
        int clamped = Math.max(0, Math.min(maxOffset(), offset));
        // If the clamped offset is unchanged, as at either end, the layout pass is skipped.
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child chooses its own width but always gets the list's full height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int w = child.getMeasuredWidth();
            child.layout(x - scrollOffset, 0, x - scrollOffset + w, height);
            x += w;
        }
        contentWidth = x;
        // When the data shrinks, the old offset can lie past the new end. It is clamped here, and
        // one more layout puts the children in their new places.
        if (scrollOffset > maxOffset()) {
            scrollOffset = maxOffset();
            requestLayout();
        }
    }
}
