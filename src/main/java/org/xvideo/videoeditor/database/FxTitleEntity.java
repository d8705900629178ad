package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The title of a theme. foldSize tells which size folders the theme has (themeFilePath + "4" or
 * "16"); 0 means none.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private static FxTitleEntity instance;

    public int fxThemeId;
    public int foldSize;
    public String themeFilePath;

    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    public void resetState() {
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
    }
}
