/*
 * Checks VideoDao's store of exported videos under Robolectric: insert, count, paging, lookup by
 * name, update and delete. A second DAO instance reads what the first wrote, so each result comes
 * from the database and not from one object's memory. Each test first deletes the helper's version
 * file so the test's own database is created.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDaoTest {

    /**
     * Each test has its own storage, but the version file's path is fixed when the helper class is
     * loaded: it is removed so that the test's database is created.
     */
    @Before
    public void startWithANewDatabase() {
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
    }

    /**
     * Builds an item whose path and names come from name, with a fixed size and duration text.
     */
    private static VideoItem video(String name, long showTime, int ordinal) {
        VideoItem item = new VideoItem();
        item.filePath = "/videos/" + name + ".mp4";
        item.fileSize = "2.1MB";
        item.videoName = name + ".mp4";
        item.newName = name;
        item.showTime = showTime;
        item.videoDuration = "00:12";
        item.ordinal = ordinal;
        return item;
    }

    @Test
    public void anExportedVideoIsSavedAndReadBack() {
        VideoDao dao = new VideoDao(RuntimeEnvironment.getApplication());
        VideoItem older = video("trip", 1000L, 0);
        VideoItem newer = video("trip", 2000L, 1);
        dao.insertVideo(older);
        dao.insertVideo(newer);
        dao.insertVideo(video("party", 3000L, 0));

        // A second DAO reads what the first wrote.
        VideoDao again = new VideoDao(RuntimeEnvironment.getApplication());
        assertEquals(3, again.getCount());
        // Of the three rows, this call returns two, and the second trip video comes first.
        List<VideoItem> page = again.getVideos(1, 5);
        assertEquals(2, page.size());
        assertEquals(newer.videoId, page.get(0).videoId);
        assertEquals("/videos/trip.mp4", page.get(0).filePath);
        assertEquals("00:12", page.get(0).videoDuration);
        // Two rows are named trip; the lookup returns the one with ordinal 1, the newer.
        assertEquals(1, again.getVideoByName("trip").ordinal);

        newer.newName = "holiday";
        newer.isShowName = 1;
        again.updateVideo(newer);
        assertEquals(1, again.getVideoByName("holiday").isShowName);
        // After the rename, trip finds the older video, ordinal 0.
        assertEquals(0, again.getVideoByName("trip").ordinal);

        // Deleting the older video leaves no row named trip and two rows in all.
        again.deleteVideo(older);
        assertNull(again.getVideoByName("trip"));
        assertEquals(2, again.getCount());
    }
}
