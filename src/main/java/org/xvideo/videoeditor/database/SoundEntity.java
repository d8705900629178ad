package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A music or voice track of the project. start_time/end_time cut the source file and duration is
 * its length; gVideoStartTime/gVideoEndTime place the track on the video. All in milliseconds.
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public int start_time;
    public int end_time;
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    // Volume, 0 to 100.
    public int musicset_video;
    public int index;
    public boolean deletable;
    // Recorded with a camera clip, or brought by a theme.
    public boolean isCamera;
    public boolean isTheme;

    public static SoundEntity createSoundEntity(String name, String path, int start_time,
            int gVideoStartTime, int end_time, int duration, boolean isLoop, int musicset_video) {
        SoundEntity sound = new SoundEntity();
        sound.name = name;
        sound.path = path;
        sound.start_time = start_time;
        sound.gVideoStartTime = gVideoStartTime;
        sound.end_time = end_time;
        sound.duration = duration;
        sound.isLoop = isLoop;
        sound.musicset_video = musicset_video;
        return sound;
    }
}
