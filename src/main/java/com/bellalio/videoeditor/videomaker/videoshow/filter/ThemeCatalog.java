package com.bellalio.videoeditor.videomaker.videoshow.filter;

import com.bellalio.videoeditor.videomaker.videoshow.R;

import java.io.File;

/**
 * The catalog of the 3D subtitle effects offered with the text tool. Position 0 is the built-in
 * entry; positions 1 to 23 are effects that are downloaded on first use. An effect is looked up by
 * its id and a column:
 * 0 its analytics event name, 1 its icon drawable, 2 its name string, 5 its download status
 * (1 = to download, 0 = on the device), 6 its folder, ending with a separator.
 * An id that is not in the catalog gives 0 or null in every column.
 */
public class ThemeCatalog {

    private static final int COUNT = 24;

    private static final int[] ICONS = {
            R.drawable.ic_subtitle_effect_0, R.drawable.ic_subtitle_effect_1, R.drawable.ic_subtitle_effect_2,
            R.drawable.ic_subtitle_effect_3, R.drawable.ic_subtitle_effect_4, R.drawable.ic_subtitle_effect_5,
            R.drawable.ic_subtitle_effect_6, R.drawable.ic_subtitle_effect_7, R.drawable.ic_subtitle_effect_8,
            R.drawable.ic_subtitle_effect_9, R.drawable.ic_subtitle_effect_10, R.drawable.ic_subtitle_effect_11,
            R.drawable.ic_subtitle_effect_12, R.drawable.ic_subtitle_effect_13, R.drawable.ic_subtitle_effect_14,
            R.drawable.ic_subtitle_effect_15, R.drawable.ic_subtitle_effect_16, R.drawable.ic_subtitle_effect_17,
            R.drawable.ic_subtitle_effect_18, R.drawable.ic_subtitle_effect_19, R.drawable.ic_subtitle_effect_20,
            R.drawable.ic_subtitle_effect_21, R.drawable.ic_subtitle_effect_22, R.drawable.ic_subtitle_effect_23
    };

    private static final int[] NAMES = {
            R.string.subtitle_effect_0, R.string.subtitle_effect_1, R.string.subtitle_effect_2,
            R.string.subtitle_effect_3, R.string.subtitle_effect_4, R.string.subtitle_effect_5,
            R.string.subtitle_effect_6, R.string.subtitle_effect_7, R.string.subtitle_effect_8,
            R.string.subtitle_effect_9, R.string.subtitle_effect_10, R.string.subtitle_effect_11,
            R.string.subtitle_effect_12, R.string.subtitle_effect_13, R.string.subtitle_effect_14,
            R.string.subtitle_effect_15, R.string.subtitle_effect_16, R.string.subtitle_effect_17,
            R.string.subtitle_effect_18, R.string.subtitle_effect_19, R.string.subtitle_effect_20,
            R.string.subtitle_effect_21, R.string.subtitle_effect_22, R.string.subtitle_effect_23
    };

    /**
     * The id at a catalog position. Ids equal positions, so the built-in entry is id 0.
     */
    public static int getIdAt(int position) {
        return (position >= 0 && position < COUNT) ? position : -1;
    }

    public static int getIntValue(int id, int column) {
        if (id < 0 || id >= COUNT) {
            return 0;
        }
        switch (column) {
            case 1:
                return ICONS[id];
            case 2:
                return NAMES[id];
            case 5:
                return id == 0 ? 0 : 1;
            default:
                return 0;
        }
    }

    public static String getStringValue(int id, int column) {
        if (id < 0 || id >= COUNT) {
            return null;
        }
        switch (column) {
            case 0:
                return "CLICK_3DSUBTITLE_THEME_" + id;
            case 6:
                return FileManager.getSubtitleStyleDir() + "u3d" + id + File.separator;
            default:
                return null;
        }
    }
}
