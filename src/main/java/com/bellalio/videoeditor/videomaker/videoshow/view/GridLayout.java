/*
 * Places the views from an adapter in rows of three equal-width cells, filling each row from left
 * to right. onMeasure gives every child exactly the cell width, lets it choose its height, and
 * sums the tallest height of each row. onLayout reuses those measured heights, so it depends on
 * onMeasure having run first. Inside its row, each child keeps its own height and is not stretched
 * to the row's height.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the adapter's views out in rows of COLUMNS equal cells; each row is as high as its
 * tallest cell.
 */
public class GridLayout extends ViewGroup {

    public interface GridAdapter {
        View getView(int index);

        int getCount();
    }

    private static final int COLUMNS = 3;

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the cells with the adapter's views.
     */
    public void setGridAdapter(GridAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i);
            // Views the adapter returns as null are skipped, so a later child's index can be lower
            // than its adapter index.
            if (child != null) {
                addView(child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder: 1000 pixels of width with 10 pixels of padding on
        // each side gives cells of 326 pixels and leaves 2 pixels unused at the right.
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row ends after every third child or at the last child, so a short last row still
            // counts: seven children add three row heights, at indexes 2, 5 and 6.
            if (i % COLUMNS == COLUMNS - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * cell;
            child.layout(left, top, left + cell, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // Only full rows move top down. After the last child nothing more is placed, so a
            // short last row needs no step.
            if (i % COLUMNS == COLUMNS - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
