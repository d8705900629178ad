package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A download's progress as a pie: a ring with a slice that grows clockwise from the top, from 0
 * to 100. The view's image is drawn in the middle when showImage is on.
 */
public class ProgressPieView extends ImageView {

    private int progress = 0;
    private boolean showImage = true;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        piePaint.setStyle(Paint.Style.FILL);
        piePaint.setColor(0xAAFFFFFF);
    }

    /** Sets the progress, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 20f);
        ringPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, -90, 360f * progress / 100f, true, piePaint);
        canvas.drawOval(bounds, ringPaint);
        if (showImage) {
            super.onDraw(canvas);
        }
    }
}
