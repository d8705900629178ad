package org.xvideo.videoeditor.database;

/**
 * Media types of a clip (MediaClip.mediaType).
 */
public class VideoEditData {
    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
}
