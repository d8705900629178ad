package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView with pull-to-refresh and load-more (see SuperAbsListview); the grid takes its
 * columns and spacing from the layout attributes.
 */
public class SuperGridview extends SuperAbsListview<GridView> {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createList(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
