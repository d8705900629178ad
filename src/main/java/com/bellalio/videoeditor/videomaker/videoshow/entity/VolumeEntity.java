/*
 * Serializable volume settings for a music track or a clip's own sound. It holds a span given by
 * startTime and endTime, a volume level, and fade-in and fade-out lengths. The two predicates
 * allow fade adjustment only when FxConfig.flagS2 is set and the span in milliseconds is long
 * enough.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

import hl.productor.fxlib.FxConfig;

/**
 * 音量控制类（包括音乐和视频本身的音录）
 */
public class VolumeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 默认渐变时长*/
	public static final int DEFAULT_START_GRADUAL_CHANGE_TIME = 2000;
	/** 默认渐变时长*/
	public static final int DEFAULT_END_GRADUAL_CHANGE_TIME = 2000;
	/** 依附的文件 */
	public String path = null;
	/** music：开始时间 video：整个视频中的位置*/
	public int startTime;
	/** music：结束时间 video：整个视频中的位置*/
	public int endTime;
	/** 音量大小（音乐/本身） */
	public int volume;
	/** music：淡入时间 video：开头淡入时间*/
	public int startGradualChangeTime;
	/** music：淡出时间 video：结尾淡出时间*/
	public int endGradualChangeTime;

	/**
	 * The defaults give volume 50 and a span from 0 to 2000. With flagS2 set, isOverTwoSeconds is
	 * true (2000 >= 2000) and isOverFourSeconds is false.
	 */
	public VolumeEntity(){
		path = null;
		volume = 50;
		startTime = 0;
		endTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
		startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
		endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;
	}

	public boolean isOverTwoSeconds()
	{
		return FxConfig.flagS2               // 开关打开的情况下
				&&(endTime-startTime >= 2*1000);// 需要判断是否可以进行音录调节（大于2秒的视频才能调节音录）
	}

	public boolean isOverFourSeconds()
	{
		return FxConfig.flagS2               // 开关打开的情况下
				&&(endTime-startTime >= 4*1000);// 需要判断是否可以进行音录调节（大于4秒的视频才能调节音录）
	}

	/**
	 * 将Volume类的详细信息输出
	 *
	 * @return 返回调试信息
	 */
	public String toString() {
		// The path is left out of the debug text.
		String debugInfo = "FxVolumeEntity Object Info:\n";
		debugInfo += "volume:" + volume + "\n";
		debugInfo += "startTime:" + startTime + "\n";
		debugInfo += "endTime:" + endTime + "\n";
		debugInfo += "startGradualChangeTime:" + startGradualChangeTime + "\n";
		debugInfo += "endGradualChangeTime:" + endGradualChangeTime + "\n";
		return debugInfo;
	}

}
