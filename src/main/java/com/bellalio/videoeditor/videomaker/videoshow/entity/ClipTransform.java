/*
 * Plain mutable holder for a clip's rotation, alpha, scale, crop offsets and flip flag.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

public class ClipTransform {
    public int rotation;
    public float alpha;
    public float scaleX;
    public float scaleY;
    public int cropTop;
    public int cropLeft;
    public boolean flipped;
}
