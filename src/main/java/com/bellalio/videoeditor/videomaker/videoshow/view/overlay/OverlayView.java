package com.bellalio.videoeditor.videomaker.videoshow.view.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds views laid over the preview. The one last touched is the selected one.
 */
public class OverlayView extends FrameLayout {
    private View selected;
    private final Rect hitRect = new Rect();

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The topmost child under the finger becomes the selected one.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (child.getVisibility() == VISIBLE && hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                    selected = child;
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Takes the selected view off the overlay.
     */
    public void removeSelected() {
        if (selected != null) {
            removeView(selected);
            selected = null;
        }
    }
}
