/*
 * Starts the app from the one activity that the package manager resolves for a launcher intent. It
 * follows each activity the current one starts until MainActivity is up. Then it walks the home
 * screen's view tree to print its texts, the names of its clickable views and the texts of any
 * dialog still showing. Finally it draws the window into a PNG. The test passes only if two known
 * home buttons are found in the tree and the image is not empty.
 */
package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * "Start the app" (README, "Run the app"): starts the activity that the manifest names as the
 * launcher, follows the screens it opens to the home screen, prints what the home screen shows and
 * saves a screenshot to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * The qualifiers give a 360x640 dp screen at xhdpi (2x), that is 720x1280 pixels, and native
     * graphics mode makes draw() render real pixels.
     */
    @Test
    public void theLauncherLeadsToTheHomeScreen() throws Exception {
        // A device with its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Exactly one activity of this package may answer the launcher intent, and it is started
        // with that same intent.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each screen hands on to the next one until the home screen is up.
        while (!(screen instanceof MainActivity)) {
            // Each screen must have started another, or the test fails naming the screen it
            // stopped at; a second of looper time lets that screen's delayed work run before the
            // next one is built.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertTrue("the start stopped at " + screen.getClass().getSimpleName(), next != null);
            AppFlow.idle(1000);
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Two more seconds let the home screen's posted and delayed work settle before the screen
        // is read.
        AppFlow.idle(2000);

        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        collect(root, texts, buttons);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts shown: " + texts);
        System.out.println("Buttons shown: " + buttons);
        // ShadowDialog lists every dialog shown so far, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), dialogTexts, new ArrayList<String>());
                System.out.println("Dialog over it: " + dialogTexts);
            }
        }

        File png = new File("target/home-screen.png");
        // The bitmap takes the decor view's laid-out size; with a zero width or height
        // createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");

        // Both ids must belong to clickable views that are shown, since only those are gathered by
        // collect().
        assertTrue(buttons.contains("btn_preview_conf_sticker"));
        assertTrue(buttons.contains("re_home_transcode"));
        assertTrue(png.length() > 0);
    }

    /** The texts and the names of the clickable views that are on screen, in tree order. */
    private static void collect(View view, List<String> texts, List<String> buttons) {
        // A hidden view ends the walk here, so nothing inside it is gathered either.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Clickable views without an id are skipped, since they have no resource name to print.
        if (view.isClickable() && view.getId() != View.NO_ID) {
            buttons.add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }
}
