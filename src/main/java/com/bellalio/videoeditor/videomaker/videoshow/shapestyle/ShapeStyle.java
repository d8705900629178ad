package com.bellalio.videoeditor.videomaker.videoshow.shapestyle;

/**
 * The two points a shape is drawn between: where the touch went down and where it is now.
 */
public class ShapeStyle {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
