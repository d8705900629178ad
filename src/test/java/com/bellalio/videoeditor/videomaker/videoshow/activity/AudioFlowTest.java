/*
 * Robolectric tests of music previews and sound picking. Robolectric records services the app
 * starts but does not run them, so nextPlayIntent takes the recorded play intent and each test
 * builds PlayService or AudioService from it itself, registering media info with ShadowMediaPlayer
 * so playback can be prepared. musicPage walks from the store through its music row and first
 * category to a page showing two tracks, using a local server that each test stops in a finally
 * block. The tests cover previewing a streamed track, previewing a downloaded file, returning a
 * picked sound and looping a play range, and pausing a preview more than once.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.items;
import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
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

import java.io.File;
import java.nio.file.Files;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AudioFlowTest {

    /** The next service the app started, checked to be PlayService with the action, run by the system. */
    private static Intent nextPlayIntent(String action) {
        // Each call removes one recorded start, so the loop throws away starts with other actions
        // until the wanted one comes up.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // If no start had the action, intent is null here and the test fails on this line.
        assertEquals(PlayService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The place of the first track row among the list's rows. */
    private static int firstTrack(AdapterView<?> list) {
        // Only rows that have a play button count as tracks, so rows without one are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.rl_play_material_item) != null) {
                return i;
            }
        }
        // Reached only when no row on screen has a play button.
        throw new AssertionError("no track shown");
    }

    /** The play button of the first track row of the list. */
    private static View firstPlayButton(AdapterView<?> list) {
        return list.getChildAt(firstTrack(list)).findViewById(R.id.rl_play_material_item);
    }

    /** The store, its music row, the first category: the music page with its two tracks shown. */
    private static MaterialMusicActivity musicPage() {
        MaterialActivity store = StoreFlow.openStore();
        StoreFlow.waitFor(() -> StoreFlow.firstList(store.getWindow().getDecorView()) != null);
        AdapterView<?> rows = StoreFlow.firstList(store.getWindow().getDecorView());
        // Row index 2 of the store's list is the music row.
        AppFlow.tapItem(rows, 2);
        MaterialCategoryActivity page = AppFlow.next(store, MaterialCategoryActivity.class);
        // The category page loads from the server, so its list is polled until it has items.
        StoreFlow.waitFor(() -> pageList(page) != null && items(pageList(page)) > 0);
        StoreFlow.clickItem(pageList(page), 0);
        MaterialMusicActivity music = AppFlow.next(page, MaterialMusicActivity.class);
        AdapterView<?> tracks = (AdapterView<?>) AppFlow.view(music, "lv_material");
        // Exactly two tracks must appear before the page is used, and the idle lets the rows
        // finish drawing.
        StoreFlow.waitFor(() -> items(tracks) == 2);
        AppFlow.idle(500);
        return music;
    }

    @Test
    public void storeMusicListPreviewsATrackThroughThePlayService() throws Exception {
        LocalServer server = StoreFlow.startServer();
        try {
            MaterialMusicActivity music = musicPage();
            AdapterView<?> tracks = (AdapterView<?>) AppFlow.view(music, "lv_material");
            View playButton = firstPlayButton(tracks);
            // A track that isn't playing shows no time bar.
            assertFalse(tracks.getChildAt(firstTrack(tracks)).findViewById(R.id.seekbar_material_item).isShown());
            AppFlow.tap(playButton);
            // The tap sends the play action with the track in the musicInfoBean extra.
            Intent play = nextPlayIntent("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
            MusicInfoBean track = (MusicInfoBean) play.getSerializableExtra("musicInfoBean");
            assertTrue(track.getMusic_path(), track.getMusic_path().endsWith("/files/music.wav"));
            // ShadowMediaPlayer prepares only sources it has media info for; this gives the track
            // 30000 ms of length and a 100 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getMusic_path()), new ShadowMediaPlayer.MediaInfo(30000, 100));
            // The service is built from the recorded intent and sent it as start 1, as the system
            // would.
            ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
            // The 1000 ms idle outlasts the 100 ms preparation delay, so playback has begun.
            AppFlow.idle(1000);
            assertTrue(service.get().isPlaying());

            // A second tap on the same button sends the same play action again; given to the
            // running service as start 2, it stops playback.
            AppFlow.tap(playButton);
            service.withIntent(nextPlayIntent("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY")).startCommand(0, 2);
            assertFalse(service.get().isPlaying());
        } finally {
            // The server is stopped even when an assertion fails.
            StoreFlow.stopServer(server);
        }
    }

    /** A downloaded track's preview plays the file the download left. */
    @Test
    public void aDownloadedTrackPreviewsItsFile() throws Exception {
        LocalServer server = StoreFlow.startServer();
        try {
            MaterialMusicActivity music = musicPage();
            AdapterView<?> tracks = (AdapterView<?>) AppFlow.view(music, "lv_material");
            // The first track is downloaded before its play button is tapped.
            StoreFlow.download(music, tracks, firstTrack(tracks));
            AppFlow.tap(firstPlayButton(tracks));
            Intent play = nextPlayIntent("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
            MusicInfoBean track = (MusicInfoBean) play.getSerializableExtra("musicInfoBean");
            // The expected file is the download directory, then the material ID followed by
            // "material/music.wav"; an ID of 12 would give ".../12material/music.wav".
            String file = new File(FileManager.getMusicDownloadDir(), track.getMaterialID() + "material/music.wav").getPath();
            assertTrue(new File(file).isFile());
            assertEquals(file, track.getMusic_path());
            // With no preparation delay the service is already playing right after its start
            // command, so no idle is needed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(30000, 0));
            assertTrue(Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1).get().isPlaying());
        } finally {
            StoreFlow.stopServer(server);
        }
    }

    @Test
    public void pickedSoundIsReturnedAndAudioServiceLoopsItsRange() throws Exception {
        // Deleting the database file leaves the entry saved below as the only sound the picker can
        // list.
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
        File sound = new File(Environment.getExternalStorageDirectory(), "VideoShow/sounds/bell.mp3");
        sound.getParentFile().mkdirs();
        // The sound is 4000 zero bytes; its length comes from the 5000 ms media info registered
        // next, not from its content.
        Files.write(sound.toPath(), new byte[4000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The entry points at the file's directory and name, so the picker lists this file.
        VideoEditorApplication.getInstance().getDownloadManager().store.saveSiteInfo(new SiteInfoBean(0, "", "http://x/4001",
                sound.getParent(), sound.getName(), 0, "Bell", "", "4001", 0, 4, 0, 1, 0.0, "", "", "", "", 0, "", 1, "[]",
                4000, 3, "", "", 1, null, null, null, ""));

        // Nothing in the app opens the picker or the range player: each is started here as its caller would.
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        AdapterView<?> sounds = (AdapterView<?>) AppFlow.view(picker, "audio_picker_listview");
        StoreFlow.waitFor(() -> sounds.getChildCount() == 1);
        // Tapping add ends the picker with result code 1 and the sound's path in "extra_data".
        AppFlow.tap(sounds.getChildAt(0).findViewById(R.id.bt_add));
        assertEquals(1, shadowOf(picker).getResultCode());
        String picked = shadowOf(picker).getResultIntent().getStringExtra("extra_data");
        assertEquals(sound.getPath(), picked);

        // The range runs from 1000 ms to 3000 ms and loops.
        Intent range = new Intent(picker, AudioService.class).putExtra("path", picked)
                .putExtra("starttime", 1000).putExtra("endtime", 3000).putExtra("isLoop", true);
        AudioService player = Robolectric.buildService(AudioService.class, range).create().startCommand(0, 1).get();
        assertTrue(player.mediaPlayer.isPlaying());
        // Playback begins at the start of the range, 1000 ms.
        assertEquals(1000, player.mediaPlayer.getCurrentPosition());
        // Idling 1990 ms brings playback to about 2990 ms, just short of the 3000 ms end; waitFor
        // then lets time pass until the position is back below 2000, which means it went back to
        // the start of the range.
        AppFlow.idle(1990);
        StoreFlow.waitFor(() -> player.mediaPlayer.getCurrentPosition() < 2000);
        // After returning to the start of the range, the player is still playing.
        assertTrue(player.mediaPlayer.isPlaying());
    }

    /** A preview paused, resumed and paused again keeps the service up, and it still stops cleanly. */
    @Test
    public void aPreviewPausedTwiceKeepsThePlayServiceRunning() {
        // The file need not exist, because ShadowMediaPlayer takes the registered media info in
        // its place.
        String path = new File(Environment.getExternalStorageDirectory(), "tune.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent toggle = new Intent(RuntimeEnvironment.getApplication(), PlayService.class)
                .setAction("com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE")
                .putExtra("musicInfoBean", new MusicInfoBean(7, false, path, 0, 0, 0));
        // Start 1 begins the preview, and the 100 ms idle lets playback start.
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, toggle).create().startCommand(0, 1);
        AppFlow.idle(100);
        // Starts 2 to 4 pause, resume and pause again, so the preview ends up paused with the
        // service still running.
        for (int i = 2; i <= 4; i++) {
            service.withIntent(toggle).startCommand(0, i);
        }
        assertTrue(service.get().isPaused());
        // The stop action is sent as start 5; the test only needs this to complete without
        // throwing.
        service.withIntent(new Intent(toggle).setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE")).startCommand(0, 5);
    }
}
