package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newDatabase() {
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
    }

    static File makeFile(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @Test
    public void theHomeScreenListsTheLatestExportedVideosAndPlaysOne() throws Exception {
        File video = makeFile(FileManager.getOutputDir(3), "trip.mp4");
        VideoEditorApplication.getInstance().recordExportedVideo(video.getPath(), false, 0);

        MainActivity main = AppFlow.startHome();
        AdapterView<?> list = (AdapterView<?>) AppFlow.view(main, "lv_fx_list_material");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, AppFlow.view(main, "layout_my_studio_null").getVisibility());
        // The video, then the "more" cell.
        assertEquals(2, list.getAdapter().getCount());

        // The play button on the video's cell.
        ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + video.getPath(), play.getDataString());
        assertEquals("video/*", play.getType());
    }
}
