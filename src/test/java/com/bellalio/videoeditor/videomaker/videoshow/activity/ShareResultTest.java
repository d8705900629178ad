/*
 * Drives the compress tool from home to its result screen and then shares the output again. A clip
 * is picked, exported through the compress dialog and saved from the share screen. The result
 * screen is then checked for its title, path and source size, and its share button must send the
 * file to the one receiver installed. Clips, picking and surfaces come from TrimFlowTest, the
 * receiver from ShareToAppTest, and screen steps from AppFlow.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {

    /**
     * Reads the text held under the given id name on the result screen; the view found there must
     * be a TextView or the cast fails.
     */
    private static String text(ShareResultActivity result, String id) {
        return ((TextView) AppFlow.view(result, id)).getText().toString();
    }

    /** A video compressed from home; the result screen shows it with its source's size and shares it again. */
    @Test
    public void resultScreenShowsTheCompressedVideoAndSharesItAgain() throws Exception {
        String clip = TrimFlowTest.makeVideo("trip.mp4", 8000, 1280, 720);
        // This is the only app installed that can take the output, so the share dialog below is
        // expected to list exactly one entry.
        ComponentName player = ShareToAppTest.installApp("org.example.player", "org.example.player.Send");
        TrimActivity trim = TrimFlowTest.pickVideo(AppFlow.startHome(), "compress_video_layout", TrimActivity.class);
        TrimFlowTest.showSurfaces(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group)).check(2);
        AppFlow.idle(500);
        ShareActivity share = AppFlow.next(trim, ShareActivity.class);
        AppFlow.click(share, "btn_save_to_my_studio");
        // Sleeps and idles so the export work started by saving can end and start the result
        // screen.
        TrimFlowTest.waitAndIdle();
        ShareResultActivity result = AppFlow.next(share, ShareResultActivity.class);

        // The result screen learns its file from the path extra, and every later check compares
        // against this value.
        String out = result.getIntent().getStringExtra("path");
        assertEquals(result.getString(R.string.main_video_compress), result.getSupportActionBar().getTitle().toString());
        assertTrue(text(result, "tv_share_result_path").endsWith(out));
        assertEquals(View.VISIBLE, AppFlow.view(result, "tv_share_result_source_size").getVisibility());

        AppFlow.click(result, "bt_share_result_share");
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(1, apps.getCount());
        AppFlow.tapItem(apps, 0);
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(player, sent.getComponent());
        assertEquals(Uri.fromFile(new File(out)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The output must be a nonempty file at a new path, so the source clip was not handed back
        // as the result.
        assertTrue(new File(out).length() > 0 && !out.equals(clip));
    }
}
