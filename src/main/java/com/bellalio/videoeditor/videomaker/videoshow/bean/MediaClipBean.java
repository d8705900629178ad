package com.bellalio.videoeditor.videomaker.videoshow.bean;

/**
 * Size and orientation of one clip, used to pick the output aspect ratio. orientationType 0 is
 * landscape.
 */
public class MediaClipBean {

    public int width;
    public int height;
    public int orientationType;
}
