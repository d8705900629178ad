/*
 * Reads picture and video rows from the media store into ImageDetailInfo records, sorts them all
 * newest first by date added, then groups them by bucket id into MediaFolder objects. The
 * LinkedHashMap keeps folders in the order their newest item was met, so the folder with the most
 * recent media comes first. Each folder takes its path, media type and name from that newest item.
 */
package com.bellalio.videoeditor.videomaker.videoshow.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellalio.videoeditor.videomaker.videoshow.tool.ImageDetailInfo;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MediaFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's pictures and videos by folder, from the media store.
 */
public class MediaQuery {

    /** ImageDetailInfo.mediaType of a picture and of a video. */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    /**
     * The folders holding media of the filter: 1 videos only, 2 pictures only, any other value
     * both. Each folder's items are newest first.
     */
    public static List<MediaFolder> queryFolders(Context context, int filterType) {
        List<ImageDetailInfo> items = new ArrayList<>();
        // Filter 1 skips pictures and filter 2 skips videos; any other value, such as 0, runs both
        // queries into the same list.
        if (filterType != 1) {
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE, items);
        }
        if (filterType != 2) {
            query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO, items);
        }
        Collections.sort(items, new Comparator<ImageDetailInfo>() {
            @Override
            public int compare(ImageDetailInfo a, ImageDetailInfo b) {
                // Comparing b before a gives descending order; Collections.sort is stable, so
                // items with equal times keep pictures ahead of videos.
                return Long.compare(b.addedTime, a.addedTime);
            }
        });
        Map<Integer, MediaFolder> folders = new LinkedHashMap<>();
        for (ImageDetailInfo item : items) {
            MediaFolder folder = folders.get(item.bucketId);
            if (folder == null) {
                folder = new MediaFolder();
                folder.path = item.path;
                folder.mediaType = item.mediaType;
                // Only the first item seen for a bucket names the folder, so a folder holding both
                // kinds of media gets its newest item's type.
                folder.name = bucketName(item.path);
                folders.put(item.bucketId, folder);
            }
            folder.images.add(item);
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The folder name is the last directory of the path: "/sdcard/DCIM/Camera/a.jpg" gives
     * "Camera"; "/a.jpg" has its slash at 0, so it gives "a.jpg".
     */
    private static String bucketName(String path) {
        int slash = path.lastIndexOf('/');
        String dir = slash > 0 ? path.substring(0, slash) : path;
        return dir.substring(dir.lastIndexOf('/') + 1);
    }

    private static void query(Context context, Uri uri, int mediaType, List<ImageDetailInfo> out) {
        // The getters below read by index, so this order must match indexes 0 to 8.
        String[] columns = {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_TAKEN};
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        // A null cursor adds nothing and leaves out as it was.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageDetailInfo info = new ImageDetailInfo();
                info.mediaType = mediaType;
                info.path = cursor.getString(0);
                // A row without a file path is left out.
                if (info.path == null) {
                    continue;
                }
                info.size = cursor.getLong(1);
                info.displayName = cursor.getString(2);
                info.mimeType = cursor.getString(3);
                info.addedTime = cursor.getLong(4);
                info.width = cursor.getInt(5);
                info.height = cursor.getInt(6);
                info.bucketId = cursor.getInt(7);
                info.dateTaken = cursor.getLong(8);
                out.add(info);
            }
        } finally {
            // Closing in finally releases the cursor even when a getter throws.
            cursor.close();
        }
    }
}
