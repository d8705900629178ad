/*
 * Feeds a grid or list with one VideoItemView per video plus a trailing ExtraItemView, and passes
 * each video view's image and path to a shared VideoThumbnailHolder for asynchronous thumbnail
 * loading. Item size and the add-more flag are stored here and pushed to every view in getView.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.VideoItem;

public class VideoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VideoItem> mLists;

    private VideoThumbnailHolder mVideoThumbnailHolder;

    /**
     * Defaults to true, so the trailing tile offers creating a new video until told otherwise.
     */
    private boolean isAddMore = true;
    private int mItemSize;

    public VideoAdapter(Context context) {
        mContext = context;
        mLists = new ArrayList<VideoItem>();
        mVideoThumbnailHolder = new VideoThumbnailHolder();
    }

    /**
     * Replaces the whole content rather than appending: the adapter's list is cleared and refilled
     * from the given one.
     */
    public void addList(ArrayList<VideoItem> list) {
        mLists.clear();
        mLists.addAll(list);

        notifyDataSetChanged();
    }

    public void cleanUp() {
        mVideoThumbnailHolder.cleanup();
    }

    public void setItemSize(int size) {
        mItemSize = size;

        notifyDataSetChanged();
    }

    public void setAddMore(boolean addMore) {
        isAddMore = addMore;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra slot for the trailing tile; with an empty list the count is 1 and only that
        // tile is shown.
        return mLists.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (position == mLists.size()) {
            // The adapter declares a single view type, so a recycled view may be of either class
            // and its type is checked before reuse.
            if (null == convertView || !(convertView instanceof ExtraItemView)) {
                convertView = new ExtraItemView(mContext);
            }

            ((ExtraItemView) convertView).setItemSize(mItemSize);
            ((ExtraItemView) convertView).setAddMore(isAddMore);
        } else {
            if (null == convertView || !(convertView instanceof VideoItemView)) {
                convertView = new VideoItemView(mContext);
            }

            ((VideoItemView) convertView).setItemSize(mItemSize);
            ((VideoItemView) convertView).setVideoPath(mLists.get(position).filePath);

            // Must run after setVideoPath, because the path read back from the view is both the
            // cache key and the request key for the thumbnail.
            mVideoThumbnailHolder.loadVideoThumb(((VideoItemView) convertView).getImageView(), ((VideoItemView) convertView).getVideoPath());
        }

        return convertView;
    }
}
