/*
 * Covers sharing from the share screen to other apps, which are installed in Robolectric's package
 * manager shadow. installApp registers a package whose activity answers ACTION_SEND for video and
 * audio, and other test classes call it to create share targets. The tests check four things: a
 * channel whose app is absent offers its store page, the project is exported before it is sent to
 * an app picked under more, a fixed channel gets a file Uri, and only some of this app's own
 * activities answer another app's video SEND.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShareToAppTest {

    /** An app on the device whose activity takes a video or an audio file by ACTION_SEND. */
    static ComponentName installApp(String pkg, String activity) throws Exception {
        // The package is installed and its activity added before the filter is attached, because
        // addIntentFilterForActivity throws NameNotFoundException for an unknown component, which
        // is also why the method declares throws.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(pkg, activity);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity starts carry CATEGORY_DEFAULT, so a filter without it would not match
        // a share started with startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        filter.addDataType("audio/*");
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** A channel whose app is missing offers its store page, in the browser, instead of sharing. */
    @Test
    public void aMissingAppIsOfferedFromTheStore() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A browser activity is registered for https VIEW intents, so the store page intent has
        // somewhere to resolve; only the activity and its filter are added, not a package.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Open");
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(browser, web);
        ShareActivity share = ExportFlow.shareScreen(EditorFlow.openEditor());

        // No app is installed for this channel, so tapping it brings up a dialog whose OK button
        // opens the store page.
        AppFlow.click(share, "to_whatApp");
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the channel's package name, given as the id query
        // parameter.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"), store.getData());
    }

    /** The edited project shared to an app picked under "more": exported first, then sent to it. */
    @Test
    public void projectIsExportedAndSentToTheAppPickedUnderMore() throws Exception {
        // Two receivers are installed, the channel's own package and a player, which is why the
        // more grid below must count two.
        installApp("com.whatsapp", "com.whatsapp.ContactPicker");
        ComponentName player = installApp("org.example.player", "org.example.player.Send");
        ShareActivity share = ExportFlow.shareScreen(EditorFlow.openEditor());

        AppFlow.click(share, "to_more");
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(2, apps.getCount());
        // Entry 1 must be the player, as the component check below requires; the order of the grid
        // comes from the app.
        AppFlow.tapItem(apps, 1);
        // Picking only chooses the target; the send comes from the export screen once the fast
        // mode export is done.
        FullScreenExportActivity export = ExportFlow.export(share, R.id.ll_fast_mode);

        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(player, sent.getComponent());
        // The stream Uri is turned back into a path so the exported file itself can be checked.
        File video = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(video.isFile() && video.length() > 0);
    }

    /** The project exported for WhatsApp is handed over as a file Uri, which the app can open. */
    @Test
    public void projectSentToWhatsAppIsAFileUri() throws Exception {
        ComponentName whatsapp = installApp("com.whatsapp", "com.whatsapp.ContactPicker");
        ShareActivity share = ExportFlow.shareScreen(EditorFlow.openEditor());

        // With the channel's app installed, tapping it leads to the export rather than to the
        // store dialog.
        AppFlow.click(share, "to_whatApp");
        FullScreenExportActivity export = ExportFlow.export(share, R.id.ll_fast_mode);

        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals(whatsapp, sent.getComponent());
        // Only the scheme is checked: the Uri must be file, not content.
        assertEquals("file", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** Another app's video SEND: the share sheet lists this app's three entries, each under the name of its job. */
    @Test
    public void theShareSheetNamesEachEntryByItsJob() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        Set<String> labels = new HashSet<>();
        // No other app is installed in this test, so every activity answering the video/mp4 SEND
        // comes from this app's own manifest.
        for (ResolveInfo entry : pm.queryIntentActivities(send, 0)) {
            // Labels go into a set, so order does not matter and equal labels would count once.
            labels.add(entry.loadLabel(pm).toString());
        }
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.home_compress), app.getString(R.string.home_multi_cut),
                app.getString(R.string.home_reverse))), labels);
    }
}
