/*
 * Serializable record of one sound clip: source path, length, trim window, the span it covers on
 * the video, looping and two volume levels. The class declares no constructor, so every field
 * keeps its Java default until assigned.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

/**
 * 音频剪辑数据
 *
 */
public class FxSoundClip implements Serializable
{

	public static final long serialVersionUID = 1L;

	// 源文件路径
	public String srcPath;

	// 音乐时长
	public float soundDuration;

	// 音效剪辑开始时间
	public float trimStartTime;

	// 音效剪辑结束时间
	public float trimEndTime;

	// 使用开始时间
	public float gVideoStartTime;

	// 使用结束时间
	public float gVideoEndTime;

	// 是否循环
	public boolean loop;

	// 视频声音大小
	public int videoVolume;

	// 音效大小
	public int soundVolume;

	@Override
	public String toString()
	{
		// Only the path, length, timeline span and volumes are printed; the trim times and loop
		// are left out.
		String result = "FxMusicEntity Object Info:\n";
		result += "srcPath:" + srcPath + "\n";
		result += "soundDuration:" + soundDuration + "\n";
		result += "gVideoStartTime:" + gVideoStartTime + "\n";
		result += "gVideoEndTime:" + gVideoEndTime + "\n";
		result += "videoVolume:" + videoVolume + "\n";
		result += "soundVolume:" + soundVolume + "\n";
		return result;
	}
}
