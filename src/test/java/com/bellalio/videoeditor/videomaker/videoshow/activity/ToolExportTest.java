/*
 * Runs the reverse tool from home's popup and shares the result to a fixed channel. The share
 * screen starts the tools export screen with the channel in an extra. That screen exports the
 * reversed video and then sends it with ACTION_SEND to the app installed for the channel. The
 * output must be a different file with the source's length.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToolExportTest {

    /** A video reversed from home's popup, sent to WhatsApp: the tool export writes it, then hands it over. */
    @Test
    public void reversedVideoIsExportedThenSentToTheAppPicked() throws Exception {
        String clip = TrimFlowTest.makeVideo("dance.mp4", 6000, 640, 360);
        // The channel's app is installed so the share goes to it rather than to its store page.
        ComponentName whatsapp = ShareToAppTest.installApp("com.whatsapp", "com.whatsapp.ContactPicker");
        TrimActivity trim = TrimFlowTest.pickVideoByPopup(AppFlow.startHome(), "video_reverse_layout", TrimActivity.class);
        TrimFlowTest.showSurfaces(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        ShareActivity share = AppFlow.next(trim, ShareActivity.class);

        AppFlow.click(share, "to_whatApp");
        Intent toExport = AppFlow.nextIntent(share, FullScreenExportToolsActivity.class);
        // The channel reaches the export screen as the shareChannel extra; 0 would mean the extra
        // was absent.
        assertEquals(9, toExport.getIntExtra("shareChannel", 0));
        FullScreenExportToolsActivity export = Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport)
                .setup().windowFocusChanged(true).get();
        // Polls until the export screen starts its next activity, which must be the send.
        EditorFlow.waitFor(() -> shadowOf(export).peekNextStartedActivity() != null);

        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(whatsapp, sent.getComponent());
        File reversed = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNotEquals(new File(clip), reversed);
        assertEquals(new File(clip).length(), reversed.length());
    }
}
