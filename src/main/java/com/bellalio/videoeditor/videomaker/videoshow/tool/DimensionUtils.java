/*
 * Converts dp values to whole pixels using the display metrics of the given context's resources;
 * toString reports only the static dmDensityDpi field.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
    private static final String logTag = DimensionUtils.class.getSimpleName().toString();
    private static float dmDensityDpi = 0.0f;
    private static float density = 0.0f;

    public String toString() {
        return new StringBuilder()
                .append(" dmDensityDpi:")
                .append(dmDensityDpi)
                .toString();
    }

    /**
     * Dp to px conversion according to the resolution of the current phone.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension scales dp by the display density and the int cast truncates toward zero,
        // so 3 dp at density 1.5 gives 4.5 and then 4 px.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                        .getResources().getDisplayMetrics());
    }
}
