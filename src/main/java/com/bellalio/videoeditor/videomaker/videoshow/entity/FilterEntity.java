/*
 * Serializable record of a filter applied over a time span, with an index, a filter id and a theme
 * flag.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

public class FilterEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * index and filterId start at -1, the times at 0 and isTheme at false.
	 */
	public FilterEntity()
	{
		// 滤镜索引
		index = -1;

		// 滤镜ID
		filterId = -1;

		// 滤镜使用的开始时间
		startTime = 0;

		// 滤镜使用的结束时间
		endTime = 0;

		isTheme = false;
	}

	@Override
	public String toString()
	{
		String result = "FxFilterEntity Object Info:\n";
		result += "filterId:" + filterId + "\n";
		result += "startTime:" + startTime + "\n";
		result += "endTime:" + endTime + "\n";

		return result;
	}

	// 滤镜索引
	public int index;

	// 滤镜ID
	public int filterId;

	// 滤镜使用开始时间点
	public float startTime;

	// 滤镜使用结束时间点
	public float endTime;

	public boolean isTheme;
}
