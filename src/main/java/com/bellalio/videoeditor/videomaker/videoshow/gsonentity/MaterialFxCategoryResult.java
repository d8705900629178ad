package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.List;

/**
 * Reply of the fx category list.
 */
public class MaterialFxCategoryResult {

    private List<MaterialCategory> fxTypelist;

    public List<MaterialCategory> getFxTypelist() {
        return fxTypelist;
    }
}
