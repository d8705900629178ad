/*
 * Tests the editor when another app starts it to edit files. editFor builds the edit action and
 * its parameter bundle, which names the calling package, the input files, the output folder and
 * the output name, and then starts the editor. The tests check the result intent sent back to the
 * calling app in three cases: one clip exported from the share screen, two clips exported full
 * screen, and an input that is neither a picture nor a video. PARAM prefixes the action, the
 * bundle key and every parameter key.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyResultTest {

    private static final String PARAM = "com.bellalio.videoeditor.videomaker.videoshow.param.";

    /**
     * The output folder sits under the app's external files directory, and the result file is
     * expected there as edited.mp4.
     */
    private final File outDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "vault");

    /** The editor as the calling app starts it: its file, where and under what name the result goes. */
    private EditorActivity editFor(String... files) {
        Bundle params = new Bundle();
        // The calling package; the result intent is addressed to it.
        params.putString(PARAM + "package_name", "com.thinkyeah.galleryvault");
        params.putStringArrayList(PARAM + "input_files_path", new ArrayList<>(Arrays.asList(files)));
        params.putString(PARAM + "output_dir_path", outDir.getPath());
        // The name has no extension; the tests expect the result path to end in .mp4.
        params.putString(PARAM + "output_file_name", "edited");
        Intent edit = new Intent(PARAM + "action.THIRD_PART_EDIT").putExtra(PARAM + "data", params);
        // Sound services are set up and the write permission granted before the editor is built,
        // because setup runs its create, start and resume at once.
        EditorFlow.runSoundServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        return Robolectric.buildActivity(EditorActivity.class, edit).setup().windowFocusChanged(true).get();
    }

    /** Another app asks the editor to edit its video; the exported file goes back to it, named as asked. */
    @Test
    public void exportedFileGoesBackToTheCallingApp() throws Exception {
        String clip = TrimFlowTest.makeVideo("vault.mp4", 4000, 640, 360);
        EditorActivity editor = editFor(clip);
        // One second of idle lets the editor load the clip before export is tapped.
        AppFlow.idle(1000);

        shadowOf(editor).clickMenuItem(R.id.action_export);
        // Polls until the editor has started a screen, which the next line takes as the share
        // screen.
        EditorFlow.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ShareActivity share = AppFlow.next(editor, ShareActivity.class);
        AppFlow.idle(500);

        // After the share screen opens, only idle time passes and no button is tapped; the screen
        // then starts the result intent for the calling app by itself.
        ShadowActivity.IntentForResult back = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PARAM + "action.THIRD_PART_EDIT_RESULT", back.intent.getAction());
        assertEquals("com.thinkyeah.galleryvault", back.intent.getPackage());
        assertEquals(1, back.intent.getIntExtra(PARAM + "reback_result_code", 0));
        File out = new File(back.intent.getStringExtra(PARAM + "reback_output_file_path"));
        assertEquals(new File(outDir, "edited.mp4"), out);
        // There is one clip and no edit, so the output bytes must equal the input's.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(out.toPath()));
        assertTrue(share.isFinishing());
    }

    /** Two clips are exported full screen after the mode is picked; the file goes back to the calling app, the session ends. */
    @Test
    public void aProjectOfTwoClipsGoesBackToTheCallingApp() throws Exception {
        EditorActivity editor = editFor(TrimFlowTest.makeVideo("a.mp4", 3000, 640, 360), TrimFlowTest.makeVideo("b.mp4", 3000, 640, 360));
        AppFlow.idle(1000);
        ShareActivity share = ExportFlow.shareScreen(editor);
        AppFlow.click(share, "ll_fast_mode_galleryvault");
        // The export screen is built from the intent the share screen started, and then given
        // window focus.
        FullScreenExportActivity export = Robolectric.buildActivity(FullScreenExportActivity.class,
                AppFlow.nextIntent(share, FullScreenExportActivity.class)).setup().windowFocusChanged(true).get();
        // Waits until the export screen has started its result intent.
        EditorFlow.waitFor(() -> shadowOf(export).peekNextStartedActivity() != null);

        Intent back = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals(PARAM + "action.THIRD_PART_EDIT_RESULT", back.getAction());
        assertEquals(1, back.getIntExtra(PARAM + "reback_result_code", 0));
        assertEquals(new File(outDir, "edited.mp4").getPath(), back.getStringExtra(PARAM + "reback_output_file_path"));
        assertTrue(export.isFinishing());
        // The external-edit parameters kept on the application are cleared once the result has
        // been sent.
        assertNull(VideoEditorApplication.getInstance().thirdPartParams);
    }

    /** A file that is neither picture nor video: the calling app hears "unsupported format" (-4), the editor closes. */
    @Test
    public void aFileTheEditorCannotTakeIsReportedBack() throws Exception {
        // The text file sits beside outDir, directly in the external files directory.
        File notes = new File(outDir.getParentFile(), "notes.txt");
        Files.write(notes.toPath(), "a list".getBytes());
        EditorActivity editor = editFor(notes.getPath());
        // There is no export step here: the editor starts the result intent while it is being set
        // up.
        Intent back = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PARAM + "action.THIRD_PART_EDIT_RESULT", back.getAction());
        assertEquals(-4, back.getIntExtra(PARAM + "reback_result_code", 0));
        assertTrue(editor.isFinishing());
    }
}
