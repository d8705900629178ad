package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * Reply of the music category list: the categories and the tags shown above them.
 */
public class MaterialMusicCategoryResult {

    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }
}
