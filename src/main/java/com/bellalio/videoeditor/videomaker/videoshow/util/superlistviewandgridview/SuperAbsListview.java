/*
 * Places a SwipeRefreshLayout, holding the list that the subclass builds in createList, under a
 * bottom-centred ProgressBar inside one FrameLayout. The scroll listener set in the constructor
 * raises loadingMore and calls the load-more listener once the last visible position reaches the
 * threshold. The flag stays up until hideLoadMoreProgress, so the caller must call it after each
 * load, or no further requests follow. showLoadMoreProgress only shows the spinner and leaves the
 * flag alone.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A list or grid inside a pull-to-refresh layout, with a spinner at the bottom while more items
 * load. Scrolling to within itemsBeforeMore items of the end asks the load-more listener for more,
 * once until the spinner is hidden again.
 */
public abstract class SuperAbsListview<T extends AbsListView> extends FrameLayout {

    protected final SwipeRefreshLayout swipeToRefresh;
    protected final T list;
    protected final ProgressBar moreProgress;
    private OnLoadMoreListener loadMoreListener;
    /**
     * With the default of 1, a request fires once the last item is on screen.
     */
    private int itemsBeforeMore = 1;
    private boolean loadingMore = false;

    public SuperAbsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        // createList runs inside this constructor, before the subclass's own field initialisers,
        // so it must not depend on those fields.
        list = createList(context, attrs);
        swipeToRefresh.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        // Added after the refresh layout, so the spinner draws on top of the list.
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // A list keeps one scroll listener, so calling list.setOnScrollListener later through
        // getList would switch off the load-more check.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: items 10 to 14 visible of 20, with itemsBeforeMore 5, give last 14, and
                // 14 >= 15 fails; one row further, last 15 passes.
                int last = firstVisibleItem + visibleItemCount - 1;
                // An empty list gives last -1, which would pass the threshold check, so
                // totalItemCount > 0 keeps it from asking for more.
                if (loadMoreListener != null && !loadingMore && totalItemCount > 0
                        && last >= totalItemCount - itemsBeforeMore) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore(totalItemCount, itemsBeforeMore, last);
                }
            }
        });
    }

    /** Makes the list or grid that this view shows. */
    protected abstract T createList(Context context, AttributeSet attrs);

    public T getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColors(int... colors) {
        swipeToRefresh.setColorSchemeColors(colors);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener, int itemsBeforeMore) {
        this.loadMoreListener = listener;
        this.itemsBeforeMore = itemsBeforeMore;
    }

    public void showLoadMoreProgress() {
        moreProgress.setVisibility(VISIBLE);
    }

    /** Hides the spinners; the list may ask for more again. */
    public void hideLoadMoreProgress() {
        moreProgress.setVisibility(GONE);
        swipeToRefresh.setRefreshing(false);
        // Clearing the flag re-arms the scroll check, so the next onScroll near the end asks
        // again.
        loadingMore = false;
    }
}
