/*
 * Wraps the caller's adapter in an inner adapter that puts header rows before the items, so the
 * grid itself only sees that inner adapter. Each header fills columns() cells. The first cell
 * holds the header inside a FullWidthCell as wide as the grid's content, and the rest are
 * RowFiller views that take the header's height. Changes in the item adapter reach the grid
 * through an observer that the inner adapter forwards. Adding or removing a header notifies the
 * inner adapter directly.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, each as wide as the grid. A header takes a whole
 * row: its view sits in the row's first cell, stretched across the grid, and the other cells of
 * the row are empty. Item positions (in clicks) count the header rows' cells first.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    private ListAdapter itemAdapter;
    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        headerAdapter.notifyDataSetChanged();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        if (removed) {
            headerAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (itemAdapter != null) {
            // Detaching the forwarder from the old adapter stops its changes from refreshing this
            // grid after it is replaced.
            itemAdapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        itemAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(headerAdapter.observer);
        }
        // The grid always gets the header adapter, even for a null adapter, so headers still show
        // with no items.
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        // Clamps to one, so header cell counts and the divisions in getView never use zero or a
        // negative column count.
        return Math.max(1, getNumColumns());
    }

    /** The items with the header rows in front. */
    private class HeaderAdapter extends BaseAdapter {

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int headerCells() {
            // Example: 2 headers on a 3-column grid take cells 0 to 5, and item 0 of the wrapped
            // adapter sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + (itemAdapter != null ? itemAdapter.getCount() : 0);
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            // Header cells have no item and id -1, and later positions are shifted back by the
            // header cell count.
            return position < cells ? null : itemAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : itemAdapter.getItemId(position - cells);
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Header cells are never enabled, which is why areAllItemsEnabled returns false.
            return position >= cells && itemAdapter.isEnabled(position - cells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return itemAdapter != null ? itemAdapter.getViewTypeCount() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // ITEM_VIEW_TYPE_HEADER_OR_FOOTER is negative, so the grid does not recycle header
            // cells, and getView builds fresh wrappers for them.
            return position < cells ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : itemAdapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return itemAdapter.getView(position - cells, convertView, parent);
            }
            // Example with 3 columns: position 4 is in header 1's row, and since 4 % 3 is 1 it
            // gets a RowFiller.
            View header = headers.get(position / columns());
            if (position % columns() != 0) {
                return new RowFiller(getContext(), header);
            }
            // A view can have only one parent, so the header is taken out of a FullWidthCell from
            // an earlier pass before it goes into the new one.
            ViewGroup old = (ViewGroup) header.getParent();
            if (old instanceof FullWidthCell) {
                old.removeView(header);
            }
            FullWidthCell cell = new FullWidthCell(getContext());
            cell.addView(header);
            return cell;
        }
    }

    /** Holds a header and measures it as wide as the grid. */
    private class FullWidthCell extends FrameLayout {
        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its side padding gives the header the whole row
            // instead of one column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as high as the header. */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the header's last measured height, so the filler matches the height of the
            // row's first cell.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }
}
