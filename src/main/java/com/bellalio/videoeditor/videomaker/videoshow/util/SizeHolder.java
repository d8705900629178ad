package com.bellalio.videoeditor.videomaker.videoshow.util;

/**
 * A width and height in pixels that can be changed in place.
 */
public class SizeHolder {

    private int width;
    private int height;

    public SizeHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
