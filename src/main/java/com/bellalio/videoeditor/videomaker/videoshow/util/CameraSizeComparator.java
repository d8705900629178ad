package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

/**
 * Orders camera sizes by width, then height: order 1 smallest first, -1 largest first
 * (1920x1088, 1920x1080, 1440x1080).
 */
public class CameraSizeComparator implements Comparator<Size> {

    private final int order;

    public CameraSizeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Size a, Size b) {
        if (a.width != b.width) {
            return order * (a.width < b.width ? -1 : 1);
        }
        if (a.height != b.height) {
            return order * (a.height < b.height ? -1 : 1);
        }
        return 0;
    }
}
