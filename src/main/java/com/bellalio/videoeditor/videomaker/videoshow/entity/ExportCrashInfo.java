/*
 * Serializable bundle of a theme, the media clip list, the music, voice and sound lists, a total
 * media time and an export type code.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExportCrashInfo implements Serializable
{
	public static final long serialVersionUID = 1L;

	/**
	 * Every reference starts null and both numbers start at 0, so readers must check the lists
	 * before use.
	 */
	public ExportCrashInfo()
	{
		fxThemeU3DEntity = null;
		mediaClipsList = null;
		musicList = null;
		voiceList = null;
		fxSoundList = null;
		mediaTotalTime = 0f;
		exportType = 0;
	}
	
	@Override
	public String toString()
	{
		return "ExportCrashEntity Object Info:\n";
	}
	
	// 主题
	public FxThemeU3DEntity fxThemeU3DEntity;
	
	// 视频片段
	public ArrayList<ClipRenderInfo> mediaClipsList;
	
	// 背景音乐
	public ArrayList<ClipInfo> musicList;
	
	
	// 语音
	public ArrayList<MusicEntity> voiceList;
	
	// 音频
	public ArrayList<FxSoundClip> fxSoundList;
	
	public float mediaTotalTime;
	
	// 影片导出格式
	public int exportType;
}
