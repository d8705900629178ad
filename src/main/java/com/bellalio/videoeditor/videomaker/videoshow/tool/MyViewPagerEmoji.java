/*
 * On its last page, this pager refuses leftward drags: once the finger is left of where it went
 * down, both the touch and intercept handlers return false. Rightward drags, and any drag on
 * earlier pages, pass to ViewPager. touchDownX is shared by the two handlers and reset on each
 * ACTION_DOWN seen on the last page.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPagerEmoji extends ViewPager {
    float touchDownX;
    private boolean swipeEnabled = true;


    public MyViewPagerEmoji(Context context) {
        super(context);
    }

    public MyViewPagerEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            // getCount() - 1 is the last page; with an empty adapter this is -1, so no page
            // matches.
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        float dX = ev.getX() - touchDownX;
                        if (dX < 0) {
                            return false;
                        }
                        break;
                }
            }
            // Exceptions thrown by ViewPager's touch handling are printed and the event is
            // reported as unhandled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        float dX = ev.getX() - touchDownX;
                        if (dX < 0) {
                            return false;
                        }
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }
}
