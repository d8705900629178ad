/*
 * Serializable record of one audio track: ids, path, name and artist fields, timing values and a
 * playing flag, with no logic of its own.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

public class SongInfo implements Serializable {

    public long songId;

    public long albumId;

    public String path;

    public String name;

    public String artist;

    public String albumArtist;

    public String musicName;

    public String musicUser;

    public String musicExpress;

    public long last_time;

    public int fileState;

    public boolean type;

    public String express;

    public String time;
    public int duration;

    // 是否正在播放
    public boolean isplay;

}
