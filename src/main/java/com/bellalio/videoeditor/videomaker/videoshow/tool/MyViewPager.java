/*
 * Two flags, both true by default, gate the pager. setCanScroll(false) makes the touch and
 * intercept handlers return false, so drags are neither consumed nor taken from other views.
 * setScrollTo(false) drops every scrollTo call the pager receives, freezing its scroll position
 * while set.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * ViewPager whose touch swiping can be switched off; scrollTo can be blocked separately.
 */
public class MyViewPager extends ViewPager {
    private boolean touchEnabled = true;
    private boolean programmaticScrollEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean enable) {
        this.touchEnabled = enable;
    }

    public void setScrollTo(boolean enable) {
        this.programmaticScrollEnabled = enable;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (programmaticScrollEnabled)
            super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking a gesture away from its children while
        // swiping is off.
        if (touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
