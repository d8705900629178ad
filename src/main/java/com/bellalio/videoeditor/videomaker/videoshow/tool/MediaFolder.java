package com.bellalio.videoeditor.videomaker.videoshow.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures and videos as the media picker lists it.
 */
public class MediaFolder {
    public String name;
    /** The path of the folder's cover: its newest item. */
    public String path;
    /** The folder's items, newest first. */
    public List<ImageDetailInfo> images = new ArrayList<>();
    /** -1 for a cell with a fixed icon (iconResId) instead of a folder of the device. */
    public int folderType;
    /** The kind of the folder's newest item: MediaQuery.IMAGE or MediaQuery.VIDEO. */
    public int mediaType;
    public int iconResId;
    /** The list holds 8 extra entries that are not counted. */
    public boolean hasExtraItems;
}
