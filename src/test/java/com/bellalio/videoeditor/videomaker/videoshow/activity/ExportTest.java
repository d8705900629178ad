package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @After
    public void reset() {
        ExportFlow.reset();
    }

    /** Job 1: two pictures picked into the editor, exported in HD to the output folder, listed at home, notified. */
    @Test
    public void editedProjectIsExportedToTheOutputFolder() throws Exception {
        MainActivity main = ExportFlow.home();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        EditorActivity editor = ExportFlow.openEditor(main,
                ExportFlow.picture("red", Color.RED), ExportFlow.picture("blue", Color.BLUE));
        shadowOf(editor).clickMenuItem(R.id.action_export);
        AppFlow.idle(500);
        ShareActivity share = AppFlow.next(editor, ShareActivity.class);
        AppFlow.click(share, "btn_save_to_my_studio");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_HD_mode).performClick();
        FullScreenExportActivity export = Robolectric.buildActivity(FullScreenExportActivity.class,
                AppFlow.nextIntent(share, FullScreenExportActivity.class)).setup().windowFocusChanged(true).get();
        ExportFlow.until("exported", () -> export.isFinishing());

        Intent result = AppFlow.nextIntent(export, ShareResultActivity.class);
        File video = new File(result.getStringExtra("path"));
        assertTrue(video.isFile() && video.length() > 0);
        assertEquals(new File(FileManager.getOutputDirDefault()), video.getParentFile());
        assertEquals(video.getPath(), ((HomeFragment) MainActivity.homeFragment).getVideoLists().get(0).filePath);

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        TextView progress = (TextView) notification.contentView.apply(main.getApplication(), new FrameLayout(main.getApplication()))
                .findViewById(R.id.tv_export_video_notify_progress);
        assertEquals("100%", progress.getText().toString());
        assertEquals(MyStudioActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
