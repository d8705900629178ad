package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;

/**
 * Hands a material download to FileDownloaderService, which runs it on its worker thread. A new
 * download and the resumption of a paused or failed one are the same request: the fetch task
 * continues from whatever part of the file is already on disk.
 */
public class MaterialDownloader {

    /**
     * Starts the service with the bean as "download_bean". Returns {key, "0"} when the request was
     * handed over and {key, "1"} when the service could not be started; the key is the materialID
     * of a store material and the materialGiphyId of a Giphy sticker.
     */
    public static String[] addDownloadTask(SiteInfoBean bean, Context context) {
        String key = (bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId;
        try {
            Intent intent = new Intent(context, FileDownloaderService.class);
            intent.putExtra("download_bean", bean);
            context.startService(intent);
            return new String[]{key, "0"};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{key, "1"};
        }
    }
}
