/*
 * Plain mutable holder of an icon, a title and an integer id.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.graphics.drawable.Drawable;

public class IconTextItem {
    public Drawable icon;
    public CharSequence title;
    public int id;
}
