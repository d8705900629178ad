package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SuperListview whose scrolling can be switched off, e.g. while a banner above it is dragged.
 */
public class VSContestSuperListview extends SuperListview {

    private boolean canScroll = true;

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
