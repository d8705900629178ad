package com.bellalio.videoeditor.videomaker.videoshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Media made on this machine for the tests: files on shared storage that the system player and
 * the metadata reader know (Robolectric's media shadows), and MediaStore rows the pickers query.
 */
public final class TestMedia {

    private static final List<ContentValues> videoRows = new ArrayList<>();

    private TestMedia() {
    }

    /** A video file of the given length and size in the camera folder, known to the player and listed in MediaStore. */
    public static String video(String name, int durationMs, int width, int height) throws IOException {
        String path = file("DCIM/Camera/" + name, 20000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.Video.VideoColumns.BUCKET_ID, 7);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        videoRows.add(row);
        Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        return path;
    }

    /** A file of the given size (bytes counting up) under shared storage. */
    public static String file(String relativePath, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }

    /** MediaStore as the device has it: the videos made above that still exist, no images. */
    public static class Rows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("/video/")) {
                for (ContentValues row : videoRows) {
                    if (new File(row.getAsString(MediaStore.MediaColumns.DATA)).exists()) {
                        Object[] values = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                            values[i] = row.get(projection[i]);
                        }
                        cursor.addRow(values);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
