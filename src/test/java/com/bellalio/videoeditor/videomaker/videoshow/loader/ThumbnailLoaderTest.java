/*
 * Checks that the thumbnail loader decodes an image file asynchronously, shrinks it while keeping
 * its aspect ratio and colour, and then serves a second request for the same path from memory. The
 * test writes a real PNG into the app cache, runs the main looper until the first result arrives,
 * and compares bitmap identity on the second load.
 */
package com.bellalio.videoeditor.videomaker.videoshow.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    /**
     * Polls up to 250 times at 20 ms, about five seconds, and runs the main looper on each pass so
     * a result posted from the decoding thread can land. It returns early once a drawable is set
     * and does not fail on timeout, which leaves that to the cast and asserts that follow.
     */
    private static void waitForImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageFileIsShownDownscaledAfterDecodingAndThenComesFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.png");
        // A 1200 by 800 solid red source gives a 3:2 ratio and a known centre colour to check
        // after scaling.
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailLoader loader = new ThumbnailLoader(context);

        ImageView view = new ImageView(context);
        loader.loadThumbnail(file.getPath(), view, "hsview");
        assertNull(view.getDrawable()); // decoded off the main thread
        waitForImage(view);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The shown width may be at most a quarter of the screen width.
        int limit = context.getResources().getDisplayMetrics().widthPixels / 4;
        assertTrue(shown.getWidth() <= limit);
        // Width times 2 against height times 3 allows a few pixels of rounding; for example 300 by
        // 200 gives 600 - 600 = 0.
        assertTrue(Math.abs(shown.getWidth() * 2 - shown.getHeight() * 3) <= 3); // 3:2 kept
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        ImageView other = new ImageView(context);
        // The second load sets the very same Bitmap object with no looper idling at all, which the
        // test takes as the cached result.
        loader.loadThumbnail(file.getPath(), other, "hsview");
        assertSame(shown, ((BitmapDrawable) other.getDrawable()).getBitmap());
    }
}
