/*
 * Turns a seek bar into a colour slider. init sets the range, paints the track with a
 * left-to-right gradient over the eight COLORS, and makes the bar its own listener. Each progress
 * change is turned into a colour by getColor and passed to the one ColorChangeListener, along with
 * start and stop of tracking. byPick carries the seek bar's fromUser flag, so progress set from
 * code is reported with false.
 */
package com.bellalio.videoeditor.videomaker.videoshow.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a colour spectrum. Every progress value stands for one colour: the bar runs
 * from black through red, yellow, green, cyan, blue and magenta to white, SEGMENT steps between
 * two neighbours.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface ColorChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        void onColorChanged(SeekBar seekBar, int color, boolean byPick);
    }

    static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    static final int SEGMENT = 256;

    private ColorChangeListener colorChangeListener;

    public ColorPickerSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Max is (8 - 1) * 256 = 1792, one SEGMENT for each pair of neighbouring colours.
        setMax((COLORS.length - 1) * SEGMENT);
        GradientDrawable spectrum = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        spectrum.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(spectrum);
        // The bar listens to itself and forwards to colorChangeListener; a later call to
        // setOnSeekBarChangeListener would replace this link and stop the colour callbacks.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /**
     * The colour for a progress value, mixed between the two neighbouring spectrum colours.
     */
    public static int getColor(int progress) {
        int max = (COLORS.length - 1) * SEGMENT;
        // Clamping both ends keeps index + 1 inside COLORS: at progress 1792 the index would be 7
        // and COLORS[8] would be out of range.
        if (progress <= 0) return COLORS[0];
        if (progress >= max) return COLORS[COLORS.length - 1];
        // Example: progress 384 gives index 1 and f = 128 / 256 = 0.5, so red (255,0,0) mixed
        // halfway to yellow (255,255,0) gives (255,128,0), since Math.round(127.5) is 128.
        int index = progress / SEGMENT;
        float f = (progress % SEGMENT) / (float) SEGMENT;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(mix(Color.red(from), Color.red(to), f), mix(Color.green(from), Color.green(to), f),
                mix(Color.blue(from), Color.blue(to), f));
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing is reported until a listener is set.
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(seekBar, getColor(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStopTrackingTouch(seekBar);
        }
    }
}
