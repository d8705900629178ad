package com.bellalio.videoeditor.videomaker.videoshow.util.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java with a box blur: one horizontal and one vertical pass, each averaging
 * the pixels within radius of a pixel (edges repeat the border pixel).
 */
public class BlurUtil {

    /**
     * Returns a blurred copy of source; source itself is left unchanged. The radius is rounded
     * and is at least 1, so 1f averages each pixel with its direct neighbours.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[width * height];
        boxPass(pixels, temp, width, height, r, true);
        boxPass(temp, pixels, width, height, r, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each channel over 2 * r + 1 pixels along rows (horizontal) or columns, with a
     * running sum per line.
     */
    private static void boxPass(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int step = horizontal ? 1 : width;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | (blue / window));
                int outgoing = in[start + clamp(i - r, length) * step];
                int incoming = in[start + clamp(i + r + 1, length) * step];
                a += (incoming >>> 24) - (outgoing >>> 24);
                red += ((incoming >> 16) & 0xFF) - ((outgoing >> 16) & 0xFF);
                green += ((incoming >> 8) & 0xFF) - ((outgoing >> 8) & 0xFF);
                blue += (incoming & 0xFF) - (outgoing & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
