/*
 * Tests the store's manage screen against a LocalServer that StoreFlow starts before and stops
 * after each test. In the first test a theme downloaded from page 1 must be listed by name, and
 * removing it through the confirm dialog must drop it from both the download store and the
 * material state map. In the second, a music item downloaded from page 2 is started from the
 * manage screen. The service intent that tap queues is then run through a PlayService built by
 * Robolectric to check that the preview plays.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.items;
import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.LocalServer;

/** The downloads of a kind, listed and deleted on the manage screen; previews of music. */
@RunWith(RobolectricTestRunner.class)
public class MaterialManageTest {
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
    public void downloadedThemeIsListedAndDeletedOnTheManageScreen() {
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        StoreFlow.download(themes, pageList(themes), 0);

        shadowOf(themes).clickMenuItem(R.id.action_settings);
        MaterialCategorySettingActivity manage = AppFlow.next(themes, MaterialCategorySettingActivity.class);
        // The manage list loads asynchronously; pageList can be null until the page is built, so
        // both checks are polled.
        StoreFlow.waitFor(() -> pageList(manage) != null && items(pageList(manage)) == 1);
        View sunrise = pageList(manage).getChildAt(0);
        assertEquals("Sunrise", ((TextView) sunrise.findViewById(R.id.tv_material_name)).getText().toString());

        AppFlow.tap(sunrise.findViewById(R.id.btn_remove_emoji_setting_item));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));
        // The removal finishes asynchronously; the theme's id 1001 is a number in the download
        // store and a string key in the state map.
        StoreFlow.waitFor(() -> VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(1001) == null);
        assertEquals(0, items(pageList(manage)));
        assertNull(VideoEditorApplication.getInstance().getMaterialStateMap().get("1001"));
    }

    @Test
    public void downloadedMusicPlaysItsPreviewThroughThePlayService() {
        MaterialCategoryActivity music = StoreFlow.openPage(StoreFlow.openStore(), 2);
        StoreFlow.clickItem(pageList(music), 0);
        MaterialMusicActivity category = AppFlow.next(music, MaterialMusicActivity.class);
        AdapterView<?> list = (AdapterView<?>) AppFlow.view(category, "lv_material");
        // The music category lists two items; only the first is downloaded, so the manage screen
        // shows one.
        StoreFlow.waitFor(() -> items(list) == 2);
        StoreFlow.download(category, list, 0);

        shadowOf(music).clickMenuItem(R.id.action_settings);
        MaterialCategorySettingActivity manage = AppFlow.next(music, MaterialCategorySettingActivity.class);
        StoreFlow.waitFor(() -> pageList(manage) != null && items(pageList(manage)) == 1);
        AppFlow.tap(pageList(manage).getChildAt(0).findViewById(R.id.rl_play_setting_item));

        // The tap only queues the service intent; the service is run by hand below with that same
        // intent.
        Intent play = shadowOf(manage).getNextStartedService();
        MusicInfoBean music3001 = (MusicInfoBean) play.getSerializableExtra("musicInfoBean");
        // The download is expected in a folder named after the item id plus "material" under the
        // music download folder.
        File file = new File(FileManager.getMusicDownloadDir(), "3001material/music.wav");
        assertEquals(file.getPath(), music3001.getMusic_path());
        // ShadowMediaPlayer needs media info registered for this data source before it can prepare
        // it; here a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayService service = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1).get();
        AppFlow.idle(500);
        // The player is read by field name through reflection, so renaming that field in
        // PlayService breaks this check.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());
    }
}
