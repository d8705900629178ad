/*
 * Mutable holder for a caption's text, a name and a visibility flag; the no-argument constructor
 * leaves all three at Java defaults: null, null and false.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

public class CaptionItem {
    private String caption;
    private String name;
    private boolean visible;

    public CaptionItem() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
