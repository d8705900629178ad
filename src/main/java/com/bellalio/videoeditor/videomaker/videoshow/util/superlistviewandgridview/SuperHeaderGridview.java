package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid with full-width header views, pull-to-refresh and load-more (see SuperAbsListview).
 */
public class SuperHeaderGridview extends SuperAbsListview<HeaderGridView> {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createList(Context context, AttributeSet attrs) {
        return new HeaderGridView(context, attrs);
    }
}
