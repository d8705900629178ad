package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.List;

import server.LocalServer;

/** Job 3: a downloaded material goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedMaterialInEditorTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = StoreFlow.startServer();
    }

    @After
    public void stop() {
        StoreFlow.stopServer(server);
    }

    @Test
    public void downloadedThemeGoesWithThePickedPictureToTheEditor() throws Exception {
        File picture = StoreFlow.addPicture();
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        View sunrise = StoreFlow.download(themes, pageList(themes), 0);

        // its "add" icon: pick the pictures of a new project, which opens with the theme
        sunrise.findViewById(AppFlow.view(themes, "iv_download_state_material_item").getId()).performClick();
        Intent choose = AppFlow.nextIntent(themes, EditorChooseActivityTab.class);
        assertEquals(1001, choose.getIntExtra("apply_new_theme_id", 0));
        Intent editor = StoreFlow.pickPicture(Robolectric.buildActivity(EditorChooseActivityTab.class, choose).setup().get());

        assertEquals(1001, editor.getIntExtra("apply_new_theme_id", 0));
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(picture.getPath(), project.getClip(0).path);
        // the editor's theme list (type 5 of the download table), with the unpacked theme
        List<Material> downloaded = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(5);
        assertEquals(1, downloaded.size());
        File themeDir = new File(FileManager.getThemeNewDir(), "1001material");
        assertEquals(themeDir, new File(downloaded.get(0).getSave_path()));
        assertTrue(new File(themeDir, "config.json").isFile());
    }
}
