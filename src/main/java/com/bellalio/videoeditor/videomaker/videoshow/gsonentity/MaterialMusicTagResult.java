package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * Reply of the music tag list: the tag groups of the all-tags screen.
 */
public class MaterialMusicTagResult {

    private List<MusicAllTag> musicTaglist;

    public List<MusicAllTag> getMusicTaglist() {
        return musicTaglist;
    }
}
