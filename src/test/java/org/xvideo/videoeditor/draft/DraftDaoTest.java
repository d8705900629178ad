/*
 * Checks DraftDao's save and reopen cycle: a project of two pictures and one text is saved twice,
 * then a fresh DAO lists, counts and loads the draft back, drops a clip whose file was deleted,
 * and finally removes the draft. Saving the same MediaDatabase a second time keeps a single draft,
 * with the later edit. The version file is deleted before each test so that the test's database is
 * created fresh.
 */
package org.xvideo.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DraftDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test has its own storage, but the version file's path is fixed when the helper class is
     * loaded: it is removed so that the test's database is created.
     */
    @Before
    public void startWithANewDatabase() {
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
    }

    private String picture(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void aDraftIsSavedAndLoadedBackWithItsClips() throws Exception {
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
        String first = picture("a.png");
        String second = picture("b.png");
        // With default arguments the first picture lasts 2000 ms, as the saved duration below
        // shows.
        db.addClip(first);
        db.addClip(second);
        db.addText(0, "hello", 40, 0, 10, 10, 0, 0.5f, 2.0f, "9", 0, 0, 100, 100, false, false, false, 255, 0);

        DraftDao dao = new DraftDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.saveDraft(db));
        db.getClip(1).duration = 3000;
        // The second save after the edit still leaves one draft, now holding the new duration.
        assertTrue(dao.saveDraft(db));

        DraftDao again = new DraftDao(RuntimeEnvironment.getApplication());
        List<DraftEntity> drafts = again.getDraftList(0, 10);
        assertEquals(1, drafts.size());
        assertEquals(1, again.getDraftCount());
        DraftEntity row = drafts.get(0);
        // A draft saved without a name gets one beginning with AutoDraft.
        assertTrue(row.drafName.startsWith("AutoDraft"));
        // 2000 ms for the first picture plus the edited 3000 ms.
        assertEquals(5000, row.drafDuration);
        // The first clip's path is used as the draft's preview picture.
        assertEquals(first, row.showPicPath);

        // The draft data is read by the row's file path and turned back into a draft; the static
        // hasDeletedClip flag stays false while every clip file exists.
        DraftEntity draft = again.findDraft(again.getDraftData(row.filePath));
        assertFalse(DraftDao.hasDeletedClip);
        MediaDatabase loaded = draft.getMediaDatabase();
        assertEquals(2, loaded.getClipArray().size());
        assertEquals(second, loaded.getClip(1).path);
        // The edit made before the second save was kept.
        assertEquals(3000, loaded.getClip(1).duration);
        // The text spans 0.5 to 2.0 s, so it is found at 1.0 s.
        assertEquals("hello", loaded.findTextByTime(1.0f).title);

        // A clip whose file is gone is dropped when the draft is opened.
        new File(first).delete();
        draft = again.findDraft(again.getDraftData(row.filePath));
        // With the first picture's file gone, the flag is set and only one clip is left.
        assertTrue(DraftDao.hasDeletedClip);
        assertEquals(1, draft.getMediaDatabase().getClipArray().size());

        assertTrue(again.deleteDraftInfo(row));
        assertEquals(0, again.getDraftCount());
        // After deleteDraftInfo the count is 0 and reading the data at that path gives null.
        assertNull(again.getDraftData(row.filePath));
    }
}
