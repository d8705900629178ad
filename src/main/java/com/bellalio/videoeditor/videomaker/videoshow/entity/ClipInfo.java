/*
 * Serializable record of one audio clip placed on the video: source and destination paths, music
 * length, trim window, the span it covers on the video timeline, looping and two volume levels.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

public class ClipInfo implements Serializable
{
	public static final long serialVersionUID = 1L;

	// 源文件路径
	public String srcPath;

	// 目标文件路径
	public String dstPath;

	// 音乐时长
	public float musicDuration;

	public int musicVolume;

	public int musicId;

	public boolean loop;

	public int loopTimes;

	public int videoVolume;

	public float gVideoStartTime;

	public float gVideoEndTime;

	public float trimStartTime;

	public float trimEndTime;

	/**
	 * Builds a multi-line dump with one name:value pair per line for every field except musicId;
	 * the header line is fixed text.
	 */
	@Override
	public String toString()
	{
		String result = "FxMusicEntity Object Info:\n";
		result += "srcPath:" + srcPath + "\n";
		result += "dstPath:" + dstPath + "\n";
		result += "musicDuration:" + musicDuration + "\n";
		result += "trimStartTime:" + trimStartTime + "\n";
		result += "trimEndTime:" + trimEndTime + "\n";
		result += "gVideoStartTime:" + gVideoStartTime + "\n";
		result += "gVideoEndTime:" + gVideoEndTime + "\n";
		result += "loop:" + loop + "\n";
		result += "loopTimes:" + loopTimes + "\n";
		result += "videoVolume:" + videoVolume + "\n";
		result += "musicVolume:" + musicVolume + "\n";
		return result;
	}
}
