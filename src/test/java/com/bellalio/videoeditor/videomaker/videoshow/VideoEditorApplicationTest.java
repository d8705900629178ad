/*
 * Robolectric tests that check the application object's static state once the framework starts it
 * from the manifest: the singleton, its context and package name, screen size, image loader,
 * version and payment checks, storage root and output directories, and the list of open screens.
 * All of this state is static and lives for the whole JVM, so a test that changes it sets it back
 * or clears it before relying on it.
 */
package com.bellalio.videoeditor.videomaker.videoshow;

import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import java.io.File;
import android.os.Bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorApplicationTest {

    @Test
    public void applicationStartsFromTheManifest() {
        // getInstance must hand back the very object Robolectric created; assertSame compares
        // identity, not equality.
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app.getApplicationContext(), VideoEditorApplication.applicationContext);
        assertEquals(app.getPackageName(), VideoEditorApplication.appPackageName);
        // Both screen dimensions must be above zero, which shows that start-up read display
        // metrics rather than leaving the zero defaults.
        assertTrue(VideoEditorApplication.screenWidth > 0 && VideoEditorApplication.screenHeight > 0);
        assertNotNull(VideoEditorApplication.getImageLoader());
        // initOnMainStart is called by hand here, and only after it is isInited expected to be
        // true.
        app.initOnMainStart();
        assertTrue(VideoEditorApplication.isInited);
    }

    @Test
    public void manifestChannelSelectsTheNormalFlavour() {
        // The manifest's UMENG_CHANNEL is GOOGLEPLAY: neither the labs nor the lite channel.
        assertTrue(VideoEditorApplication.isNormalVersion());
        assertFalse(VideoEditorApplication.isBetaVersion());
        assertFalse(VideoEditorApplication.isLiteVersion());
    }

    @Test
    public void proAndAdFreeChecksAnswerUnpaid() {
        // An install with no purchase is neither pro nor ad free, so ads stay supported and the
        // saved settings record no pro purchase.
        assertFalse(VideoEditorApplication.isProVersion());
        assertFalse(VideoEditorApplication.isAdFree());
        assertTrue(VideoEditorApplication.isAdsSupported());
        assertFalse(AppSettings.isProPurchased(VideoEditorApplication.applicationContext));
        // Pro materials go to the pro dialog unless the server allows ad unlocks.
        assertFalse(VideoEditorApplication.shouldOpenMaterialPlayOrAd());
    }

    @Test
    public void storageStaysOnThePrimaryVolumeWithoutASecondOne() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // With only the primary volume present, initStorage leaves hasTwoSdCards false.
        app.initStorage();
        assertFalse(VideoEditorApplication.hasTwoSdCards);
        // Asking to use a second card is ignored when there is no second card, so isUsingSecondSd
        // still answers false.
        VideoEditorApplication.setUsingSecondSd(true);
        assertFalse(VideoEditorApplication.isUsingSecondSd());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), DeviceInfo.getStorageRoot(app));
    }

    @Test
    public void storagePathsLieUnderTheStorageRootUnlessACallerNamesTheOutput() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // initDirs creates the directories, so the isDirectory checks below hold.
        FileManager.initDirs();
        String root = DeviceInfo.getStorageRoot(app);
        // The default output directory is the storage root, a separator, then dcimAppDirPath.
        assertEquals(root + File.separator + FileManager.dcimAppDirPath, FileManager.getOutputDirDefault());
        assertTrue(new File(FileManager.getOutputDirDefault()).isDirectory());
        assertTrue(new File(FileManager.getWorkspaceDir()).isDirectory());
        assertTrue(FileManager.getWorkspaceDir().startsWith(root));

        // A caller's Bundle in thirdPartParams holding the output_dir_path key takes the place of
        // the default; "/sdcard/Vault" comes back as "/sdcard/Vault/" with a trailing separator.
        Bundle caller = new Bundle();
        caller.putString("com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path", "/sdcard/Vault");
        app.thirdPartParams = caller;
        assertEquals("/sdcard/Vault/", FileManager.getOutputDir(3));
        // Reset to null so that later tests in the same JVM get the default directories again.
        app.thirdPartParams = null;
    }

    @Test
    public void exitActivityFinishesItAndTakesItOffTheList() {
        // Screens of earlier tests in this JVM may still be on the list.
        VideoEditorApplication.getActivityList().clear();
        // create() runs only onCreate, which is enough for the activities to be registered and
        // later finished.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // Registering through ActivityRegistry puts each activity on the application's list,
        // giving the count of 2 checked next.
        ActivityRegistry.getInstance().register(first.get());
        ActivityRegistry.getInstance().register(second.get());
        assertEquals(2, VideoEditorApplication.getActivityList().size());

        // exitActivity finishes only the activity it is given and removes it, leaving one on the
        // list.
        VideoEditorApplication.exitActivity(second.get());
        assertTrue(second.get().isFinishing());
        assertEquals(1, VideoEditorApplication.getActivityList().size());

        // exitApp with a null argument finishes every activity still listed and empties the list.
        VideoEditorApplication.exitApp(null);
        assertTrue(first.get().isFinishing());
        assertTrue(VideoEditorApplication.getActivityList().isEmpty());
    }
}
