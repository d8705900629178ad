/*
 * Serializable set of public fields describing one music track for editing: source path, chosen
 * length, trims, placement in the overall video and the two volume levels.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

/**
 * 视频编辑时需要的音乐属性类
 */
public class MusicEntity implements Serializable  {
	/**
	 * A fixed value keeps stored instances readable after compatible changes to the class.
	 */
	public static final long serialVersionUID = 1L;
	/** 文件 */
	public String srcPath = null;
	/** 当前歌曲所选的音频长度*/
	public float voiceDuration;
	/** 片头需要切掉的时长*/
	public float trimStartTime;
	/** 片尾需要切掉的时长*/
	public float trimEndTime;
	/** 在整个视频中的位置start*/
	public float gVideoStartTime;
	/** 在整个视频中的位置end*/
	public float gVideoEndTime;
	/** 视频本身（原音）的音量大小 */
	public int videoVolume;
	/** 音乐的音量大小 */
	public int voiceVolume;

	/**
	 * 将Music类的详细信息输出
	 *
	 * @return 返回调试信息
	 */
	public String toString() {
		// The trim times are not included in this debug output.
		String debugInfo = "FxMusicEntity Object Info:\n";
		debugInfo += "srcPath:" + srcPath + "\n";
		debugInfo += "voiceDuration:" + voiceDuration + "\n";
		debugInfo += "gVideoStartTime:" + gVideoStartTime + "\n";
		debugInfo += "gVideoEndTime:" + gVideoEndTime + "\n";
		debugInfo += "videoVolume:" + videoVolume + "\n";
		debugInfo += "voiceVolume:" + voiceVolume + "\n";
		return debugInfo;
	}
}
