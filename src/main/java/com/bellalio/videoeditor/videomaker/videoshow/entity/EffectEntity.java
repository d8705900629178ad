/*
 * Serializable record of one transition or effect: its id, type, mode, resource path, start and
 * end time, and two ClipRenderInfo references, clipEntity0 and clipEntity1, which are serialized
 * along with it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

/**
 * 转场实体
 *
 */
public class EffectEntity implements Serializable{

	public static final long serialVersionUID = 1L;

	/**
	 * All numbers start at 0, and the path and both clip references start at null.
	 */
	public EffectEntity()
	{
		// 效果ID
		effectID = 0;

		// 效果开始时间
		startTime = 0.0f;

		// 效果结束时间
		endTime = 0.0f;

		// 效果类型
		effectType = 0;
		
		effectPath = null;
		
		// 效果模式
		effectMode = 0;
		
		clipEntity0 = null;
		
		clipEntity1 = null;
	}
	
	@Override
	public String toString()
	{
		// The dump leaves out the path, the mode and both clips.
		String result = "EffectEntity Object Info:\n";
		result += "effectID:" + effectID + "\n";
		result += "startTime:" + startTime + "\n";
		result += "endTime:" + endTime + "\n";
		result += "effectType:" + effectType + "\n";
		return result;
	}
	
	// 效果ID
	public int effectID;

	// 效果开始时间
	public float startTime;

	// 效果结束时间
	public float endTime;

	// 转场效果类型
	public int effectType;
	
	// 效果素材路径
	public String effectPath;
	
	// 效果模式
	public int effectMode;
	
	public ClipRenderInfo clipEntity0;
	
	public ClipRenderInfo clipEntity1;
}
