package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * A page of Giphy stickers ("data").
 */
public class GiphyResult {

    private List<GiphyList> data;

    public List<GiphyList> getData() {
        return data;
    }
}
