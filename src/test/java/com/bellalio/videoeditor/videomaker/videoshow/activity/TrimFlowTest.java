package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.view.ViewGroup;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimFlowTest {

    /** The home tool button opens the video picker; the first folder's first video goes to the tool's screen. */
    static <T extends Activity> T pickVideo(Activity home, String button, Class<T> screen) throws InterruptedException {
        AppFlow.click(home, button);
        EditorChooseActivityTab picker = AppFlow.next(home, EditorChooseActivityTab.class);
        waitAndIdle();
        click((AdapterView<?>) AppFlow.view(picker, "editor_list"), 0);
        click((AdapterView<?>) AppFlow.view(picker, "gv_choose_media"), 0);
        return AppFlow.next(picker, screen);
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppFlow.idle(500);
    }

    /** Lets worker threads (queries, copies) end, then runs what they posted. */
    static void waitAndIdle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppFlow.idle(200);
        }
    }

    /** The shown player surface appears, as the device's window does; the player prepares. */
    static void showSurfaces(Activity activity) {
        for (String id : new String[] {"player_surface_def", "player_surface_vlc"}) {
            SurfaceView surface = (SurfaceView) AppFlow.view(activity, id);
            if (surface.getVisibility() == View.VISIBLE) {
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
        AppFlow.idle(500);
    }

    /** Types start and end seconds into the duration dialog and confirms. */
    static void setRange(Activity trim, String start, String end) {
        AppFlow.click(trim, "bt_duration_selection");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(start);
        ((EditText) fields.get(1)).setText(end);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        AppFlow.idle(500);
    }

    private static void collect(View view, List<View> edits) {
        if (view instanceof EditText) {
            edits.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }

    @Test
    public void fastTrimKeepsTheChosenRangeInANewFile() throws Exception {
        String clip = TestMedia.video("holiday.mp4", 10000, 640, 360);
        TrimActivity trim = pickVideo(AppFlow.startHome(), "fast_trim_layout", TrimActivity.class);
        showSurfaces(trim);
        AppFlow.click(trim, "img_video");
        setRange(trim, "2", "6");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_0)).performClick();
        AppFlow.idle(500);

        Intent toShare = AppFlow.nextIntent(trim, ShareActivity.class);
        assertEquals(2000, toShare.getBundleExtra("trim_bundle").getInt("startTime"));
        assertEquals(6000, toShare.getBundleExtra("trim_bundle").getInt("endTime"));
        ShareActivity share = org.robolectric.Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        AppFlow.click(share, "btn_save_to_my_studio");
        waitAndIdle();

        String out = AppFlow.nextIntent(share, ShareResultActivity.class).getStringExtra("path");
        assertNotEquals(clip, out);
        assertTrue(out.endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(new File(out).toPath()));
    }
}
