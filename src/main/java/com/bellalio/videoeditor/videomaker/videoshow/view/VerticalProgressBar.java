/*
 * The setters clamp their values and request a redraw through postInvalidate, so they can be
 * called from any thread. The setters and onDraw share the view's lock, so a draw never sees max
 * and progress half updated.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that fills from the bottom up as progress goes from 0 to max.
 */
public class VerticalProgressBar extends View {
    private int max = 100;
    private int progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        trackPaint.setColor(0x55000000);
        fillPaint.setColor(0xFFFF74B0);
    }

    public synchronized void setMax(int max) {
        // max is at least 1, so the division in onDraw is never by zero. Progress above a lowered
        // max is pulled down to it.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        // For example, height 200 and progress 25 of 100 give top 150, which fills the lowest
        // quarter.
        float top = h - h * (progress / (float) max);
        canvas.drawRect(0, top, w, h, fillPaint);
    }
}
