package com.bellalio.videoeditor.videomaker.videoshow.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraSizeComparatorTest {

    private static String names(List<Camera.Size> sizes) {
        StringBuilder builder = new StringBuilder();
        for (Camera.Size size : sizes) {
            builder.append(size.width).append('x').append(size.height).append(' ');
        }
        return builder.toString().trim();
    }

    @Test
    public void minusOneSortsLargestFirstByWidthThenHeight() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<Camera.Size>();
        sizes.add(camera.new Size(1440, 1080));
        sizes.add(camera.new Size(1920, 1080));
        sizes.add(camera.new Size(640, 480));
        sizes.add(camera.new Size(1920, 1088));

        Collections.sort(sizes, new CameraSizeComparator(-1));
        assertEquals("1920x1088 1920x1080 1440x1080 640x480", names(sizes));

        Collections.sort(sizes, new CameraSizeComparator(1));
        assertEquals("640x480 1440x1080 1920x1080 1920x1088", names(sizes));
        camera.release();
    }
}
