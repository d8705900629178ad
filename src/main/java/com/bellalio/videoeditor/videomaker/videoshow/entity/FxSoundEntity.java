/*
 * Serializable record of one sound attached to the project: an index into the sound list, an id, a
 * path, timing in whole numbers on the editing timeline and the video, volumes and a loop flag.
 * The constructor zeroes the times and sets both volume fields to 1. toString reports the file
 * size of the path alongside the fields.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

public class FxSoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public FxSoundEntity() {
        // 声音素材索引，指向整个声音阵列:
        index = -1;

        // 声音素材id
        soundId = 0;

        // 声音素材路径
        path = null;

        // 开始时间（以编辑界面为基准）
        start_time = 0;

        // 结束时间点（以编辑界面为基准）
        end_time = 0;

        // 素材总时长
        fxDuration = 0;

        // 目标时长
        duration = 0;

        // 使用开始时间
        gVideoStartTime = 0;

        // 使用结束时间
        gVideoEndTime = 0;

        isLoop = false;

        // Both volume and volume_tmp start at 1.0, and volume_fixed starts at false.
        volume = 1.f;

        volume_tmp = 1.f;
        fxStartTime = 0;

        volume_fixed = false;
    }


    @Override
    public String toString() {
        String result = "SoundEntity Object Info:\n";
        result += "serialVersionUID:" + serialVersionUID + "\n";
        result += "path:" + path + "\n";
        // The size comes from FileUtil.getFileSize(path), so printing makes a call outside this
        // class for the current path.
        result += "inputFileSize:" + FileUtil.getFileSize(path) + "\n";
        result += "start_time:" + start_time + "\n";
        result += "end_time:" + end_time + "\n";
        result += "duration:" + duration + "\n";
        result += "gVideoStartTime:" + gVideoStartTime + "\n";
        result += "gVideoEndTime:" + gVideoEndTime + "\n";
        result += "isLoop:" + isLoop + "\n";
        return result;
    }


    // 声音素材索引，指向整个声音阵列:
    public int index;

    // 声音ID
    public int soundId;

    // 声音路径
    public String path;

    public float volume;

    public float volume_tmp;

    public int fxStartTime;

    // 开始时间（以编辑界面为基准）
    public int start_time;

    // 结束时间点（以编辑界面为基准）
    public int end_time;

    // 素材总时长
    public int fxDuration;

    // 目标时长
    public int duration;

    // 使用开始时间
    public int gVideoStartTime;

    // 使用结束时间
    public int gVideoEndTime;

    public boolean isLoop;

    public boolean volume_fixed;

}
