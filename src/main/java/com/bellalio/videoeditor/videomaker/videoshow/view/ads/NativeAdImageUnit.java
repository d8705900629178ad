/*
 * Builds the picture for a native ad's image view from the ad's image list, and does nothing when
 * the list is null or empty. The first image is scaled to a fixed height of 200
 * density-independent pixels. If that scaled width covers less than half the view, the images are
 * drawn in a row across a white bitmap. Otherwise the first image's drawable is set directly.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class NativeAdImageUnit {

    public static void displayImage(Context context, ImageView view, List<NativeAd.Image> images) {
        if (images != null && images.size() > 0) {
            Resources r = context.getResources();

            int width = view.getWidth();
            // A view that has not been laid out yet reports width 0, so the screen width is used
            // instead.
            if (width <= 0) {
                width = r.getDisplayMetrics().widthPixels;
            }
            int height = (int) (200 * r.getDisplayMetrics().density);
            // For example, at density 2 the height is 400, and a 100-pixel-tall first image gives
            // a ratio of 4.0, so if it is 75 pixels wide it becomes 300.
            float ratioHeight = (float) height / (float) images.get(0).getDrawable().getIntrinsicHeight();
            int widthImage = (int) (images.get(0).getDrawable().getIntrinsicWidth() * ratioHeight);

            // Tile the images side by side when the first one fills less than half the width
            if (widthImage * 2 < width) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0xFFFFFFFF);
                // Since widthImage * 2 < width, this count is at least 2, so countImage - 1 below
                // is never zero.
                int countImage = width / widthImage;
                // The leftover width is shared out between the gaps so the last tile ends near the
                // right edge: with width 1080 and widthImage 300, the count is 3, the leftover is
                // 180 and the margin is 90, giving tiles at 0, 390 and 780.
                int margin = (int) ((float) (width - widthImage * countImage) / (float) (countImage - 1));
                for (int i = 0; i < countImage; i++) {
                    Drawable drawable;
                    // When there are more slots than images, the last image fills the remaining
                    // slots.
                    if (i >= images.size()) {
                        drawable = images.get(images.size() - 1).getDrawable();
                    } else {
                        drawable = images.get(i).getDrawable();
                    }
                    drawable.setBounds(
                            i * margin + i * widthImage,
                            0,
                            i * margin + (i + 1) * widthImage,
                            height);
                    drawable.draw(canvas);
                }
                view.setImageBitmap(bitmap);
            } else {
                view.setImageDrawable(images.get(0).getDrawable());
            }
        }
    }
}
