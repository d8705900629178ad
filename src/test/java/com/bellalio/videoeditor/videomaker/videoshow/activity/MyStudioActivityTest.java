/*
 * Drives My Studio through its screens: the exported-videos page (play, rename, delete, batch
 * delete), the drafts page (export or edit a draft), and the ad state when ads are off. Videos are
 * created as files in output folder 3 and recorded through the application. Drafts are saved
 * through its draft DAO before the studio opens. The static helpers here open a page and wait for
 * its rows, open a row's menu, search a view tree and confirm the latest dialog.
 * SettingActivityTest reuses find and confirm.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.draft.DraftEntity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    @Before
    public void mountedStorageAndNewDatabase() {
        // Runs before each test, so every test starts with mounted storage and a new database file
        // and counts only the records it made itself.
        MainActivityTest.mountedStorageAndNewDatabaseFile();
    }

    /** Home, then My Studio (its drafts tab for the drafts page); returns the list of the given page once its rows are loaded. */
    static ListView openStudio(Class<? extends Fragment> page) throws Exception {
        MainActivity main = AppFlow.startHome();
        AppFlow.click(main, "btn_video_play");
        MyStudioActivity studio = AppFlow.next(main, MyStudioActivity.class);
        // The drafts page is reached by tapping its tab and then sliding the pager.
        if (page == MyStudioFragment2.class) {
            AppFlow.click(studio, "studio_nav_draft");
            AppFlow.slide((ViewPager) AppFlow.view(studio, "viewPager"));
        }
        ListView list = null;
        // Polls up to 50 rounds of a 20 ms sleep plus a 300 ms idle, stopping once the list has an
        // adapter and at least one laid-out row. After 50 rounds it returns whatever it found,
        // which may still be null or empty.
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            AppFlow.idle(300);
            // The list is looked up again each round, and the last fragment of the requested class
            // wins.
            for (Fragment fragment : studio.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(fragment)) {
                    list = (ListView) fragment.getView().findViewById(R.id.draftbox_listview);
                }
            }
        }
        return list;
    }

    /** Opens a row's "more" menu and taps its entry at the given place. */
    static void menu(ListView list, int row, int entry) {
        AppFlow.tap(list.getChildAt(row).findViewById(R.id.rl_more_menu));
        // The menu is the application's latest popup window. Its entries are the first ListView
        // found in its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = find(popup.getContentView(), ListView.class);
        AppFlow.tapItem(entries, entry);
        AppFlow.idle(500);
    }

    /**
     * Depth-first search that returns the view itself if it has the type, otherwise the first
     * match among its descendants in child order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the condition means a leaf view gives no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void confirm() {
        // Taps OK on the most recent dialog, then idles so its action can finish.
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(500);
    }

    @Test
    public void withAdsDisabledLeavingMyStudioLoadsNoAd() throws Exception {
        // These flags are static and outlive the test, so their old values are restored in the
        // finally block.
        boolean baiduShown = MyStudioAdHandle.getInstance().mBaiduAdShow;
        MyStudioAdHandle.getInstance().mBaiduAdShow = true;
        VideoEditorApplication.adsDisabled = true;
        try {
            MainActivity main = AppFlow.startHome();
            AppFlow.click(main, "btn_video_play");
            // Built through a controller so the activity can be driven through pause, stop and
            // destroy.
            ActivityController<MyStudioActivity> studio =
                    Robolectric.buildActivity(MyStudioActivity.class, AppFlow.nextIntent(main, MyStudioActivity.class)).setup();
            AppFlow.idle(500);
            // The native ad is captured before leaving. assertSame then shows that leaving My
            // Studio did not replace it.
            Object ad = BaiduAdMyVideo.getInstance().getNativeAd();
            studio.pause().stop().destroy();
            assertSame(ad, BaiduAdMyVideo.getInstance().getNativeAd());
        } finally {
            MyStudioAdHandle.getInstance().mBaiduAdShow = baiduShown;
            VideoEditorApplication.adsDisabled = false;
        }
    }

    @Test
    public void listsTheExportedVideosAndPlaysRenamesAndDeletesThem() throws Exception {
        File trip = MainActivityTest.makeFile(FileManager.getOutputDir(3), "trip.mp4");
        File party = MainActivityTest.makeFile(FileManager.getOutputDir(3), "party.mp4");
        VideoEditorApplication.getInstance().recordExportedVideo(trip.getPath(), false, 0);
        // The short sleep lets the two records differ in time, so the newest-first order is
        // defined: party is row 0 and trip is row 1.
        Thread.sleep(5);
        VideoEditorApplication.getInstance().recordExportedVideo(party.getPath(), false, 0);

        ListView list = openStudio(MyStudioFragment.class);
        assertEquals(2, list.getAdapter().getCount());

        // Newest first: party, then trip.
        AppFlow.tap(list.getChildAt(0).findViewById(R.id.iv_state_icon));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + party.getPath(), play.getDataString());

        // Row 1 is trip; menu entry 1 renames it.
        menu(list, 1, 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("holiday");
        confirm();
        // Renaming keeps the folder and the .mp4 extension, and the database record follows the
        // new path.
        File holiday = new File(trip.getParent(), "holiday.mp4");
        assertTrue(holiday.exists());
        assertFalse(trip.exists());
        VideoDao videos = VideoEditorApplication.getInstance().getVideoDao();
        assertEquals(holiday.getPath(), videos.getVideoByName("holiday").filePath);
        assertEquals(1, videos.getVideoByName("holiday").isShowName);

        // Row 0 is party; menu entry 0 deletes it after the confirmation.
        menu(list, 0, 0);
        confirm();
        assertFalse(party.exists());
        assertEquals(1, videos.getCount());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A tap on a video's thumbnail plays it, as a tap on its play icon does. */
    @Test
    public void aTapOnTheThumbnailPlaysTheVideo() throws Exception {
        File trip = MainActivityTest.makeFile(FileManager.getOutputDir(3), "trip.mp4");
        VideoEditorApplication.getInstance().recordExportedVideo(trip.getPath(), false, 0);

        ListView list = openStudio(MyStudioFragment.class);
        AppFlow.tap(list.getChildAt(0).findViewById(R.id.iv_thumb));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("file://" + trip.getPath(), play.getDataString());
    }

    @Test
    public void aDraftIsListedAndGoesToExportOrBackToTheEditor() throws Exception {
        File picture = new File(FileManager.getOutputDir(3), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 64x48 JPEG gives the draft a readable picture clip.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaDatabase project = new MediaDatabase(FileManager.getOutputDir(3), FileManager.getWorkspaceDir());
        project.addClip(picture.getPath());
        VideoEditorApplication.getInstance().getDraftDao().saveDraft(project);

        ListView list = openStudio(MyStudioFragment2.class);
        assertEquals(1, list.getAdapter().getCount());

        // The share button sends the draft to the export screen as type "4", with the project
        // serialized in the intent.
        AppFlow.tap(list.getChildAt(0).findViewById(R.id.rl_share));
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("4", export.getStringExtra("exporttype"));
        MediaDatabase exported = (MediaDatabase) export.getSerializableExtra("serializableImgData");
        assertEquals(picture.getPath(), exported.getClip(0).path);

        // The state icon instead reopens the editor with a draft entity whose project is marked as
        // a draft.
        AppFlow.tap(list.getChildAt(0).findViewById(R.id.iv_state_icon));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        DraftEntity draft = (DraftEntity) edit.getSerializableExtra("draftboxentity");
        assertEquals(picture.getPath(), draft.getMediaDatabase().getClip(0).path);
        assertTrue(draft.getMediaDatabase().isDraft);
    }

    @Test
    public void aLongPressSelectsVideosThatTheMenuDeletesTogether() throws Exception {
        for (String name : new String[] {"a.mp4", "b.mp4", "c.mp4"}) {
            File file = MainActivityTest.makeFile(FileManager.getOutputDir(3), name);
            VideoEditorApplication.getInstance().recordExportedVideo(file.getPath(), false, 0);
        }
        ListView list = openStudio(MyStudioFragment.class);
        MyStudioActivity studio = (MyStudioActivity) list.getContext();
        // After the long press on row 0 and the two row taps, two of the three videos are
        // selected, as the remaining count of one confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppFlow.tapItem(list, 0);
        EditorChooseActivityTabTest.tap(list, 2);
        // Batch delete goes through the activity's menu. The list settles before the confirmation
        // dialog is tapped.
        shadowOf(studio).clickMenuItem(R.id.action_batch_delte);
        EditorChooseActivityTabTest.settle();
        confirm();
        assertEquals(1, VideoEditorApplication.getInstance().getVideoDao().getCount());
        assertEquals(1, list.getAdapter().getCount());
    }
}
