package com.bellalio.videoeditor.videomaker.videoshow.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Size, rotation and duration of image and video files, and the small bitmap adjustments used for
 * blurred backgrounds.
 */
public class BitmapRotator {

    /**
     * Returns {width, height, rotation in degrees} of an image file, as stored (the rotation comes
     * from the EXIF orientation and is not applied to the size).
     */
    public static int[] getImageInfo(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int rotation = 0;
        ExifInterface exif = new ExifInterface(path);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return new int[]{options.outWidth, options.outHeight, rotation};
    }

    /**
     * Returns {width, height, rotation in degrees, duration in ms} of a video file. Values that
     * cannot be read stay 0.
     */
    public static int[] getVideoInfo(String path) {
        int[] info = new int[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Duration of a video file in ms, or -1 when it cannot be read.
     */
    public static int getVideoDuration(String path) {
        int duration = getVideoInfo(path)[3];
        return duration > 0 ? duration : -1;
    }

    /**
     * Scales to the given width (at least 1 px), keeping the aspect ratio. The source is recycled
     * when recycle is set and a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, boolean recycle) {
        int w = Math.max(1, width);
        int h = Math.max(1, Math.round(1.0f * src.getHeight() * w / src.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        if (recycle && scaled != src) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Draws the bitmap through a colour matrix: brightness and contrast scale the channels (1 keeps
     * them), saturation 0 is grey and 1 unchanged, hue turns the colours by that many degrees. The
     * source is recycled when recycle is set.
     */
    public static Bitmap adjustBitmap(Bitmap src, float brightness, float contrast, float saturation,
                                      int hue, boolean recycle) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        if (hue != 0) {
            // Hue rotation that keeps the luminance (the weights are the sRGB luma coefficients).
            float cos = (float) Math.cos(Math.toRadians(hue));
            float sin = (float) Math.sin(Math.toRadians(hue));
            float lr = 0.213f;
            float lg = 0.715f;
            float lb = 0.072f;
            matrix.postConcat(new ColorMatrix(new float[]{
                    lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                    lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                    lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        float offset = 128 * (1 - contrast);
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        matrix.postConcat(contrastMatrix);
        ColorMatrix brightnessMatrix = new ColorMatrix();
        brightnessMatrix.setScale(brightness, brightness, brightness, 1);
        matrix.postConcat(brightnessMatrix);

        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        if (recycle) {
            src.recycle();
        }
        return out;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
