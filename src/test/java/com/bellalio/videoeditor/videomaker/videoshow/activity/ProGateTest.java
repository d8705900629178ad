/*
 * Checks that the export's paid options turn an unpaid user aside. The watermark button offers a
 * reward dialog instead of opening a screen, and an HD export still carries the watermark sticker.
 * Choosing 1080p for a 1080p draft opens the reward screen, and no export starts.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xvideo.videoeditor.database.MediaDatabase;

/** The export's paid choices answer an unpaid user (the billing stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ProGateTest {

    /** The watermark button offers only the share reward, and the export keeps the watermark. */
    @Test
    public void unpaidExportKeepsTheWatermark() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        AppFlow.click(editor, "bt_watermark");
        // No activity starts; only the offer dialog shows.
        assertNull(shadowOf(editor).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.dismiss();

        ShareActivity share = ExportFlow.shareScreen(editor);
        AppFlow.click(share, "btn_save_to_my_studio");
        // The HD choice goes straight to export. The project it passes still holds exactly one
        // watermark sticker.
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_HD_mode));
        Intent toExport = AppFlow.nextIntent(share, FullScreenExportActivity.class);
        MediaDatabase project = (MediaDatabase) toExport.getSerializableExtra("serializableImgData");
        assertEquals(1, project.getWaterMarkStickerList().size());
    }

    /** A 1080p draft on a 1080p screen: the 1080p choice opens the reward screen instead of exporting. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void unpaid1080pChoiceOpensTheRewardScreen() throws Exception {
        AppFlow.startHome();
        MediaDatabase draft = new MediaDatabase(FileManager.getOutputDir(3), FileManager.getWorkspaceDir());
        // A 5-second 1920x1080 clip. The configured screen, 360x640 dp at xxhdpi, is 1080x1920 px.
        draft.addClip(TrimFlowTest.makeVideo("concert.mp4", 5000, 1920, 1080));
        // What My Studio's "export" of a draft puts.
        Intent export = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("tag", 3)
                .putExtra("serializableImgData", draft).putExtra("exporttype", "4").putExtra("isClip1080p", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, export).setup().get();
        AppFlow.click(share, "btn_save_to_my_studio");
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_1080HD_mode_pro));
        AppFlow.idle(500);
        // nextIntent checks that the reward screen was started. The null check then shows that no
        // further activity, such as an export, was queued.
        AppFlow.nextIntent(share, ExportPlayOrAdActivity.class);
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
