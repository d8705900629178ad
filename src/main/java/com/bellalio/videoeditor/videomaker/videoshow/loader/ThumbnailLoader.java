package com.bellalio.videoeditor.videomaker.videoshow.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local image and video files into ImageViews. Files are decoded off the main
 * thread (images downsampled and turned upright, videos through their frame thumbnail) and kept in
 * a memory cache. The tag names the kind of list; tags ending in "_big" get thumbnails half the
 * screen wide, all others a quarter. A view reused for another file before its thumbnail is ready
 * gets only the thumbnail of the last file asked for. The views' own tags are left alone.
 */
public class ThumbnailLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static ThumbnailLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requests =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final LruCache<String, Bitmap> cache;
    private final int smallSize;
    private final int bigSize;

    public ThumbnailLoader(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        smallSize = Math.max(1, screenWidth / 4);
        bigSize = Math.max(1, screenWidth / 2);
        // an eighth of the heap, counted in KiB
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void loadThumbnail(String path, ImageView view, String tag) {
        loadThumbnail(path, view, tag, false);
    }

    /**
     * square crops the thumbnail to its centre square.
     */
    public void loadThumbnail(final String path, final ImageView view, String tag, final boolean square) {
        final String key = tag + (square ? "/square:" : ":") + path;
        requests.put(view, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        final int size = tag != null && tag.endsWith("_big") ? bigSize : smallSize;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, size, square);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.put(key, bitmap);
                        }
                        if (key.equals(requests.get(view))) {
                            requests.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the cached thumbnails; views keep what they show.
     */
    public void clearCache() {
        cache.evictAll();
    }

    /**
     * A thumbnail at most size px on its longer side (size x size when square), or null when the
     * file is neither a readable image nor a video.
     */
    private static Bitmap decode(String path, int size, boolean square) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    int rotation = BitmapRotator.getImageInfo(path)[2];
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        if (rotated != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = rotated;
                    }
                }
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (bitmap == null) {
                return null;
            }
            if (square) {
                return ThumbnailUtils.extractThumbnail(bitmap, size, size,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > size) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, bitmap.getWidth() * size / longer),
                        Math.max(1, bitmap.getHeight() * size / longer), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
