/*
 * Draws a colour swatch: an oval filling the view inside its padding, painted in the fill colour
 * and then outlined by a light grey ring one density unit wide. setColor swaps the fill colour and
 * invalidates, so the next onDraw shows it; until then the fill is black.
 */
package com.bellalio.videoeditor.videomaker.videoshow.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An oval filled with the chosen colour, inside a thin grey ring.
 */
public class ColorPickerOvalView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorPickerOvalView(Context context) {
        super(context);
        init();
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        ringPaint.setStyle(Paint.Style.STROKE);
        // One density unit, e.g. 2 px on a density-2 screen; onDraw also uses this width as the
        // oval's inset.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.LTGRAY);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by the full stroke width keeps the
        // ring from being clipped at the view bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Fill first and ring second, so the ring stays visible on top of the fill.
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, ringPaint);
    }
}
