package com.bellalio.videoeditor.videomaker.videoshow.filter;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxThemeU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import hl.productor.fxlib.FxCanvas;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * The built-in filters, transitions and themes, and the sizes the effects are drawn at.
 * <p>
 * Filters: 32 list positions; position 0 is no filter (id -1, as in a new FilterEntity), position
 * i from 1 to 31 is filter id i. Transitions: 10 list positions in the order of the transition
 * tool; position 0 is none (id -1, as in a new FxTransEntityNew), position i is transition id i.
 * Themes: id 0 is no theme, 1 the plain theme that comes with the app, 2 the holiday theme, which
 * is downloaded on first use; downloaded themes have their store ids.
 * <p>
 * A filter or theme is looked up by id and a column: 0 its list position (filters), 1 its icon
 * drawable, 2 its name string, 3 the analytics event of picking it, 4 the analytics event of
 * exporting with it, 5 its download status (1 = to download, 0 = on the device), 6 its folder,
 * ending with a separator, 7 its music id. A filter id that is not in the table reads as no
 * filter; a theme id that is not in the table gives 0 or null.
 */
public class EffectConfig {

    /** How a filter choice is applied to the clips. */
    public enum ApplyMode {
        SET_ONE_SELECT_VALUES, SET_ALL_AUTO_VALUES, SET_ALL_SELECT_VALUES, SET_ALL_NULL
    }

    /** What a random choice is made for: filters or transitions. */
    public enum AutoType {
        FX_AUTO, TR_AUTO
    }

    private static final int FILTER_COUNT = 32;
    private static final int TRANS_COUNT = 10;
    private static final int THEME_COUNT = 3;

    private static final int[] FILTER_ICONS = {
            R.drawable.ic_effects_none,
            R.drawable.ic_effects_1, R.drawable.ic_effects_2, R.drawable.ic_effects_3, R.drawable.ic_effects_4,
            R.drawable.ic_effects_5, R.drawable.ic_effects_6, R.drawable.ic_effects_7, R.drawable.ic_effects_8,
            R.drawable.ic_effects_9, R.drawable.ic_effects_10, R.drawable.ic_effects_11, R.drawable.ic_effects_12,
            R.drawable.ic_effects_13, R.drawable.ic_effects_14, R.drawable.ic_effects_15, R.drawable.ic_effects_16,
            R.drawable.ic_effects_17, R.drawable.ic_effects_18, R.drawable.ic_effects_19, R.drawable.ic_effects_20,
            R.drawable.ic_effects_21, R.drawable.ic_effects_22, R.drawable.ic_effects_23, R.drawable.ic_effects_24,
            R.drawable.ic_effects_25, R.drawable.ic_effects_26, R.drawable.ic_effects_27, R.drawable.ic_effects_28,
            R.drawable.ic_effects_29, R.drawable.ic_effects_30, R.drawable.ic_effects_31
    };

    private static final int[] FILTER_NAMES = {
            R.string.editor_fx_type_none,
            R.string.editor_fx_type_1, R.string.editor_fx_type_2, R.string.editor_fx_type_3, R.string.editor_fx_type_4,
            R.string.editor_fx_type_5, R.string.editor_fx_type_6, R.string.editor_fx_type_7, R.string.editor_fx_type_8,
            R.string.editor_fx_type_9, R.string.editor_fx_type_10, R.string.editor_fx_type_11, R.string.editor_fx_type_12,
            R.string.editor_fx_type_13, R.string.editor_fx_type_14, R.string.editor_fx_type_15, R.string.editor_fx_type_16,
            R.string.editor_fx_type_17, R.string.editor_fx_type_18, R.string.editor_fx_type_19, R.string.editor_fx_type_20,
            R.string.editor_fx_type_21, R.string.editor_fx_type_22, R.string.editor_fx_type_23, R.string.editor_fx_type_24,
            R.string.editor_fx_type_25, R.string.editor_fx_type_26, R.string.editor_fx_type_27, R.string.editor_fx_type_28,
            R.string.editor_fx_type_29, R.string.editor_fx_type_30, R.string.editor_fx_type_31
    };

    private static final int[] THEME_ICONS = {
            R.drawable.icon_effect_none, R.drawable.ic_theme_default, R.drawable.ic_theme_holiday
    };

    private static final int[] THEME_NAMES = {
            R.string.effectnone, R.string.theme_default, R.string.theme_holiday
    };

    private static final String[] THEME_EVENT_NAMES = { "NONE", "DEFAULT", "HOLIDAY" };

    /** The size of the export being made; 0 before the first. */
    public static int outputWidth = 0;
    public static int outputHeight = 0;

    private static final Random random = new Random();
    private static FxCanvas canvas;

    // ---- filters ----

    /** The filter id at a list position; -1 (no filter) at 0 and outside the list. */
    public static int getFilterId(int position) {
        return (position > 0 && position < FILTER_COUNT) ? position : -1;
    }

    public static Integer getFilterIntValue(int id, int column) {
        int position = getFilterPosition(id);
        switch (column) {
            case 0:
                return position;
            case 1:
                return FILTER_ICONS[position];
            case 2:
                return FILTER_NAMES[position];
            default:
                return 0;
        }
    }

    public static String getFilterLabel(int id, int column) {
        int position = getFilterPosition(id);
        String name = position == 0 ? "NONE" : String.valueOf(position);
        switch (column) {
            case 3:
                return "CLICK_EDITOR_SCREEN_FX_" + name;
            case 4:
                return "OUTPUT_FX_" + name;
            default:
                return null;
        }
    }

