/*
 * Data a shape renderer reads on each draw: a style holding the drag points, a path, and an
 * attachable drawer.
 */
package com.bellalio.videoeditor.videomaker.videoshow.drawing;

import android.graphics.Path;

import com.bellalio.videoeditor.videomaker.videoshow.shapestyle.ShapeStyle;

public interface ShapeData {
    void setDrawer(Drawable2 drawer);

    ShapeStyle getStyle();

    Path getPath();
}
