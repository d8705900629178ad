package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

/**
 * Published by the studio lists when the batch selection changes: which list (0 videos, 1
 * drafts) and how many items are selected.
 */
public class MyStudioBatchDeleteInfo {

    private int type;
    private int size;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
