/*
 * Builds an old database by hand, with only a drafbox_prj table lacking ordinal_name, and records
 * version 9 in the helper's side version file. It then opens VideoShowDBOpenHelper, which upgrades
 * the schema. The test checks that the new columns exist and that the version file now reads 16.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoShowDBOpenHelperTest {

    @Test
    public void aDatabaseOfAnOlderVersionIsUpgraded() {
        // The old database is created directly at the path the helper opens, before any helper
        // exists.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(FileManager.getDatabasesDir() + "BellalioUserDB.db", null);
        old.execSQL("CREATE TABLE drafbox_prj (draf_id INTEGER primary key autoincrement, file_path VARCHAR(256),"
                + " draf_name VARCHAR(256), editor_time BIGINT(30), show_pic_path VARCHAR(256), show_time BIGINT(30))");
        old.close();
        // The test writes version 9 into this side file, so the helper treats the database as old
        // and upgrades it.
        FileUtil.saveVersion(FileManager.getDatabasesDir() + "BellalioUserDB.dat", 9);

        VideoShowDBOpenHelper helper = new VideoShowDBOpenHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWriteDatabase();
        assertTrue(helper.checkColumnExists(db, "drafbox_prj", "ordinal_name"));
        assertTrue(helper.checkColumnExists(db, "myvideo_prj", "video_ordinal"));
        assertTrue(helper.checkColumnExists(db, "fx_history", "material_id"));
        // Opening the database for writing rewrote the version file with the current version.
        assertEquals(16, FileUtil.readVersion(VideoShowDBOpenHelper.dataFilePath));
        db.close();
    }
}
