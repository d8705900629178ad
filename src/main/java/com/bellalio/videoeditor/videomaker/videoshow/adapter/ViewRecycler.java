/*
 * Keeps detached row views for reuse, grouped into one SparseArray per view type and keyed by
 * their last position. When a view is asked for, one whose key equals the requested position is
 * preferred; otherwise the entry with the highest key is used. setViewTypeCount must run before
 * the other methods, since the scrap arrays are null until it does. moveActiveToScrap moves views
 * out of the activeViews slots into scrap, then trims each scrap array to the number of active
 * slots.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private SparseArray<View> scrap;
    private SparseArray<View>[] typedScrap;
    private int viewTypeCount;

    public ViewRecycler() {
    }

    /**
     * Replaces every scrap array with an empty one, so any views already scrapped are dropped.
     * With a count of 1, scrap and typedScrap[0] are the same array.
     */
    public void setViewTypeCount(int viewTypeCount) {
        if(viewTypeCount < 1) {
            throw new IllegalArgumentException("Can\'t have a viewTypeCount < 1");
        } else {
            SparseArray[] scrapViews = new SparseArray[viewTypeCount];

            for(int i = 0; i < viewTypeCount; ++i) {
                scrapViews[i] = new SparseArray();
            }

            this.viewTypeCount = viewTypeCount;
            this.scrap = scrapViews[0];
            this.typedScrap = scrapViews;
        }
    }

    /**
     * moveActiveToScrap passes a view type here, so a slot whose type is negative (such as -1 from
     * a cleared slot) is not scrapped.
     */
    protected boolean isPositionValid(int position) {
        return position >= 0;
    }

    /**
     * In multi-type mode an out-of-range type returns null instead of throwing.
     */
    View getScrapView(int position, int viewType) {
        if(this.viewTypeCount == 1) {
            return pollScrap(this.scrap, position);
        } else {
            return viewType >= 0 && viewType < this.typedScrap.length?pollScrap(this.typedScrap[viewType], position):null;
        }
    }

    /**
     * In multi-type mode viewType must lie in 0..viewTypeCount-1, as it indexes the array
     * directly. A view already stored at the same position is replaced.
     */
    void addScrapView(View scrap, int position, int viewType) {
        if(this.viewTypeCount == 1) {
            this.scrap.put(position, scrap);
        } else {
            this.typedScrap[viewType].put(position, scrap);
        }

        if(Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate((android.view.View.AccessibilityDelegate)null);
        }

    }

    void moveActiveToScrap() {
        View[] activeViews = this.activeViews;
        int[] activeViewTypes = this.activeViewTypes;
        boolean multipleScraps = this.viewTypeCount > 1;
        SparseArray<View> scrap = this.scrap;

        // Every slot is cleared and its type set to -1, whether or not its view is kept as scrap.
        for(int i = activeViews.length - 1; i >= 0; --i) {
            View victim = activeViews[i];
            if(victim != null) {
                int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if(this.isPositionValid(whichScrap)) {
                    if(multipleScraps) {
                        scrap = this.typedScrap[whichScrap];
                    }

                    scrap.put(i, victim);
                    if(Build.VERSION.SDK_INT >= 14) {
                        victim.setAccessibilityDelegate((android.view.View.AccessibilityDelegate)null);
                    }
                }
            }
        }

        this.trimScrap();
    }

    /**
     * Caps each scrap array at activeViews.length entries, removing those with the highest keys
     * first. For example, 5 entries and 3 slots removes the top 2 keys.
     */
    private void trimScrap() {
        int activeViewsLengths = this.activeViews.length;
        int typedScrapCount = this.viewTypeCount;
        SparseArray[] typedScrap = this.typedScrap;

        for(int i = 0; i < typedScrapCount; ++i) {
            SparseArray scrap = typedScrap[i];
            int scrapNum = scrap.size();
            int scrapExtras = scrapNum - activeViewsLengths;
            int j = scrapNum - 1;

            for(int end = 0; end < scrapExtras; ++end) {
                scrap.remove(scrap.keyAt(j--));
            }
        }

    }

    /**
     * Scans for an exact key match. With none, it removes and returns the last entry, which
     * SparseArray orders by the highest key. Returns null only when the array is empty.
     */
    static View pollScrap(SparseArray<View> scrap, int position) {
        int size = scrap.size();
        if(size > 0) {
            for(int i = 0; i < size; ++i) {
                int key = scrap.keyAt(i);
                View view = scrap.get(key);
                if(key == position) {
                    scrap.remove(key);
                    return view;
                }
            }

            int key1 = size - 1;
            View value = scrap.valueAt(key1);
            scrap.remove(scrap.keyAt(key1));
            return value;
        } else {
            return null;
        }
    }

}
