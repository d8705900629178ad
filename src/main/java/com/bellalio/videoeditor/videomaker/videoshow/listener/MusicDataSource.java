/*
 * Keeps a play history of tracks in the music_history table through one VideoShowDBOpenHelper held
 * for the object's life. saveHistory deletes any row with the same path and inserts a fresh one
 * stamped with the current time. queryHistory sorts by that stamp to page the latest first, and
 * deleteByPath removes a path's row. Each method opens the database per call and is synchronized
 * on the instance.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The music play history (table music_history of the user database): the tracks played in the
 * music picker, the latest first.
 */
public class MusicDataSource {
    private VideoShowDBOpenHelper dbHelper;

    public MusicDataSource(Context context) {
        dbHelper = new VideoShowDBOpenHelper(context);
    }

    /**
     * Up to count tracks of the history after the first offset, the latest played first.
     */
    public synchronized ArrayList<SongInfo> queryHistory(int offset, int count) {
        ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
        SQLiteDatabase db = dbHelper.openDatabase();
        if (db == null) {
            return songs;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select music_name, music_path, music_duration, play_time from music_history"
                    + " order by play_time desc limit ? offset ?", new String[] { String.valueOf(count), String.valueOf(offset) });
            while (cursor.moveToNext()) {
                SongInfo song = new SongInfo();
                song.name = cursor.getString(0);
                song.musicName = song.name;
                song.path = cursor.getString(1);
                song.duration = cursor.getInt(2);
                song.last_time = cursor.getLong(3);
                // Minutes are not wrapped into hours: 125000 ms gives 2 and 125 % 60 = 5, so
                // "02:05", while 3700000 ms gives "61:40".
                song.time = String.format(Locale.US, "%02d:%02d", song.duration / 60000, song.duration / 1000 % 60);
                songs.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return songs;
    }

    /**
     * Puts a played track at the top of the history, once per path.
     */
    public synchronized void saveHistory(SongInfo song) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (db == null || song == null || song.path == null) {
            return;
        }
        try {
            // Deleting the path first keeps one row per path and lets the new play_time move it to
            // the front of queryHistory.
            db.delete("music_history", "music_path = ?", new String[] { song.path });
            ContentValues values = new ContentValues();
            values.put("music_name", song.name);
            values.put("music_path", song.path);
            values.put("music_duration", song.duration);
            values.put("play_time", System.currentTimeMillis());
            db.insert("music_history", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Drops a track from the history, when its file is deleted.
     */
    public synchronized void deleteByPath(String path) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (db == null) {
            return;
        }
        try {
            db.delete("music_history", "music_path = ?", new String[] { path });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
