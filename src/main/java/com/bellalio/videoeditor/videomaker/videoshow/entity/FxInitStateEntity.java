/*
 * Serializable record of an effect type, its start and end times as whole numbers, and whether its
 * setup has finished.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

/**
* 记录u3d初始化状态
*/
public class FxInitStateEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Everything starts at 0 or false; initFinished stays false until a caller sets it.
	 */
	public FxInitStateEntity()
	{
		fxType = 0;
		gVideoStartTime = 0;
		gVideoEndTime = 0;
		initFinished = false;
	}

	@Override
	public String toString()
	{
		String result = "FxInitStateEntity Object Info:\n";
		result += "fxType:" + fxType + "\n";
		result += "gVideoStartTime:" + gVideoStartTime + "\n";
		result += "gVideoEndTime:" + gVideoEndTime + "\n";
		result += "initFinished:" + initFinished + "\n";
		return result;
	}


	// U3D效果类型
	public int fxType;

	// U3D效果开始时间
	public int gVideoStartTime;

	// U3D效果结束时间
	public int gVideoEndTime;
	
	// 初始化完成
	public boolean initFinished;

}
