/*
 * Follows a downloadable material from the local store server to disk. Tapping a row's download
 * button queues the download service, and the fetch task pulls the zip, unpacks it into the
 * material folder, stores a SiteInfoBean record and updates the app's material state map, after
 * which the row swaps its progress pie for a state icon. Other tests run SiteFileFetchTask
 * directly with a Recorder listener to cover resuming a partial file, a single GIF file and a
 * missing material. Unpacked files are compared with the server's materials folder.
 */
package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialCategoryActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialFxActivity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import server.LocalServer;

/** A material is downloaded from its store page, unpacked, recorded, and its row follows. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {
    /**
     * This is the server's material source tree; the expected contents of every unpacked download
     * are read from here.
     */
    private static final Path MATERIALS = Paths.get(LocalServer.DEFAULT_MATERIALS);
    private LocalServer server;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // The server is started before each test and stopped after it, so every test gets its own
        // server.
        server = StoreFlow.startServer();
    }

    @After
    public void stop() {
        StoreFlow.stopServer(server);
    }

    @Test
    public void themeDownloadShowsProgressUnpacksRecordsAndMarksTheRow() throws Exception {
        // Page 1 of the store lists themes, and its first row is the theme with id 1001.
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);

        View sunrise = pageList(themes).getChildAt(0);
        ProgressPieView pie = (ProgressPieView) sunrise.findViewById(R.id.progressPieView_material_item);
        View state = sunrise.findViewById(R.id.iv_download_state_material_item);
        // Tapping download shows the pie, but it only queues the service start.
        AppFlow.tap(sunrise.findViewById(R.id.btn_download_material_item));
        StoreFlow.waitFor(() -> pie.getVisibility() == View.VISIBLE);

        // the download service runs the fetch on its worker thread
        Intent download = shadowOf(themes).getNextStartedService();
        assertEquals(FileDownloaderService.class.getName(), download.getComponent().getClassName());
        // Started services do not run by themselves under Robolectric, so the queued intent is
        // handed to a service built by hand.
        Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
        StoreFlow.waitFor(() -> state.getVisibility() == View.VISIBLE);

        // Reads the pie's private progress field, which ends at 100.
        assertEquals(100, (int) ReflectionHelpers.getField(pie, "progress"));
        assertEquals(View.GONE, pie.getVisibility());
        // The state map is keyed by the id as a string. A finished theme ends at 3, and the stored
        // record below carries the same state.
        assertEquals(3, (int) VideoEditorApplication.getInstance().getMaterialStateMap().get("1001"));
        assertUnpacked(MATERIALS.resolve("theme/1001/files"), new File(FileManager.getThemeNewDir(), "1001material"));
        SiteInfoBean record = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(1001);
        assertEquals(3, record.state);
        assertEquals("Sunrise", record.materialName);
        assertEquals(5, record.materialType);
    }

    @Test
    public void fxTappedAgainBeforeItsDownloadServiceRunsShowsPaused() {
        // Page 3 lists effect categories; its first entry opens a MaterialFxActivity holding two
        // effects.
        MaterialCategoryActivity fxPage = StoreFlow.openPage(StoreFlow.openStore(), 3);
        StoreFlow.clickItem(pageList(fxPage), 0);
        MaterialFxActivity category = AppFlow.next(fxPage, MaterialFxActivity.class);
        AdapterView<?> fxs = StoreFlow.firstList(category.getWindow().getDecorView());
        StoreFlow.waitFor(() -> StoreFlow.items(fxs) == 2);
        View starFall = fxs.getChildAt(0);
        AppFlow.tap(starFall.findViewById(R.id.btn_download_material_item));
        // Waits only until the service start is queued. The service is never run, so the second
        // tap reaches a download that is still waiting.
        StoreFlow.waitFor(() -> shadowOf(category).peekNextStartedService() != null);

        AppFlow.tap(starFall.findViewById(R.id.btn_download_material_item));
        assertEquals(View.VISIBLE, starFall.findViewById(R.id.iv_download_state_material_item).getVisibility());
        // After the second tap, id 5001 sits at state 5 and the state icon is visible.
        assertEquals(5, (int) VideoEditorApplication.getInstance().getMaterialStateMap().get("5001"));
    }

    @Test
    public void proThemeOpensTheProOfferAndDownloadsNothing() {
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);

        // The third row is a paid theme, and its tap opens a dialog instead of queuing a download.
        View forest = pageList(themes).getChildAt(2);
        AppFlow.tap(forest.findViewById(R.id.btn_download_material_item));
        AppFlow.idle(500);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(themes).getNextStartedService());
        assertNull(VideoEditorApplication.getInstance().getMaterialStateMap().get("1003"));
    }

    /** Records what a download reports. */
    static class Recorder implements DownloadListener2 {
        final List<Integer> progress = new ArrayList<>();
        int finished;
        Exception error;

        @Override
        public void onError2(Exception e, String msg, Object bean) {
            error = e;
        }

        @Override
        public void onStart2(Object bean) {
            // Stores getProgress() / 10. The resume test reads the first entry as a percent of the
            // whole file, so half a file must give at least 50.
            progress.add(((SiteInfoBean) bean).getProgress() / 10);
        }

        @Override
        public void onFinish(Object bean) {
            finished++;
        }
    }

    /** A theme download bean the way MaterialThemeAdapter builds it. */
    private static SiteInfoBean themeBean(String dir, int id, Recorder recorder) {
        // The query names the material id and the version codes the fetch sends to the store
        // server.
        String url = VSCommunityConfig.getserveurlByActionID("/themeClient/downloadMaterial.htm?")
                + "osType=1&materialId=" + id + "&verCode=0&newVerCode=2&isMusic=0";
        SiteInfoBean bean = new SiteInfoBean(0, "", url, dir, "" + id, 0, "Sunrise", "", "" + id, 0, 5, 0, 2, 0,
                "", "", "", "", 1, "", 1, "[]", 0, 0, "", "", 1, null, null, null, "");
        bean.listener = recorder;
        return bean;
    }

    @Test
    public void partFileOnDiskIsContinuedWithARangeRequest() throws Exception {
        File dir = temp.newFolder("resume");
        Recorder recorder = new Recorder();
        SiteInfoBean bean = themeBean(dir.getPath(), 1001, recorder);
        byte[] zip;
        // Fetches the whole zip once, so its size and bytes are known before the task runs.
        try (InputStream in = new URL(bean.sURL).openStream()) {
            zip = in.readAllBytes();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1001"))) {
            // Writing only the first half as file "1001" in the target folder leaves a partial
            // download for the task to continue.
            out.write(zip, 0, zip.length / 2);
        }

        // run() executes on the test thread, so every listener call has happened by the time it
        // returns.
        new SiteFileFetchTask(bean).run();

        assertNull(recorder.error);
        assertEquals(1, recorder.finished);
        assertEquals(zip.length, bean.fileSize);
        // the first report already counts the half that was on disk
        assertTrue(recorder.progress.get(0) >= 50);
        assertUnpacked(MATERIALS.resolve("theme/1001/files"), new File(dir, "1001material"));
        // Both the part file and its .size companion are removed once unpacking is done.
        assertFalse(new File(dir, "1001").exists());
        assertFalse(new File(dir, "1001.size").exists());
    }

    @Test
    public void giphyStickerBecomesIdGif() throws Exception {
        File dir = temp.newFolder("giphy");
        String url = VSCommunityConfig.getserveurlByActionID("/files/gif/7001/files/sticker.gif");
        // This bean is for a single GIF file, fetched by its direct file URL rather than through
        // the download action.
        SiteInfoBean bean = new SiteInfoBean(1, "7001", url, dir.getPath(), "7001", 0, "7001", "", "7001", 0, 12, 0, 0,
                0.0, "", "", "", "", 0, "", 0, "", 0, 0, "", "", 0, null, null, null, "");
        Recorder recorder = new Recorder();
        bean.listener = recorder;

        new SiteFileFetchTask(bean).run();

        assertEquals(1, recorder.finished);
        assertArrayEquals(Files.readAllBytes(MATERIALS.resolve("gif/7001/files/sticker.gif")),
                Files.readAllBytes(new File(dir, "7001.gif").toPath()));
        assertEquals("7001", VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo("7001").materialGiphyId);
    }

    @Test
    public void missingMaterialIsReportedAsAnError() throws Exception {
        File dir = temp.newFolder("missing");
        Recorder recorder = new Recorder();
        // Id 999999 has no material on the server.
        SiteInfoBean bean = themeBean(dir.getPath(), 999999, recorder);

        new SiteFileFetchTask(bean).run();

        assertNotNull(recorder.error);
        assertEquals(0, recorder.finished);
        // The failed fetch leaves bean state 6, makes no finish call and creates no material
        // folder.
        assertEquals(6, bean.state);
        assertFalse(new File(dir, "999999material").exists());
    }

    /**
     * Compares every regular file under expectedFolder with the file at the same relative path
     * under folder. Extra files in folder are not checked.
     */
    static void assertUnpacked(Path expectedFolder, File folder) throws Exception {
        List<Path> expected;
        try (Stream<Path> walk = Files.walk(expectedFolder)) {
            // Sorting keeps the order of checks, and so the first reported failure, stable between
            // runs.
            expected = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        // Stops a vacuous pass when the expected folder holds no files.
        assertFalse(expected.isEmpty());
        for (Path file : expected) {
            File unpacked = new File(folder, expectedFolder.relativize(file).toString());
            assertTrue(unpacked.getPath(), unpacked.isFile());
            assertArrayEquals(unpacked.getPath(), Files.readAllBytes(file), Files.readAllBytes(unpacked.toPath()));
        }
    }
}
