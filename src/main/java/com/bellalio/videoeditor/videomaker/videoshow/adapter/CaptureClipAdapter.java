/*
 * Shows recorded clips as rows, each with a thumbnail, a duration label and a delete button,
 * inside a RotateViewGroup turned to the current screen orientation. Durations come from a static
 * synchronized cache keyed by file path. On a miss the adapter tries
 * BitmapRotator.getVideoDuration on the calling thread, and if that returns a negative value it
 * starts a DurationLoadTask that reads the duration on a worker thread, fills the cache and
 * updates the label. Deleting removes the entry from the same list object given to the
 * constructor, redraws, then tells the ClipActionListener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;
import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenOrientation;
import com.bellalio.videoeditor.videomaker.videoshow.view.RotateViewGroup;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class CaptureClipAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every adapter instance. It is synchronized because
     * DurationLoadTask writes to it from a background thread while getView reads it on the UI
     * thread.
     */
    public static Map<String, Integer> durationCache;
    /**
     * True only between an updateOrientation call and its delayed reset; every row bound in that
     * window rotates with animation.
     */
    private boolean animating;
    private ClipActionListener listener;
    private Context context;
    private LayoutInflater inflater;
    private ThumbnailLoader imageLoader;
    public List<String> clips;

    /**
     * Bound to the looper of the thread that constructs the adapter; the delayed reset in
     * updateOrientation runs there.
     */
    Handler handler;
    private ScreenOrientation orientation;
    private int rotation;

    static {
        durationCache = Collections.synchronizedMap(new HashMap<String, Integer>());
    }

    /**
     * Creates new instance of clip adapter
     *
     * @param clips    List of video filenames
     * @param listener Listener
     */
    public CaptureClipAdapter(Context context, List<String> clips, ClipActionListener listener) {
        this.animating = false;
        this.orientation = ScreenOrientation.PORTRAIT;
        this.rotation = 0;
        this.handler = new Handler();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ThumbnailLoader(context);
        this.clips = clips;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getClipAt(position);
    }

    /**
     * The first redraw passes the caller's animating flag to every visible row. After 500 ms the
     * flag is cleared and the rows are redrawn again, so later binds place rows at the new angle
     * without animating. If a second call arrives within 500 ms, the first call's runnable still
     * fires and clears the flag early.
     */
    public void updateOrientation(ScreenOrientation orientation, int rotation, boolean animating) {
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CaptureClipAdapter.this.animating = false;
                notifyDataSetChanged();
            }
        }, 500);
    }

    public void setListener(ClipActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.clips != null ? this.clips.size() : 0;
    }

    public String getClipAt(int position) {
        return this.clips != null ? this.clips.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClipItemHolder holder;
        if (convertView == null) {
            holder = new ClipItemHolder();
            convertView = this.inflater.inflate(R.layout.adapter_capture_clip, null);
            holder.rotateLayout = (RotateViewGroup) convertView.findViewById(R.id.item_rotate_layout);
            holder.subscribeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_subscribe);
            holder.clipImage = (ImageView) convertView.findViewById(R.id.clip_src);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.clip_del);
            holder.durationText = (TextView) convertView.findViewById(R.id.clip_duration);
            holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.clip_ln_video);
            convertView.setTag(holder);
        } else {
            holder = (ClipItemHolder) convertView.getTag();
        }
        // Called on every bind, so a recycled row takes the current angle and not the one it had
        // when it was last shown.
        holder.rotateLayout.rotateTo(orientation, rotation, animating);
        final String path = this.clips.get(position);
        // The path in the tag lets DurationLoadTask check, when it finishes, whether this label
        // still belongs to the same clip after recycling.
        holder.durationText.setTag(path);
        if (durationCache.containsKey(path)) {
            int duration = durationCache.get(path);
            holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
        } else {
            int duration = BitmapRotator.getVideoDuration(path);
            // A negative result sends the lookup to the background task. The label is blanked
            // first, so a recycled row does not show the previous clip's duration while the task
            // runs.
            if (duration < 0) {
                holder.durationText.setText("");
                new DurationLoadTask(holder.durationText).execute(new String[]{path});
            } else {
                holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                durationCache.put(path, duration);
            }
        }

        this.imageLoader.loadThumbnail(path, holder.clipImage, "sortclip", true);
        // The listener captures position and path at bind time. notifyDataSetChanged rebinds the
        // visible rows, so their listeners are refreshed after each removal. For example, removing
        // index 1 of three clips rebinds the former third row with position 1. Both callbacks run
        // after the list has already shrunk, onClipRemoved first.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clips.remove(position);
                CaptureClipAdapter.this.notifyDataSetChanged();
                if (CaptureClipAdapter.this.listener != null) {
                    CaptureClipAdapter.this.listener.onClipRemoved();
                    CaptureClipAdapter.this.listener.onClipRemovedAt(position, path);
                }
            }
        });


        return convertView;
    }

    /**
     * Container for managing clip view and components
     */
    private class ClipItemHolder {
        LinearLayout videoLayout;
        RotateViewGroup rotateLayout;
        RelativeLayout subscribeLayout;
        ImageView clipImage;
        ImageView deleteButton;
        TextView durationText;
    }

    /**
     * Task for loading duration of video clip
     */
    private class DurationLoadTask extends AsyncTask {
        private TextView durationView;
        private String path;

        private DurationLoadTask(TextView durationView) {
            this.durationView = durationView;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDuration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Drops the result when the label has since been rebound to another clip. For example,
            // if a view tagged with clip A is reused for clip B before A's task ends, the tag is B
            // and nothing is shown. A's value is still cached, so the next bind of A is a cache
            // hit.
            if (this.path != null && this.path.equals(this.durationView.getTag())) {
                this.showDuration((Integer) result);
            }
        }

        protected Integer loadDuration(String... paths) {
            String path = paths[0];
            this.path = path;
            // The element at index 3 of the returned array is taken as the duration and cached
            // whatever its value, so a later bind never repeats the lookup for this path.
            int duration = Tools.getVideoRealWidthHeight(path)[3];
            CaptureClipAdapter.durationCache.put(path, duration);
            return duration;
        }

        protected void showDuration(Integer duration) {
            // this is called on UI Thread
            try {
                String res = SystemUtility.getTimeMinSecFormt(duration);
                this.durationView.setText(res);
            } catch (Exception e) {
                e.printStackTrace();
                this.durationView.setText("00:00.0");
            }
        }
    }

    /**
     * Called in the order onClipRemoved, then onClipRemovedAt with the removed index and path.
     */
    public interface ClipActionListener {
        void onClipRemoved();

        void onClipRemovedAt(int clip, String file);
    }
}
