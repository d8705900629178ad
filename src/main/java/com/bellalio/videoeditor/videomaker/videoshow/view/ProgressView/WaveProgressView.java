/*
 * Draws a faint full circle, then a fill clipped to that circle whose wavy top sits at the level
 * current / max, then a centred label. The wave moves because each draw advances a phase,
 * waveOffset, by waveSpeed times the time since the previous draw. onDraw keeps the animation
 * going by posting another redraw about 16 ms later, as long as the view is shown and the speed is
 * not 0. The setters only store their values and redraw.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view.ProgressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled up to current / max with a moving wave on top, and the percentage, or the
 * given text, in the middle.
 */
public class WaveProgressView extends View {
    private int current;
    private int max = 100;
    private String text = "";
    private float amplitude = 20f;
    private float waveLength = 120f;
    private int waveSpeed = 100;
    private float waveOffset;
    /**
     * The time of the previous draw in ms. It stays 0 until the first draw, so that draw does not
     * move the wave.
     */
    private long lastFrame;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();

    public WaveProgressView(Context context) {
        super(context);
        init();
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wavePaint.setColor(0xFFFF74B0);
        circlePaint.setColor(0x22FFFFFF);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(42);
    }

    /**
     * An empty text shows the percentage.
     */
    public void setCurrent(int current, String text) {
        this.current = current;
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setMaxProgress(int max) {
        // The floor of 1 keeps the division in onDraw from dividing by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setTextStyle(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Height of the wave crests and the length of one wave, in pixels.
     */
    public void setWave(float amplitude, float waveLength) {
        this.amplitude = amplitude;
        // The floor of 1 keeps the modulo and the loop step in onDraw positive; a step of 0 would
        // never end the loop.
        this.waveLength = Math.max(1f, waveLength);
        invalidate();
    }

    /**
     * Pixels the wave moves in one second.
     */
    public void setWaveSpeed(int speed) {
        waveSpeed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(circlePath, circlePaint);

        long now = System.currentTimeMillis();
        if (lastFrame != 0) {
            // At 100 pixels per second and 16 ms between frames the wave moves 1.6 pixels. The
            // modulo keeps the phase within one wavelength.
            waveOffset = (waveOffset + waveSpeed * (now - lastFrame) / 1000f) % waveLength;
        }
        lastFrame = now;

        float level = Math.min(1f, current / (float) max);
        // The fill rises from the circle's bottom at level 0 to its top at level 1. With radius
        // 100 and level 0.25, top is cy + 50.
        float top = cy + radius - 2 * radius * level;
        wavePath.reset();
        // The path starts one wavelength left of the circle and each loop adds one whole wave, a
        // rise and a fall, so shifting the phase never opens a gap at either edge.
        float start = cx - radius - waveLength + waveOffset;
        wavePath.moveTo(start, top);
        for (float x = start; x < cx + radius + waveLength; x += waveLength) {
            wavePath.rQuadTo(waveLength / 4f, -amplitude / 2f, waveLength / 2f, 0);
            wavePath.rQuadTo(waveLength / 4f, amplitude / 2f, waveLength / 2f, 0);
        }
        // Closes the shape down to the circle's bottom so everything below the wave is filled; the
        // clip then cuts the shape to the circle.
        wavePath.lineTo(cx + radius + waveLength, cy + radius);
        wavePath.lineTo(start, cy + radius);
        wavePath.close();
        int save = canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restoreToCount(save);

        // The percentage comes from the capped level: 37 of 100 shows 37%, and anything over max
        // shows 100%.
        String label = text.length() > 0 ? text : Math.round(level * 100) + "%";
        // ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // text on cy.
        canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        if (waveSpeed != 0 && isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
