/*
 * Shows the project's clips as a column with a header above a grid; SortClipAdapter copies the
 * clip list and builds each square thumbnail cell in code. A single-thread executor reads the
 * thumbnails off the UI thread, keeps them in an LRU cache keyed by path and trim start, and posts
 * each one back only if its cell still shows the same clip. A drag starts in the grid's long-click
 * listener, which sets dragFrom, and ends on release in the grid's touch listener. There moveClip
 * reorders the adapter's list, the caller's list and the selection index together. Once the view
 * has a width, layout requests are dropped until allowLayout is set.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The project's clips as a grid of thumbnails under a small header. A tap on a clip goes to the
 * grid's item click listener. When the adapter is draggable and movable, a long press picks a
 * clip up and letting go over another place moves it there.
 */
public class StoryBoardView extends LinearLayout {

    /**
     * onClipMoved is called once for each real move, with the old and new index. onMoveFinished
     * follows every release of a dragged clip, even when nothing moved.
     */
    public interface ClipMoveListener {
        void onClipMoved(int fromPosition, int toPosition);

        void onMoveFinished();
    }

    public interface ClipSelectListener {
        void onClipChanged(MediaClip clip);

        void onClipRemoved(MediaClip clip);
    }

    /**
     * Thumbnails of the clips, with the selected one under the selection background.
     */
    public class SortClipAdapter extends BaseAdapter {
        private final List<MediaClip> clips = new ArrayList<MediaClip>();
        private boolean draggable;
        /**
         * Dragging needs both flags to be true. draggable starts out false, so a caller has to
         * switch it on.
         */
        private boolean movable = true;
        private int selectBackground;
        /**
         * The index of the highlighted clip, or -1 for none. moveClip keeps it pointing at the
         * same clip as the clips shift.
         */
        private int selection = -1;

