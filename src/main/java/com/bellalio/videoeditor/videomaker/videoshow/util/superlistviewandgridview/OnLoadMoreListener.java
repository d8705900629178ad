package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

/**
 * Told when a list has been scrolled near its end, so that the next page can be fetched.
 */
public interface OnLoadMoreListener {
    /**
     * @param totalItemCount        the items the list holds
     * @param itemsBeforeMore       how close to the end the list asks for more
     * @param lastVisiblePosition   the last position on screen
     */
    void onLoadMore(int totalItemCount, int itemsBeforeMore, int lastVisiblePosition);
}
