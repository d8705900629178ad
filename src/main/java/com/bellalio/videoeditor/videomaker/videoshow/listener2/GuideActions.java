/*
 * Callbacks a guide screen issues to advance, skip or finish.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener2;

public interface GuideActions {

	void onNext();

	void onSkip();

	void onFinish();
}
