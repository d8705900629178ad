package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.items;
import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AudioFlowTest {

    /** The next service the app started, checked to be PlayService with the action, run by the system. */
    private static Intent nextPlayIntent(String action) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(PlayService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The play button of the first track row of the list. */
    private static View firstPlayButton(AdapterView<?> list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.rl_play_material_item);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no track shown");
    }

    @Test
    public void storeMusicListPreviewsATrackThroughThePlayService() throws Exception {
        LocalServer server = StoreFlow.startServer();
        try {
            MaterialActivity store = StoreFlow.openStore();
            StoreFlow.waitFor(() -> StoreFlow.firstList(store.getWindow().getDecorView()) != null);
            AdapterView<?> rows = StoreFlow.firstList(store.getWindow().getDecorView());
            rows.performItemClick(null, 2, 2);
            MaterialCategoryActivity page = AppFlow.next(store, MaterialCategoryActivity.class);
            StoreFlow.waitFor(() -> pageList(page) != null && items(pageList(page)) > 0);
            StoreFlow.clickItem(pageList(page), 0);
            MaterialMusicActivity music = AppFlow.next(page, MaterialMusicActivity.class);
            AdapterView<?> tracks = (AdapterView<?>) AppFlow.view(music, "lv_material");
            StoreFlow.waitFor(() -> items(tracks) == 2);

            AppFlow.idle(500);
            View playButton = firstPlayButton(tracks);
            playButton.performClick();
            Intent play = nextPlayIntent("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
            MusicInfoBean track = (MusicInfoBean) play.getSerializableExtra("musicInfoBean");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getMusic_path()), new ShadowMediaPlayer.MediaInfo(30000, 100));
            ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
            AppFlow.idle(1000);
            assertTrue(service.get().isPlaying());

            playButton.performClick();
            service.withIntent(nextPlayIntent("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY")).startCommand(0, 2);
            assertFalse(service.get().isPlaying());
        } finally {
            StoreFlow.stopServer(server);
        }
    }
}
