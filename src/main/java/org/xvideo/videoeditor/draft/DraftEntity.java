package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A saved draft: one row of drafbox_prj (its name and list details) and the project file at
 * filePath, which holds the project. Drafts of versionCode 0 keep text and sticker places in the
 * config fields of the entities.
 */
public class DraftEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String filePath;
    public String drafName;
    // The first clip, shown in the list.
    public String showPicPath;
    // Time of the last save, in milliseconds since 1970.
    public long showTime;
    // Length of the video, in milliseconds.
    public int drafDuration;
    // 1 when the user named the draft.
    public int isShowName;
    // The name and its copy number: a copy of "trip" is "trip(1)" with ordinalName "trip".
    public int ordinal;
    public String ordinalName;
    public int versionCode;
    // The project; set when the draft is read from its file.
    public MediaDatabase previewProjectDatabase;
    public int adType;
    // 1 while selected in the list.
    public int isSelect;

    public MediaDatabase getMediaDatabase() {
        return previewProjectDatabase;
    }
}