    /** The filters as list items, in list order, with their ids, icons and names. */
    public static List<MaterialItem> getFilterItems(Context context) {
        List<MaterialItem> items = new ArrayList<MaterialItem>();
        for (int position = 0; position < FILTER_COUNT; position++) {
            MaterialItem item = new MaterialItem();
            item.id = getFilterId(position);
            item.iconResId = FILTER_ICONS[position];
            item.name = context.getString(FILTER_NAMES[position]);
            items.add(item);
        }
        return items;
    }

    private static int getFilterPosition(int id) {
        return (id > 0 && id < FILTER_COUNT) ? id : 0;
    }

    // ---- transitions ----

    /** The transition id at a list position; -1 (none) at 0 and outside the list. */
    public static int getTransId(int position) {
        return (position > 0 && position < TRANS_COUNT) ? position : -1;
    }

    /** The list position of a transition id; 0 (none) for -1 and ids not in the list. */
    public static int getTransitionIndex(int transId) {
        return (transId > 0 && transId < TRANS_COUNT) ? transId : 0;
    }

    // ---- themes ----

    /** The id of the built-in theme at a position, or -1. */
    public static int getThemeId(int position) {
        return (position >= 0 && position < THEME_COUNT) ? position : -1;
    }

    public static Integer getThemeIntValue(int id, int column) {
        if (id < 0 || id >= THEME_COUNT) {
            return 0;
        }
        switch (column) {
            case 1:
                return THEME_ICONS[id];
            case 2:
                return THEME_NAMES[id];
            case 5:
                return id == 2 ? 1 : 0;
            default:
                return 0;
        }
    }

    public static String getThemeLabel(int id, int column) {
        if (id < 0 || id >= THEME_COUNT) {
            return null;
        }
        switch (column) {
            case 3:
                return "CLICK_EDITOR_SCREEN_3DTHEME_" + THEME_EVENT_NAMES[id];
            case 4:
                return "OUTPUT_3DTHEME_" + THEME_EVENT_NAMES[id];
            case 6:
                return id > 1 ? getThemeDir(id) : null;
            default:
                return null;
        }
    }

    /**
     * The theme of an id, for a project to take: no theme for 0, the plain theme for 1; a theme
     * above 1 has its files in its folder under the theme folder, where the store puts them, and
     * its music is the "music" object of the folder's config.json (path and names, as the editor
     * reads it). The list position it was picked at does not change it.
     */
    public static FxThemeU3DEntity getThemeEntity(int id, int position) {
        FxThemeU3DEntity theme = new FxThemeU3DEntity();
        theme.fxThemeId = id;
        if (id > 1) {
            theme.u3dThemePath = getThemeDir(id);
            try {
                Scanner config = new Scanner(new File(theme.u3dThemePath, "config.json"), "UTF-8");
                try {
                    JSONObject music = new JSONObject(config.useDelimiter("\\A").next()).optJSONObject("music");
                    theme.musicConfig = music == null ? null : music.toString();
                } finally {
                    config.close();
                }
            } catch (Exception e) {
                // a theme folder without a readable config has no music
            }
        }
        return theme;
    }

    private static String getThemeDir(int id) {
        return FileManager.getThemeNewDir() + id + "material" + File.separator;
    }

    /**
     * Random list positions for count clips, of filters (FX_AUTO) or transitions (TR_AUTO),
     * leaving out position 0 (none). The draw is the same whether a theme asks (themed) or not.
     */
    public static int[] buildAutoValues(int count, AutoType type, boolean themed) {
        int size = type == AutoType.TR_AUTO ? TRANS_COUNT : FILTER_COUNT;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = 1 + random.nextInt(size - 1);
        }
        return values;
    }

    // ---- subtitle styles ----

    /**
     * Gives a text in a subtitle style its picture, drawn in lines of at most width pixels. The
     * style is kept for the text's time span when it has no length of its own. The height is not
     * needed to draw the lines.
     */
    public static void apply(TextEntity text, int width, int height) {
        SubtitleWriter.writeSubtitle(text, width);
        if (text.subtitleDuration <= 0) {
            text.subtitleDuration = text.endTime - text.startTime;
        }
    }

    // ---- drawing sizes ----

    /** Back to the start, before a new player: no sizes and no canvas yet. */
    public static void resetState() {
        outputWidth = 0;
        outputHeight = 0;
        canvas = null;
        FxCanvas.canvasWidth = 0;
        FxCanvas.canvasHeight = 0;
    }

    /** The preview's size; effects are drawn on a canvas of that size. */
    public static void setViewSize(int width, int height) {
        FxCanvas.canvasWidth = width;
        FxCanvas.canvasHeight = height;
    }

    /** The size of the export to make; effects are drawn on a canvas of that size. */
    public static void setExportSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        FxCanvas.canvasWidth = width;
        FxCanvas.canvasHeight = height;
    }

    /** The canvas the effects are drawn on; there is one, at position 0. */
    public static FxCanvas getCanvas(Context context, int position) {
        if (canvas == null) {
            canvas = new FxCanvas();
        }
        return canvas;
    }

    /** The node type of an effect type: the engine keeps the types as they are. */
    public static int mapFxType(int fxType) {
        return fxType;
    }
}
