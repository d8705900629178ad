/*
 * Checks sharing a video to the package named by ShareHelper.MEIPAI_PACKAGE. Without that package
 * nothing is started and the callback stays silent. With it installed, an ACTION_SEND intent
 * carrying the file Uri goes to that package and the callback reports finished. The calls list
 * records each callback in order, and the helper's install and support checks are tested in the
 * same runs.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();
    private final ShareHelper.ShareCallback callback = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFinished() {
            calls.add("finished");
        }
    };

    private static void installMeipai(Application app) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = ShareHelper.MEIPAI_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = ShareHelper.MEIPAI_PACKAGE;
        info.activityInfo.name = ShareHelper.MEIPAI_PACKAGE + ".ShareActivity";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(ShareHelper.MEIPAI_PACKAGE);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void withoutMeipaiNothingIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = File.createTempFile("out", ".mp4");
        assertFalse(ShareHelper.isMeipaiInstalled(app));
        assertFalse(ShareHelper.isMeipaiSupported(app));
        ShareHelper.shareVideo(app, callback, video.getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(calls.isEmpty());
        // The shared instance's handler returns false for a bare intent.
        assertFalse(ShareHelper.getInstance().shareHandler.handleIntent(new Intent(), null));
        video.delete();
    }

    @Test
    public void theFileGoesToMeipaiAndTheCallbackIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installMeipai(app);
        // A real Activity is used as the context, so the started activity is recorded on its
        // shadow.
        Activity activity = Robolectric.setupActivity(Activity.class);
        File video = File.createTempFile("out", ".mp4");
        assertTrue(ShareHelper.isMeipaiInstalled(activity));
        assertTrue(ShareHelper.isMeipaiSupported(activity));

        ShareHelper.shareVideo(activity, callback, video.getPath());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareHelper.MEIPAI_PACKAGE, sent.getComponent().getPackageName());
        // The stream extra is a file Uri built from the video's path.
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The callback has fired exactly once by the time shareVideo returns.
        assertEquals("[finished]", calls.toString());

        // A path with no file behind it starts no activity.
        ShareHelper.shareVideo(activity, callback, video.getPath() + ".missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
        video.delete();
    }
}
