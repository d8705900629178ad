package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;

import com.bellalio.videoeditor.videomaker.videoshow.entity.FilterEntity;

import java.io.Serializable;

/**
 * One clip of the project: a picture or a video. Times are in milliseconds. For a video, duration
 * is the source length and startTime/endTime cut it (an endTime of 0 means the end); a picture is
 * shown for duration.
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    // VideoEditData.VIDEO_TYPE or IMAGE_TYPE.
    public int mediaType;
    // 1 for a clip made in the editor rather than chosen from the device.
    public int clipType;
    // Position in the project, renumbered by MediaDatabase.updateIndex.
    public int index;
    public int duration;
    public int durationTmp;
    public int startTime;
    public int endTime;
    // Speed change, 0 for none.
    public int ffVideoRate;
    public boolean isVideoReverse;
    // A title clip that a theme puts before or after the user's clips.
    public boolean isAppendClip;
    public boolean isCameraClip;
    // The sound recorded with a camera clip.
    public SoundEntity videoSound;
    // Rotation chosen by the user.
    public int lastRotation;
    // Size as shown, after the source rotation.
    public int video_w_real;
    public int video_h_real;
    int videoRotation;
    // A copy of the picture scaled for the preview, or null.
    public String cacheImagePath;
    public FilterEntity fxFilterEntity = new FilterEntity();
    // The transition into this clip; transId -1 means none.
    public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
    private int filterMode;

    public int getTrimStartTime() {
        return startTime;
    }

    public int getTrimEndTime() {
        return endTime == 0 ? duration : endTime;
    }

    public int getWidthReal() {
        return video_w_real;
    }

    public int getHeightReal() {
        return video_h_real;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public int getCachePictrueRealWidth() {
        return readCacheImageSize().outWidth;
    }

    public int getCachePictrueRealHeight() {
        return readCacheImageSize().outHeight;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setFxFilter(FilterEntity fxFilterEntity) {
        this.fxFilterEntity = fxFilterEntity;
    }

    /**
     * How long the clip plays: a video its cut, or its whole length when the cut is empty or not
     * shorter; a picture its duration.
     */
    int getPlayDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            int cut = getTrimEndTime() - getTrimStartTime();
            if (cut > 0 && cut < duration) {
                return cut;
            }
        }
        return duration;
    }

    private BitmapFactory.Options readCacheImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (cacheImagePath != null) {
            BitmapFactory.decodeFile(cacheImagePath, options);
        }
        return options;
    }
}
