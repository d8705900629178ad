/*
 * Saves SiteInfoBean rows through SiteInfoStore on a freshly created database and reads them back
 * in each way the store offers. Reads go by material type as Material objects, by numeric id or
 * giphy id as beans, or as a map of every row. A repeated save of the same material replaces its
 * row rather than adding one. Deletes by either kind of id remove only that row.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SiteInfoStoreTest {

    /** The version file's path is fixed when the helper class is loaded: removed so the test's database is created. */
    @Before
    public void startWithANewDatabase() {
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
    }

    /**
     * The id becomes the material id, the URL suffix and the file name id + ".zip". Fixed values
     * such as 3, 5 and 1000 reappear below as music id and state, version code and file size.
     */
    private static SiteInfoBean bean(int category, String giphyId, String id, int type, String name) {
        return new SiteInfoBean(category, giphyId, "http://example.com/" + id, "/sd/materials", id + ".zip", 0,
                name, "icon.png", id, 3, type, 0, 5, 0.0, "", "tag", "", "", 1, "pic.png", 2, "[]", 1000, 3,
                "", "", 1, null, null, null, "");
    }

    @Test
    public void aSiteInfoBeanIsSavedAndReadBackByType() {
        SiteInfoStore store = new SiteInfoStore(RuntimeEnvironment.getApplication());
        store.saveSiteInfo(bean(0, "", "12", 7, "Song"));
        store.saveSiteInfo(bean(0, "", "13", 5, "Theme"));
        // A category-1 bean whose giphy id doubles as its id, unlike the two category-0 beans of
        // types 7 and 5.
        store.saveSiteInfo(bean(1, "abcGif", "abcGif", 12, "abcGif"));

        List<Material> music = store.getMaterialsByType(7);
        assertEquals(1, music.size());
        Material song = music.get(0);
        assertEquals(12, song.getId());
        assertEquals("Song", song.getMaterial_name());
        assertEquals(5, song.getVer_code());
        assertEquals(3, song.getMusic_id());
        // The save path is built from the save directory, the id and "material/": "/sd/materials/"
        // + "12" + "material/".
        assertEquals("/sd/materials/12material/", song.getSave_path());
        // The music path is the save directory joined to the file name "12.zip".
        assertEquals("/sd/materials/12.zip", song.getMusicPath());

        SiteInfoBean saved = store.getSiteInfo(12);
        assertEquals("12", saved.materialID);
        assertEquals(0, saved.materialCategory);
        assertEquals(3, saved.state);
        assertEquals(1000, saved.fileSize);
        assertEquals("Song", saved.materialName);

        // A second save of the same material replaces its row.
        SiteInfoBean update = bean(0, "", "12", 7, "Song 2");
        store.saveSiteInfo(update);
        assertEquals(1, store.getMaterialsByType(7).size());
        assertEquals("Song 2", store.getSiteInfo(12).materialName);

        SiteInfoBean gif = store.getSiteInfo("abcGif");
        assertEquals(1, gif.materialCategory);
        assertEquals("abcGif", gif.materialGiphyId);
        assertEquals(1, store.getAll().size());
        // Although this row's type is 12, it is not returned by getMaterialsByType.
        assertTrue(store.getMaterialsByType(12).isEmpty());

        Map<String, SiteInfoBean> map = store.getSiteInfoMap();
        // The map holds all three rows, keyed by material id; the gif is found under "abcGif".
        assertEquals(3, map.size());
        assertEquals("Theme", map.get("13").materialName);
        assertEquals("abcGif", map.get("abcGif").materialGiphyId);

        store.deleteSiteInfo(12);
        store.deleteSiteInfo("abcGif");
        assertNull(store.getSiteInfo(12));
        assertNull(store.getSiteInfo("abcGif"));
        // Only "13" remains after both deletes.
        assertEquals(1, store.getSiteInfoMap().size());
    }
}
