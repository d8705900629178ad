/*
 * Checks that an MP3 made from a trimmed video shows up in the "my MP3s" list with its name and
 * length, and that the row's share button sends that file. The nested provider plays the device's
 * audio media store. It records each path the app asks it to scan and answers every query with one
 * row per recorded MP3 path, taking the length from the media metadata retriever. The recorded
 * paths sit in a static set, so the test clears it before registering the provider. Only then does
 * it save the export, so the scans and the later list query both reach this provider.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Mp3ListTest {

    /** The device's media store for audio: the files the app has it scan, with the length each holds. */
    public static class ScannedAudio extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself and the test reads and
         * clears the set from outside it. Insertion order keeps row ids in scan order, and a path
         * scanned twice still gives one row.
         */
        static final Set<String> scanned = new LinkedHashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only scan-file calls are recorded. Every call, of any method, hands its extras back
            // unchanged.
            if (MediaStore.SCAN_FILE_CALL.equals(method)) {
                scanned.add(arg);
            }
            return extras;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and sort order are all ignored: each query returns these
            // five columns over every scanned MP3.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION});
            int id = 0;
            for (String path : scanned) {
                // Scans of other files, such as the source video, are skipped.
                if (path.endsWith(".mp3")) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    // Ids start at 1 because of the pre-increment. The modified date goes from
                    // milliseconds to seconds, so 1500 ms becomes 1. The duration is the
                    // retriever's string as registered for that path.
                    cursor.addRow(new Object[] {++id, path, new File(path).getName(), new File(path).lastModified() / 1000,
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)});
                }
            }
            return cursor;
        }

        /**
         * Writes are not supported: insert returns no uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An MP3 made from a video is listed in "my MP3s" (back from its result screen), with its length. */
    @Test
    public void mp3MadeFromAVideoIsListed() throws Exception {
        // A 9-second, 640x360 source video.
        TrimFlowTest.makeVideo("song.mp4", 9000, 640, 360);
        TrimActivity trim = TrimFlowTest.pickVideoByPopup(AppFlow.startHome(), "video_to_mp3_layout", TrimActivity.class);
        TrimFlowTest.showSurfaces(trim);
        // Keeping 3 s to 7 s gives a 4-second MP3, which matches the 4000 ms registered below.
        TrimFlowTest.setRange(trim, "3", "7");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        ScannedAudio.scanned.clear();
        Robolectric.setupContentProvider(ScannedAudio.class, MediaStore.AUTHORITY);
        ShareActivity share = AppFlow.next(trim, ShareActivity.class);
        AppFlow.click(share, "btn_save_to_my_studio");
        TrimFlowTest.waitAndIdle();
        ShareResultActivity result = AppFlow.next(share, ShareResultActivity.class);
        String mp3 = result.getIntent().getStringExtra("path");
        // The length must be registered for the exact saved path before the list queries it on the
        // way back. 4000 ms is shown as "00:04.0".
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        result.onBackPressed();
        MyNewMp3Activity list = AppFlow.next(result, MyNewMp3Activity.class);
        ListView rows = (ListView) AppFlow.view(list, "draftbox_listview");
        assertEquals(1, rows.getAdapter().getCount());
        // The row as the list shows it (laid out on the screen), where a user taps its share button.
        AppFlow.idle(100);
        // The idle above has laid the list out, so row 0 exists as a child view.
        View row = rows.getChildAt(0);
        // The list shows the file name without its ".mp3" extension.
        assertEquals(new File(mp3).getName().replace(".mp3", ""), ((TextView) row.findViewById(R.id.tv_audio_name)).getText());
        assertEquals("00:04.0", ((TextView) row.findViewById(R.id.tv_audio_duration)).getText());

        AppFlow.tap(row.findViewById(R.id.bt_audio_share));
        // The started activity carries the actual send intent inside its EXTRA_INTENT extra.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(mp3)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
