/*
 * Checks BlurUtil.blur on small solid bitmaps made in memory: a uniform image must come back as a
 * new bitmap of the same size with every pixel unchanged, and a single white pixel at radius 1
 * must spread evenly into its 3 by 3 neighbourhood while the source bitmap stays as it was.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilTest {

    /**
     * ARGB_8888 keeps 8 bits per channel plus alpha, and eraseColor fills every pixel with the
     * colour.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void uniformBitmapStaysTheSame() {
        Bitmap source = filled(7, 5, Color.rgb(40, 120, 200));
        Bitmap result = BlurUtil.blur(RuntimeEnvironment.getApplication(), source, 2f);
        assertNotSame(source, result);
        assertEquals(7, result.getWidth());
        assertEquals(5, result.getHeight());
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 7; x++) {
                // Averaging equal values gives the same value, so every pixel, edges included,
                // keeps the source colour.
                assertEquals(Color.rgb(40, 120, 200), result.getPixel(x, y));
            }
        }
    }

    @Test
    public void singleBrightPixelSpreadsToItsNeighbours() {
        Bitmap source = filled(9, 9, Color.BLACK);
        source.setPixel(4, 4, Color.WHITE);
        Bitmap result = BlurUtil.blur(RuntimeEnvironment.getApplication(), source, 1f);
        // Radius 1: each pass averages 3 pixels, so 255 / 3 / 3 = 28 in the 3 x 3 block.
        assertEquals(28, Color.red(result.getPixel(4, 4)));
        assertEquals(28, Color.green(result.getPixel(3, 3)));
        assertEquals(28, Color.blue(result.getPixel(5, 4)));
        // Column 2 is two pixels from the white one, outside radius 1, so it stays 0.
        assertEquals(0, Color.red(result.getPixel(2, 4)));
        assertEquals(0, Color.red(result.getPixel(0, 0)));
        // Alpha stays 255 because black and white are both fully opaque.
        assertEquals(255, Color.alpha(result.getPixel(0, 0)));
        // The source is left as it was.
        assertEquals(Color.WHITE, source.getPixel(4, 4));
        assertTrue(result.isMutable());
    }
}
