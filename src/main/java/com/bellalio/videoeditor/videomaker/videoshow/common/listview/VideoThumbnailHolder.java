/*
 * Produces video thumbnails off the main thread and keeps up to 100 in memory. loadVideoThumb
 * answers from the cache, or records the waiting view and queues the path on a lazily started
 * HandlerThread; that worker makes the thumbnail and posts it back to mHandler, which caches it
 * and sets it on a view still waiting for that path. After each result a check runs every 3
 * seconds and stops the worker once no loads are queued, and cleanup empties both maps and stops
 * the worker.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common.listview;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class VideoThumbnailHolder {

    private static final int MSG_LOAD = 1;
    private static final int MSG_LOADED = 2;
    private static final int MSG_DESTROY = 3;

    /**
     * Cache capacity; the 101st entry evicts the least recently used one.
     */
    private static final int MAX_CACHE = 100;

    private static class LoadResult {
        String filePath;
        Bitmap result;
    }

    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;

    /**
     * Latest requested path per view; putting a recycled view again overwrites its old path, so a
     * late result for the old video no longer lands on it.
     */
    private Map<ImageView, String> mRequests = new HashMap<ImageView, String>();

    /**
     * No looper is passed, so this handler runs on the looper of the thread that creates the
     * holder.
     */
    private Handler mHandler = new Handler() {
        private synchronized void processResult(LoadResult loadResult) {
            String filePath = loadResult.filePath;
            mAppIcons.put(filePath, loadResult.result);
            for (ImageView icon : mRequests.keySet()) {
                String path = mRequests.get(icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(path, loadResult.filePath)) {
                        icon.setImageBitmap(loadResult.result);
                        // Breaking right after removing ends the loop before the map iterator is
                        // used again; only the first view found waiting on this path receives the
                        // bitmap.
                        mRequests.remove(icon);
                        break;
                    }
                } else {
                    if (path.equals(loadResult.filePath)) {
                        icon.setImageBitmap(loadResult.result);
                        mRequests.remove(icon);
                        break;
                    }
                }
            }
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED: {
                    processResult((LoadResult) msg.obj);
                    // Each result schedules an idle check 3 seconds later.
                    sendEmptyMessageDelayed(MSG_DESTROY, 3000);
                    break;
                }
                case MSG_DESTROY:
                    synchronized (VideoThumbnailHolder.this) {
                        // Keeps postponing shutdown while loads remain queued, so the worker only
                        // stops after a 3-second check finds nothing pending.
                        if (mWorkerHandler != null && mWorkerHandler.hasMessages(MSG_LOAD)) {
                            sendEmptyMessageDelayed(MSG_DESTROY, 3000);
                        } else {
                            shutdownWorker();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Access-ordered map (third argument true), so get and put move an entry to the end and
     * removeEldestEntry drops the least recently used thumbnail.
     */
    private final Map<String, Bitmap> mAppIcons = new LinkedHashMap<String, Bitmap>(100, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_CACHE;
        }
    };

    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD: {
                    String filePath = (String) msg.obj;
                    Bitmap drawable = loadDrawable(filePath);
                    // A null thumbnail sends nothing back, so the view's request stays in
                    // mRequests.
                    if (drawable != null) {
                        LoadResult result = new LoadResult();
                        result.filePath = filePath;
                        result.result = drawable;
                        mHandler.obtainMessage(MSG_LOADED, result).sendToTarget();
                    }
                    break;
                }
            }
        }
    }

    public void loadVideoThumb(final ImageView iconView, final String filePath) {
        if (mAppIcons.containsKey(filePath)) {
            iconView.setImageBitmap(mAppIcons.get(filePath));
        } else {
            // The path is absent from the cache here, so this sets a null bitmap, clearing any
            // thumbnail a recycled view still shows.
            iconView.setImageBitmap(mAppIcons.get(filePath));
            mRequests.put(iconView, filePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cancels a pending shutdown before queueing so the worker is not quit just as
                    // new work arrives; if an earlier shutdown cleared the worker, it is recreated
                    // under the lock.
                    mHandler.removeMessages(MSG_DESTROY);
                    synchronized (VideoThumbnailHolder.this) {
                        if (mWorkerThread == null || mWorkerHandler == null) {
                            mWorkerThread = new HandlerThread("IconHolderLoader");
                            mWorkerThread.start();
                            mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
                        }

                        Message msg = mWorkerHandler.obtainMessage(MSG_LOAD, filePath);
                        msg.sendToTarget();
                    }
                }
            }).start();
        }
    }

    private Bitmap loadDrawable(String filePath) {
        Bitmap drawable = null;
        try {
            drawable = getVideoDrawable(filePath);
        } catch (OutOfMemoryError e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cleanup();
                }
            });
            shutdownWorker();
        }
        return drawable;
    }

    private Bitmap getVideoDrawable(String path) throws OutOfMemoryError {
        Bitmap mBitmap = null;
        try {
            // MINI_KIND asks for the smaller thumbnail size; any exception is logged and yields
            // null.
            mBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    private synchronized void shutdownWorker() {
        if (mWorkerThread != null) {
            // Quitting the looper drops any loads still queued; nulling both fields makes the next
            // request start a new thread.
            mWorkerThread.getLooper().quit();
            mWorkerHandler = null;
            mWorkerThread = null;
        }
    }

    public void cleanup() {
        mRequests.clear();
        mAppIcons.clear();
        shutdownWorker();
    }
}
