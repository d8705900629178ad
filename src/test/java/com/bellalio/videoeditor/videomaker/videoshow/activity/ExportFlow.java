package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.robolectric.Shadows.shadowOf;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The way from the editor to an exported video, shared by the export tests. */
final class ExportFlow {

    private ExportFlow() {
    }

    /** The editor's export button: the share screen on the project. */
    static ShareActivity shareScreen(EditorActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.action_export);
        AppFlow.idle(500);
        return AppFlow.next(editor, ShareActivity.class);
    }

    /** The share screen's save button and the export mode of the given button id, exported until it opens the next screen. */
    static FullScreenExportActivity save(ShareActivity share, int modeId) throws InterruptedException {
        AppFlow.click(share, "btn_save_to_my_studio");
        return export(share, modeId);
    }

    /** The export mode of the given button id picked in the share screen's dialog, exported until it opens the next screen. */
    static FullScreenExportActivity export(ShareActivity share, int modeId) throws InterruptedException {
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(modeId));
        FullScreenExportActivity export = Robolectric.buildActivity(FullScreenExportActivity.class,
                AppFlow.nextIntent(share, FullScreenExportActivity.class)).setup().windowFocusChanged(true).get();
        EditorFlow.waitFor(() -> shadowOf(export).peekNextStartedActivity() != null);
        return export;
    }
}