        void setClips(List<MediaClip> list) {
            // Copies the items, so later changes to the caller's list do not reach the grid until
            // setClips runs again; moveClip updates both lists itself.
            clips.clear();
            if (list != null) {
                clips.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }

        public void setMovable(boolean movable) {
            this.movable = movable;
        }

        public void setSelectBackground(int resId) {
            selectBackground = resId;
            notifyDataSetChanged();
        }

        public void setSelection(int position) {
            selection = position;
            notifyDataSetChanged();
        }

        public MediaClip getClip(int position) {
            return position >= 0 && position < clips.size() ? clips.get(position) : null;
        }

        @Override
        public int getCount() {
            return clips.size();
        }

        @Override
        public Object getItem(int position) {
            return getClip(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when clips are moved.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A new cell stacks three views: the thumbnail, a mask over it that carries the
            // selection background, and the one-based index at the top left. The holder kept in
            // the tag saves finding them again.
            if (convertView == null) {
                FrameLayout item = new FrameLayout(getContext());
                item.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                holder = new ItemHolder();
                holder.image = new ImageView(getContext());
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setBackgroundColor(Color.DKGRAY);
                item.addView(holder.image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                holder.mask = new View(getContext());
                item.addView(holder.mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                holder.index = new TextView(getContext());
                holder.index.setTextColor(Color.WHITE);
                holder.index.setTextSize(11);
                item.addView(holder.index, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
                item.setTag(holder);
                convertView = item;
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            MediaClip clip = clips.get(position);
            holder.index.setText(String.valueOf(position + 1));
            // The clip being dragged is drawn half transparent; a reused cell is reset to opaque
            // otherwise.
            convertView.setAlpha(position == dragFrom ? 0.5f : 1f);
            if (position == selection && selectBackground != 0) {
                holder.mask.setBackgroundResource(selectBackground);
            } else {
                // A reused cell may still carry the selection background, so every other cell
                // clears it.
                holder.mask.setBackgroundColor(Color.TRANSPARENT);
            }
            // The tag records which clip this ImageView now shows; the background load compares
            // against it before setting its bitmap.
            holder.image.setTag(clip);
            loadThumbnail(clip, holder.image);
            return convertView;
        }
    }

    private static class ItemHolder {
        ImageView image;
        View mask;
        TextView index;
    }

    private TextView textBefore;
    private ImageButton btnExpand;
    private GridView gridView;
    private SortClipAdapter adapter;
    private ClipMoveListener moveListener;
    private List<MediaClip> clipList;
    private boolean allowLayout;
    private int itemSize;
    /**
     * The position picked up by a long press, or -1 when no drag is going on; getView reads it to
     * dim that cell.
     */
    private int dragFrom = -1;

    /**
     * LruCache counts entries here because sizeOf is not overridden, so up to 64 thumbnails are
     * kept, whatever their pixel size.
     */
    private final LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(64);
    /**
     * A single thread, so thumbnails are decoded one at a time, in the order the cells ask for
     * them.
     */
    private ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StoryBoardView(Context context) {
        super(context);
        init();
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoryBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The side of a square cell, 64dp: at density 3 that is 192 pixels, which is also the
        // target size when images are sampled down.
        itemSize = Math.round(64 * density);
        int pad = Math.round(6 * density);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        textBefore = new TextView(getContext());
        header.addView(textBefore, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btnExpand = new ImageButton(getContext());
        btnExpand.setBackgroundColor(Color.TRANSPARENT);
        header.addView(btnExpand, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        gridView = new GridView(getContext());
        gridView.setId(R.id.clipgridview);
        gridView.setColumnWidth(itemSize);
        // AUTO_FIT fits as many 64dp columns as the width allows, and the stretch mode spreads the
        // leftover width as spacing around them.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setVerticalSpacing(pad);
        gridView.setHorizontalSpacing(pad);
        gridView.setPadding(pad, 0, pad, pad);
        adapter = new SortClipAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed when dragging is off, and no
                // drag begins.
                if (!adapter.draggable || !adapter.movable) {
                    return false;
                }
                dragFrom = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Without an active drag, or for any event before the release, the listener
                // returns false so the grid scrolls and clicks as usual.
                if (dragFrom < 0 || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)) {
                    return false;
                }
                int from = dragFrom;
                // Cleared before moveClip runs, so the refresh that follows draws the dropped cell
                // opaque again.
                dragFrom = -1;
                int to = action == MotionEvent.ACTION_UP
                        ? gridView.pointToPosition((int) event.getX(), (int) event.getY()) : AdapterView.INVALID_POSITION;
                moveClip(from, to);
                return true;
            }
        });
        addView(gridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void moveClip(int from, int to) {
        // from is checked against the current size in case the list was replaced during the drag.
        if (to != AdapterView.INVALID_POSITION && to != from && from < adapter.clips.size()) {
            MediaClip clip = adapter.clips.remove(from);
            // Remove, then insert: with A B C D, moving 0 to 2 gives B C A D.
            adapter.clips.add(to, clip);
            // The caller's list from setData is changed the same way, but only while both lists
            // have the same length.
            if (clipList != null && clipList.size() == adapter.clips.size()) {
                clipList.remove(from);
                clipList.add(to, clip);
            }
            if (adapter.selection == from) {
                adapter.selection = to;
            } else if (from < adapter.selection && to >= adapter.selection) {
                adapter.selection--;
            } else if (from > adapter.selection && to <= adapter.selection) {
                adapter.selection++;
            }
            if (moveListener != null) {
                moveListener.onClipMoved(from, to);
            }
        }
        // Runs even when nothing moved, which also brings the dragged cell back to full opacity.
        adapter.notifyDataSetChanged();
        if (moveListener != null) {
            moveListener.onMoveFinished();
        }
    }

    /**
     * Shows the clips of this list; a move changes the list itself too.
     */
    public void setData(List<MediaClip> clips) {
        // Keeps the reference itself rather than a copy, so moveClip can reorder the caller's list
        // too.
        clipList = clips;
        adapter.setClips(clips);
    }

    public void setMoveListener(ClipMoveListener listener) {
        moveListener = listener;
    }

    public SortClipAdapter getSortClipAdapter() {
        return adapter;
    }

    public GridView getSortClipGridView() {
        return gridView;
    }

    /**
     * Until this is set, layout requests after the first layout are ignored.
     */
    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    @Override
    public void requestLayout() {
        // gridView is still null while the constructors run, so requests made while the view is
        // being built pass through. After that, a view that has a width ignores requests until
        // allowLayout is true.
        if (!allowLayout && gridView != null && getWidth() > 0) {
            return;
        }
        super.requestLayout();
    }

    public void setBtnExpandVisible(int visibility) {
        btnExpand.setVisibility(visibility);
    }

    public void setTextBeforeVisible(int visibility) {
        textBefore.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor cannot be restarted, so reattaching after a detach creates a new
        // one.
        if (loader.isShutdown()) {
            loader = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets the queued loads finish but accepts no new ones.
        loader.shutdown();
        super.onDetachedFromWindow();
    }

    private void loadThumbnail(final MediaClip clip, final ImageView image) {
        // The trim start is part of the key, so one file trimmed in two different ways gets two
        // thumbnails.
        final String key = clip.path + "#" + clip.getTrimStartTime();
        Bitmap cached = thumbnailCache.get(key);
        // Sets the cached bitmap, or null, so a reused cell drops the previous clip's picture at
        // once.
        image.setImageBitmap(cached);
        if (cached != null || clip.path == null) {
            return;
        }
        final int size = itemSize;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(clip.path);
                            // The trim start is multiplied by 1000 because getFrameAtTime takes
                            // microseconds; OPTION_CLOSEST_SYNC takes the nearest sync frame.
                            bitmap = retriever.getFrameAtTime(clip.getTrimStartTime() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        } finally {
                            try {
                                retriever.release();
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode reads only the image's size.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(clip.path, options);
                        int sample = 1;
                        // Doubles the sample while the result would still be at least size on both
                        // sides: a 4000×3000 photo with size 192 stops at 8, giving 500×375.
                        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                            sample *= 2;
                        }
                        options = new BitmapFactory.Options();
                        options.inSampleSize = sample;
                        bitmap = BitmapFactory.decodeFile(clip.path, options);
                    }
                } catch (RuntimeException ignored) {
                }
                // A decode that failed or could not read the file leaves the cell blank. Nothing
                // is cached, so the next bind tries again.
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                thumbnailCache.put(key, result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the bitmap only if the ImageView still shows this clip, since a
                        // recycled cell may belong to another clip by now.
                        if (image.getTag() == clip) {
                            image.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
