/*
 * Serializable record of one effect inside a theme: its id, resource type and path, duration,
 * title text, text path, watermark flag, text aspect ratio, clip length, video span, text colour,
 * and whether it belongs to an appended clip.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

public class U3DThemeEffect implements Serializable
{
	public static final long serialVersionUID = 1L;
	/**
	 * Numbers start at 0, textTitle starts as an empty string, and both paths start at null.
	 */
	public U3DThemeEffect()
	{
		// u3对应的id
		u3dEffectId = 0;
		
		// 资源类型
		type = 0;
		
		// u3d资源路径
		u3dEffectPath = null;
		
		// 此效果在主题中的实际时长（s）
		duration = 0;
		
		// 初始文字
		textTitle = "";
		
		textPath = null;
		
		isWater = false;
		
		//文字宽高比
		textWhRatio = 0;
		
		// 片段时长
		clipDuration = 0;
		
		gVideoStartTime = 0;
		
		gVideoEndTime = 0;
		
		textColor = 0;
		
		// 是否为添加片段
		isAppendClip = false;
	}
	
	@Override
	public String toString()
	{
		// Prints the type, id, path, timeline span and duration.
		String result = "FxThemeU3DEffectEntity Object Info:\n";
		result += "type:" + type + "\n";
		result += "u3dEffectId:" + u3dEffectId + "\n";
		result += "u3dEffectPath:" + u3dEffectPath + "\n";
		result += "gVideoStartTime:" + gVideoStartTime + "\n";
		result += "gVideoEndTime:" + gVideoEndTime + "\n";
		result += "duration:" + duration + "\n";
		result += "duration:" + duration + "\n";
		return result;
	}
	
	/*
	 * 修改后的时长（s）
	 */
	public float duration;
	
	// 初始文字
	public String textTitle;
	
	// 文字路径
	public String textPath;
	
	//是否水印
	public boolean isWater;
	
	//文字宽高比
	public float textWhRatio;
	
	// 视频片段时长
	public float clipDuration;
	
	// 使用开始时间
	public float gVideoStartTime;
	
	// 使用结束时间
	public float gVideoEndTime;
	
	public int textColor;
	
	// 是否为添加片段
	public boolean isAppendClip;
	
	// 资源类型
	public int type;
	
	// u3d 效果对应的id
	public int u3dEffectId;
	
	// u3d 资源路径
	public String u3dEffectPath;
}
