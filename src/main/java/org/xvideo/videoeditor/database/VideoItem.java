package org.xvideo.videoeditor.database;

/**
 * An exported video: one row of myvideo_prj, or an ad row of the list (adType other than 0).
 */
public class VideoItem {
    public int videoId;
    public String filePath;
    public String fileSize;
    public String videoName;
    // Time shown in the list, in milliseconds since 1970.
    public long showTime;
    public String videoDuration;
    // 1 when the user named the video.
    public int isShowName;
    // The name and its copy number: "trip" with ordinal 2 is shown as "trip(2)".
    public String newName;
    public int ordinal;
    public int adType;
    // 1 while selected in the list.
    public int isSelect;
}
