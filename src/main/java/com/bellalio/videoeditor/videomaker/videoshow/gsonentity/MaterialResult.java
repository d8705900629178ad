package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.util.ArrayList;

/**
 * A page of a material list. Icon and picture paths in the list are relative to resource_url.
 */
public class MaterialResult {

    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
