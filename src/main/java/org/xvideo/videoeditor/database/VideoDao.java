/*
 * Stores the list of exported videos in an SQLite table. Every public method reaches the database
 * through open, runs its statements and closes the cursor and database in a finally block before
 * returning. query turns rows into VideoItem objects column by column, and toValues does the
 * reverse without video_id, so inserts let the database assign it and updates and deletes match
 * rows by it. When open returns null, reads give 0 or an empty list and writes do nothing.
 */
package org.xvideo.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The exported videos (table myvideo_prj), newest first.
 */
public class VideoDao {
    private static final String TABLE = "myvideo_prj";

    private Context context;

    public VideoDao(Context context) {
        this.context = context;
    }

    public synchronized int getCount() {
        SQLiteDatabase db = open();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
        try {
            // count(*) returns a single row; the moveToFirst check still falls back to 0 if the
            // cursor is empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * count videos from the offset-th, newest first.
     */
    public synchronized List<VideoItem> getVideos(int offset, int count) {
        // The array order must follow the placeholders, limit first: offset 20 and count 10 give
        // the 21st to 30th videos by show_time, newest first.
        return query("select * from " + TABLE + " order by show_time desc limit ? offset ?",
                new String[] {String.valueOf(count), String.valueOf(offset)});
    }

    /**
     * The video of that name with the highest copy number, or null.
     */
    public synchronized VideoItem getVideoByName(String name) {
        // With rows "trip" at ordinal 1 and "trip" at ordinal 2, only the ordinal 2 row comes
        // back.
        List<VideoItem> videos = query("select * from " + TABLE
                + " where video_new_name = ? order by video_ordinal desc limit 1", new String[] {name});
        return videos.isEmpty() ? null : videos.get(0);
    }

    /**
     * Adds a row for the video and sets its videoId.
     */
    public synchronized void insertVideo(VideoItem item) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed insert
            // leaves videoId at -1.
            item.videoId = (int) db.insert(TABLE, null, toValues(item));
        } finally {
            db.close();
        }
    }

    /**
     * Adds a row for the video file, named after the file and shown from now.
     */
    public synchronized void addVideo(String path) {
        VideoItem item = new VideoItem();
        item.filePath = path;
        // Only the last path segment is kept, so "/movies/out.mp4" gives "out.mp4"; fileSize,
        // videoDuration and newName stay null, and isShowName and ordinal stay 0.
        item.videoName = new File(path).getName();
        item.showTime = System.currentTimeMillis();
        insertVideo(item);
    }

    public synchronized void updateVideo(VideoItem item) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // Every stored column is rewritten from the item, so a field left null or 0 replaces
            // what the row held.
            db.update(TABLE, toValues(item), "video_id = ?", new String[] {String.valueOf(item.videoId)});
        } finally {
            db.close();
        }
    }

    public synchronized void deleteVideo(VideoItem item) {
        List<VideoItem> items = new ArrayList<VideoItem>();
        // Routed through deleteVideos so one item is deleted the same way as a list.
        items.add(item);
        deleteVideos(items);
    }

    public synchronized void deleteVideos(List<VideoItem> items) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // One delete per item with no transaction; an id with no row deletes nothing and the
            // loop goes on.
            for (VideoItem item : items) {
                db.delete(TABLE, "video_id = ?", new String[] {String.valueOf(item.videoId)});
            }
        } finally {
            db.close();
        }
    }

    private SQLiteDatabase open() {
        // A new helper is built on each call; the caller closes the database it returns.
        return new VideoShowDBOpenHelper(context).getWriteDatabase();
    }

    private List<VideoItem> query(String sql, String[] args) {
        List<VideoItem> videos = new ArrayList<VideoItem>();
        SQLiteDatabase db = open();
        if (db == null) {
            return videos;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
                item.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                item.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                item.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
                item.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                item.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                item.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
                item.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
                // adType and isSelect are not stored, so they stay 0 on every item read.
                item.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
                videos.add(item);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return videos;
    }

    private static ContentValues toValues(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("file_path", item.filePath);
        values.put("file_size", item.fileSize);
        values.put("video_name", item.videoName);
        values.put("show_time", item.showTime);
        values.put("video_duration", item.videoDuration);
        values.put("is_show_name", item.isShowName);
        values.put("video_new_name", item.newName);
        values.put("video_ordinal", item.ordinal);
        return values;
    }
}
