/*
 * Single callback taking a result object and an error message string.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener2;

public interface ResultCallback {
	public void onResult(Object object, String errorMsg);
}
