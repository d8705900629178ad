/*
 * Orders ClipInfo objects by gVideoStartTime, breaking ties with gVideoEndTime, for raw-typed
 * sorts. compare casts both arguments and passes them to compareWithOrder, where sortOrder picks
 * ascending or reversed order.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipInfo;

import java.util.Comparator;

public class ClipTimeComparator implements Comparator {

    /**
     * Set to 0 by the no-argument constructor. Only -1 reverses the order; any other value sorts
     * ascending.
     */
    private int sortOrder;

    @Override
    public int compare(Object o1, Object o2) {
        ClipInfo a = (ClipInfo) o1;
        ClipInfo b = (ClipInfo) o2;
        return compareWithOrder(a, b);
    }

    public ClipTimeComparator() {

    }

    public ClipTimeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Both times are scaled by 1000 and the difference is truncated to int, so starts of 1.5 and
     * 2.25 give -750, which puts a before b.
     */
    public int compareByStart(ClipInfo a, ClipInfo b) {
        if (a.gVideoStartTime != b.gVideoStartTime) {
            return (int) (a.gVideoStartTime * 1000 - b.gVideoStartTime * 1000);
        } else {
            return (int) (a.gVideoEndTime * 1000 - b.gVideoEndTime * 1000);
        }
    }

    private int compareReversed(ClipInfo a, ClipInfo b) {
        return compareByStart(b, a);
    }

    public int compareWithOrder(ClipInfo a, ClipInfo b) {
        if (sortOrder == -1) {
            return compareReversed(a, b);
        } else {
            return compareByStart(a, b);
        }
    }

}
