package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

/**
 * A music tag ("musicTaglist" of the music category reply, "taglist" of a tag group).
 */
public class MusicTag {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
