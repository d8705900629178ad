package com.bellalio.videoeditor.videomaker.videoshow.gifinfo;

import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifFrame;

import java.util.ArrayList;

/**
 * gif info property
 */
public class GifHeader {
	/**
	 * per-frame gif info
	 */
	public ArrayList<GifFrame> frames = null;

	public int frameCount;// frame

	/**
	 * Index of the background color in the global color table, as in the GIF logical screen
	 * descriptor.
	 */
	public int backgroundColorIndex;// Background Color Index

	/**
	 * globalColorTableFlag
	 */
	public boolean globalColorTableFlag;

	/**
	 * isTransparent
	 */
	public boolean hasTransparency;// Transparency Used Flag
}
