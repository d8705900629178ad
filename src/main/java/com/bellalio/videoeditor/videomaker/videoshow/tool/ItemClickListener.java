package com.bellalio.videoeditor.videomaker.videoshow.tool;

/**
 * Told which item of a grid dialog was picked, by its position in the list the dialog shows.
 */
public interface ItemClickListener {

    void onItemClick(int position);

    void onItemHighlight(int position);
}
