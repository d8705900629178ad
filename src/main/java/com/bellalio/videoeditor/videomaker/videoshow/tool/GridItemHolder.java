package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one icon and title cell of a GridViewDialog, kept in the cell's tag.
 */
public class GridItemHolder {
    public ImageView iconView;
    public TextView nameView;
    private GridViewDialog host;

    public GridItemHolder(GridViewDialog host) {
        this.host = host;
    }
}
