package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * Reply of the translation service used for Giphy searches; "dst" holds the translated text.
 */
public class GifTranslateResult {

    private List<TransResultBean> trans_result;

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public static class TransResultBean {

        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
