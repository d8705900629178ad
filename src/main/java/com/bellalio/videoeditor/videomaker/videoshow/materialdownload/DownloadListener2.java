/*
 * Download callbacks for start, error with a message, and finish, each receiving the download's
 * bean object.
 */
package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

public interface DownloadListener2 {

	public void onError2(Exception e, String msg, Object bean);

	public void onStart2(Object bean);

    public void onFinish(Object arg0);

}
