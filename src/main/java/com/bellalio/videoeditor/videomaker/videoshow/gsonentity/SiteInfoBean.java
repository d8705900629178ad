package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.SiteFileFetchTask;

import java.io.File;
import java.io.Serializable;

/**
 * One material download: what to fetch and where to save it, the material it belongs to, and its
 * progress. It is the row of the filedownlog table and travels to the download service as the
 * "download_bean" extra. materialCategory 0 is a store material keyed by materialID, 1 a Giphy
 * sticker keyed by materialGiphyId. The callbacks and the running task stay out of the serialized
 * form.
 */
public class SiteInfoBean implements Serializable {

    public int materialCategory;
    public String materialGiphyId;
    public String sURL;
    public String sFilePath;
    public String sFileName;
    public int nSplitter;
    public String materialName;
    public String materialIcon;
    public String materialID;
    public int musicID;
    public int materialType;
    public int materialOldVerCode;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper;
    public String materialTag;
    public String materialDetail;
    public String materialPubTime;
    public int materialIsNew;
    public String materialPic;
    public int materialSort;
    public String itemList;
    public int fileSize;
    public int state;
    public String tagName;
    public String categoryName;
    public int isFirstUrl;
    public String supportedDensities;
    public String supportedDpis;
    public String supportAbis;
    public String updateTag;

    public int downloadLength;
    public int downloadstateHeader;
    public int place;

    public transient DownloadListener2 notification;
    public transient DownloadListener2 listener;
    public transient SiteFileFetchTask siteFileFecth;

    public SiteInfoBean(int materialCategory, String materialGiphyId, String sURL, String sFilePath,
                        String sFileName, int nSplitter, String materialName, String materialIcon,
                        String materialID, int musicID, int materialType, int materialOldVerCode,
                        int materialVerCode, double materialPrice, String materialPaper,
                        String materialTag, String materialDetail, String materialPubTime,
                        int materialIsNew, String materialPic, int materialSort, String itemList,
                        int fileSize, int state, String tagName, String categoryName, int isFirstUrl,
                        String supportedDensities, String supportedDpis, String supportAbis,
                        String updateTag) {
        this.materialCategory = materialCategory;
        this.materialGiphyId = materialGiphyId;
        this.sURL = sURL;
        this.sFilePath = sFilePath;
        this.sFileName = sFileName;
        this.nSplitter = nSplitter;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialTag = materialTag;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = state;
        this.tagName = tagName;
        this.categoryName = categoryName;
        this.isFirstUrl = isFirstUrl;
        this.supportedDensities = supportedDensities;
        this.supportedDpis = supportedDpis;
        this.supportAbis = supportAbis;
        this.updateTag = updateTag;
    }

    /**
     * Progress in tenths of a percent (0 to 1000), floored; 0 while the size is unknown.
     */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) Math.floor(downloadLength * 1000.0f / fileSize);
    }

    /**
     * Progress in whole percent, as the progress views show it.
     */
    public int getProgressText() {
        return getProgress() / 10;
    }

    /**
     * The downloaded file (the first file unpacked into sFilePath/&lt;id&gt;material/, else the file
     * itself), or null when it is no longer on disk.
     */
    public String getMusicPath() {
        File[] unpacked = new File(sFilePath, materialID + "material").listFiles();
        String path = unpacked != null && unpacked.length > 0 ? unpacked[0].getPath() : sFilePath + File.separator + sFileName;
        if (new File(path).exists()) {
            return path;
        }
        return null;
    }
}
