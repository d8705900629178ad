package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.b.e_2;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {
    public static void initImageLoader(Context context, String dir) {
        File file = com.b.a.c.e.a(context, dir);
        e_2.a_2 builder = new e_2.a_2(context);
        builder.b(4);
        builder.a(4);
        try {
            // 5 * 1024 * 1024 is 5,242,880. If this constructor throws IOException, the 2 * 1024 *
            // 1024 (2,097,152) alternative below is used instead.
            builder.a(new com.b.a.a.a.a.a.b_2(file, new com.b.a.a.a.b.c_2(), 5 * 1024 * 1024));
        } catch (IOException e) {
            e.printStackTrace();
            builder.a(new com.b.a.a.b.a.b_2(2 * 1024 * 1024));
        }
        builder.a(com.b.a.b.a.g.LIFO);
        builder.a(new com.b.a.b.d.a_2(context, 10 * 1000, 60 * 1000));
        com.b.a.b.d_2.a().a(builder.a());
    }

    public static com.b.a.b.c_2 buildDisplayOptions(int resId, boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif) {
        com.b.a.b.c_2 options;
        com.b.a.b.c_2.a_2 builder = new com.b.a.b.c_2.a_2();
        // A resId of 0 means no resource is given. Otherwise the same resId goes to all three
        // setters.
        if (resId != 0) {
            // Both branches use Bitmap.Config.RGB_565, which stores no alpha channel.
            options = builder.a(resId).b(resId).c(resId).a(cacheInMemory).a(com.b.a.b.a.d_2.EXACTLY).a(Bitmap.Config.RGB_565).c(cacheOnDisk).b(considerExif).a();
        } else {
            options = builder.a(cacheInMemory).a(com.b.a.b.a.d_2.EXACTLY).a(Bitmap.Config.RGB_565).c(cacheOnDisk).b(considerExif).a();
        }
        return options;
    }
}
