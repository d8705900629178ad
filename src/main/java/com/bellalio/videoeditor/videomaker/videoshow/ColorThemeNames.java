package com.bellalio.videoeditor.videomaker.videoshow;

/**
 * Analytics event ids of the project background colors, by color number minus one: 1 white,
 * 2 black, 3 blurred (the same ids the share page sends for them).
 */
public class ColorThemeNames {

    public static final String[] eventIds = {
            "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE"
    };
}
