/*
 * Sets up the Universal Image Loader singleton and builds display options for it. initImageLoader
 * must run before ImageLoader displays any image; buildDisplayOptions supplies settings for each
 * request.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {
    public static void initImageLoader(Context context, String dir) {
        // The cache lives in an app-owned directory named by dir, as resolved by StorageUtils.
        File file = StorageUtils.getOwnCacheDirectory(context, dir);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(4);
        builder.threadPoolSize(4);
        try {
            // A 5 MB LRU disk cache with MD5-hashed file names. If it cannot be created, a 2 MB
            // LRU memory cache is set instead; otherwise the memory cache stays at the library
            // default.
            builder.diskCache(new LruDiskCache(file, new Md5FileNameGenerator(), 5 * 1024 * 1024));
        } catch (IOException e) {
            e.printStackTrace();
            builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        }
        // LIFO runs the most recently queued request first, so new requests load before older
        // ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect timeout of 10 s and read timeout of 60 s, given in milliseconds.
        builder.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 60 * 1000));
        ImageLoader.getInstance().init(builder.build());
    }

    public static DisplayImageOptions buildDisplayOptions(int resId, boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif) {
        DisplayImageOptions options;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A non-zero resId is shown while loading, for an empty URI and on failure; with 0 no
        // placeholder is set. Both branches scale to the exact target size and decode to RGB_565,
        // which uses two bytes per pixel with no alpha.
        if (resId != 0) {
            options = builder.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).cacheInMemory(cacheInMemory).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(cacheOnDisk).considerExifParams(considerExif).build();
        } else {
            options = builder.cacheInMemory(cacheInMemory).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(cacheOnDisk).considerExifParams(considerExif).build();
        }
        return options;
    }
}
