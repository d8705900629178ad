package com.bellalio.videoeditor.videomaker.videoshow.bean;

import java.util.List;

/**
 * Reply of the lock-screen content request: the videos offered on the charging screen and the
 * number of days between unlocks.
 */
public class PowerAdResponse {

    private List<VideolistBean> videolist;
    private int unlock_interval_day;

    public List<VideolistBean> getVideolist() {
        return videolist;
    }

    public int getUnlock_interval_day() {
        return unlock_interval_day;
    }

    public static class VideolistBean {

        private String title;
        private String thumbnail_url;
        private String source_url;

        public String getTitle() {
            return title;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
