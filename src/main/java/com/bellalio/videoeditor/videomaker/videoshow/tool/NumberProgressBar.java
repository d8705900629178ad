/*
 * Draws a thin horizontal bar whose reached part grows with a progress held between 0 and 100. The
 * setters store their value and call invalidate, and onDraw then lays everything out again from
 * the current padding and size. Any display mode other than 1 draws just the two bar parts; mode 1
 * leaves room for the percentage text after the reached part.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar from 0 to 100. In display mode 1 the percentage is written at the end of the
 * reached part; in mode 0 only the bar is drawn.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;

    private int progress;
    private int displayMode;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barHeight;
    private float textGap;

    public NumberProgressBar(Context context) {
        super(context);
        init();
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The bar height and the text gap are given in dp, and the text size in sp, then turned
        // into pixels; at density 3, a 2 dp bar is 6 px high.
        barHeight = 2 * density;
        textGap = 3 * density;
        reachedPaint.setColor(0xFFFF74B0);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFFFF74B0);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values out of range are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the taller of the bar and one line of text, plus the vertical padding.
        int h = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        // The width is whatever the parent offers, so the bar stretches across it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        float half = barHeight / 2f;
        if (displayMode != 1) {
            // With 200 px between the paddings and progress 25, the reached part ends 50 px after
            // the left padding.
            float reached = left + (right - left) * progress / MAX;
            canvas.drawRect(left, cy - half, reached, cy + half, reachedPaint);
            canvas.drawRect(reached, cy - half, right, cy + half, unreachedPaint);
            return;
        }
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // This is the width left for the bar after the text and a gap on each side. At 100 percent
        // the reached part fills all of it, so the text ends one gap before the right edge; when
        // nothing fits, room is treated as 0.
        float room = right - left - textWidth - 2 * textGap;
        float reached = left + Math.max(0, room) * progress / MAX;
        canvas.drawRect(left, cy - half, reached, cy + half, reachedPaint);
        float textLeft = reached + textGap;
        // Subtracting half of descent plus ascent centers the text vertically on the bar's middle
        // line.
        canvas.drawText(text, textLeft, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        float unreachedLeft = textLeft + textWidth + textGap;
        // At 100 percent the text and its gap reach the right end, so the unreached part is drawn
        // only while some space remains.
        if (unreachedLeft < right) {
            canvas.drawRect(unreachedLeft, cy - half, right, cy + half, unreachedPaint);
        }
    }
}
