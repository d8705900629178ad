package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * Reply of the sound clip category list.
 */
public class MaterialSoundsCategoryResult {

    private List<MaterialCategory> soundTypelist;

    public List<MaterialCategory> getSoundTypelist() {
        return soundTypelist;
    }
}
