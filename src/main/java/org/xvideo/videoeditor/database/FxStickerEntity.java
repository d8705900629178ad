package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker (picture, GIF, drawing or watermark) on the preview for a span of time. Times:
 * startTime/endTime in seconds, gVideoStartTime/gVideoEndTime in milliseconds. A higher sort is
 * drawn above a lower one.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    // The picture: a file, or a drawable when path is empty.
    public String path;
    public int resId;
    public String resName;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    // Centre and size on the preview, in view pixels.
    public float stickerPosX;
    public float stickerPosY;
    public float stickerWidth;
    public float stickerHeight;
    // Placement kept by drafts of version 0; moved into the fields above when such a draft is
    // opened.
    public float configStickerPosX;
    public float configStickerPosY;
    public float configStickerWidth;
    public float configStickerHeight;
    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
