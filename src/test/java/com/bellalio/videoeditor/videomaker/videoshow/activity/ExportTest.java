/*
 * Drives one export end to end: EditorFlow opens the editor on picked photos, and ExportFlow goes
 * through the share screen to an HD export that runs until it starts its next screen. The intent
 * that export starts toward the result screen carries the written file's path in its "path" extra.
 * That path is then checked against the default output folder, the home fragment's list, the
 * export notification and the My Studio list. Each of those must already show the file by the time
 * the export screen has started its next activity.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.HomeFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.VideoItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Two photos picked into the editor, exported in HD to the output folder, notified, listed at home and in My Studio. */
    @Test
    public void editedProjectIsExportedToTheOutputFolder() throws Exception {
        ShareActivity share = ExportFlow.shareScreen(EditorFlow.openEditor());
        FullScreenExportActivity export = ExportFlow.save(share, R.id.ll_HD_mode);

        // The result screen is never built; only the intent the export queued for it is read.
        Intent result = AppFlow.nextIntent(export, ShareResultActivity.class);
        File video = new File(result.getStringExtra("path"));
        assertTrue(video.isFile() && video.length() > 0);
        assertEquals(new File(FileManager.getOutputDirDefault()), video.getParentFile());
        // homeFragment is a static field, so this reads the home list the app refreshed during the
        // export; index 0 expects the newest video first.
        assertEquals(video.getPath(), ((HomeFragment) MainActivity.homeFragment).getVideoLists().get(0).filePath);

        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a throwaway parent, so the progress
        // text can be read as it would be drawn.
        TextView progress = (TextView) notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.tv_export_video_notify_progress);
        assertEquals("100%", progress.getText().toString());
        assertEquals(MyStudioActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // My Studio is opened on its own after the export, so it must find the video the way a
        // newly opened screen does.
        ListView studio = MyStudioActivityTest.openStudio(MyStudioFragment.class);
        assertEquals(video.getPath(), ((VideoItem) studio.getAdapter().getItem(0)).filePath);
    }
}
