package com.bellalio.videoeditor.videomaker.videoshow.adapter;

/**
 * Interface to provide count of views.
 */
public interface CountProvider {
  /**
   * Number of pages the implementing adapter holds.
   */
  public int getItemCount();

}
