/*
 * Orders ImageDetailInfo objects by their size field, largest first, for raw Comparator sorting;
 * any other argument type fails at the cast.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import java.util.Comparator;

public class ImageDetailComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        return compareDetailInfo((ImageDetailInfo) object1, (ImageDetailInfo) object2);
    }

    public int compareDetailInfo(ImageDetailInfo imageDetailInfo1, ImageDetailInfo imageDetailInfo2) {
        // Sizes 5 and 3 give -1, so 5 sorts before 3; equal sizes give 0.
        if (imageDetailInfo2.size < imageDetailInfo1.size) {
            return -1;
        } else if (imageDetailInfo2.size == imageDetailInfo1.size) {
            return 0;
        } else {
            return 1;
        }
    }
}
