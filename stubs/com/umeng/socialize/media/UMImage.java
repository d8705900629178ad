// Stand-in for the Umeng social share SDK (not served by any registry here): shares through Android's share chooser.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share (ShareAction shares text only, so the image is not kept). */
public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
