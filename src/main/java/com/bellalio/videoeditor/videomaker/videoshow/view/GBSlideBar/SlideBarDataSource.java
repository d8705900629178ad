package com.bellalio.videoeditor.videomaker.videoshow.view.GBSlideBar;

import android.graphics.drawable.StateListDrawable;

/**
 * The stops of a slide bar: a label, a drawable and a value for each.
 */
public interface SlideBarDataSource {
    int getCount();

    String getLabel(int index);

    StateListDrawable getDrawable(int index);

    int getSpeedValue(int index);
}
