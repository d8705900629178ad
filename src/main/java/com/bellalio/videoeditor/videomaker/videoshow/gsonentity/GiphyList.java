package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

/**
 * One Giphy sticker: its id and the two renditions the store uses, "downsized" (the GIF that is
 * downloaded) and "fixed_height_still" (the still shown in the grid).
 */
public class GiphyList {

    private String id;
    private ImagesBean images;

    public String getId() {
        return id;
    }

    public ImagesBean getImages() {
        return images;
    }

    public static class ImagesBean {

        private DownsizedBean downsized;
        private FixedHeightStillBean fixed_height_still;

        public DownsizedBean getDownsized() {
            return downsized;
        }

        public FixedHeightStillBean getFixed_height_still() {
            return fixed_height_still;
        }
    }

    public static class DownsizedBean {

        private String url;
        // File size in bytes, sent as a string.
        private String size;

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }

    public static class FixedHeightStillBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
