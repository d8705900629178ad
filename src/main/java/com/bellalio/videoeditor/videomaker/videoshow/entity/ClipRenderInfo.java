/*
 * Serializable, cloneable description of one media item on the timeline, either a video piece or a
 * picture, with its path, type, length, trim range, rotation, size, transition, filter and
 * placement settings. The constructor puts in the editing defaults, and the remaining fields keep
 * Java defaults until callers fill them. clone gives a field-by-field copy whose reference fields
 * are shared with the original.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;

import org.xvideo.videoeditor.database.AnimationFormat;

import hl.productor.fxlib.MediaType;

/**
 * 媒体对象(视频片段+图片)
 * 
 */
public class ClipRenderInfo implements Serializable, Cloneable
{
	/**
	 * Fixed version for Java serialization; changing it makes previously serialized objects fail
	 * to load.
	 */
	public static final long serialVersionUID = 1L;
	// 图片时长
	public static final float IMAGE_DEFAULT_DURATION = 2.0f;
	
	/**
	 * Defaults are a two-second length, no transition (effectID -1), no filter (fiterEffectID -1),
	 * zero trim and zero rotation. cacheImagePath, rotation, width, height, effectMode, the four
	 * timeline times and isAppendClip are not set here, so they stay 0, false or null.
	 */
	public ClipRenderInfo()
	{
		path = null;

		// 媒体类型
		type = null;

		// 素材时长
		duration = IMAGE_DEFAULT_DURATION;
		
		// 是否有特效
		hasEffect = false;
		
		// 特效ID
		effectID = -1;
		
		// 特效路径
		effectPath = null;
		
		// 特效时长
		effectDuration = 1.0f;
		
		// 是否已经编辑过旋转
		userChangeRotation = false;
		
		// 手动选择的旋转角度
		userRotation = 0;
		
		// 视频裁剪开始时间
		trimStartTime = 0.0f;
		
		// 视频裁剪结束时间
		trimEndTime = 0.0f;
		
		// 是否有滤镜效果
		hasFiterEffect = false;
		
		// 滤镜ID
		fiterEffectID = -1;
		
		animationFormat = AnimationFormat.ANIMATION_NONE;
		
		topleftXLoc = 0;
		
		topleftYLoc = 0;
		
		adjustWidth = 0;
		
		adjustHeight = 0;
		
		picWidth = 0;
		
		picHeight = 0;
		
		rotationNew = 0;
		
		video_rotation = 0;
		
		u3dEffectEntityPinP = null;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Object.clone works because the class implements Cloneable; the path, type,
		// animationFormat and u3dEffectEntityPinP references are shared with the original, not
		// copied.
		return super.clone();
	}

	@Override
	public String toString()
	{
		// Prints a fixed subset of the fields; the filter, placement and picture-size fields are
		// left out.
		String result = "MediaClipEntity Object Info:\n";
		result += "path:" + path + "\n";
		result += "type:" + type + "\n";
		result += "duration:" + duration + "\n";
		result += "hasEffect:" + hasEffect + "\n";
		result += "effectID:" + effectID + "\n";
		result += "effectDuration:" + effectDuration + "\n";
		result += "rotation:" + rotation + "\n";
		result += "width:" + width + "\n";
		result += "height:" + height + "\n";
		result += "gVideoEffectStartTime:" + gVideoEffectStartTime + "\n";
		result += "gVideoEffectEndTime:" + gVideoEffectEndTime + "\n";
		result += "gVideoClipStartTime:" + gVideoClipStartTime + "\n";
		result += "gVideoClipEndTime:" + gVideoClipEndTime + "\n";
		result += "userChangeRotation:" + userChangeRotation + "\n";
		result += "userRotation:" + userRotation + "\n";
		result += "trimStartTime:" + trimStartTime + "\n";
		result += "trimEndTime:" + trimEndTime + "\n";
		return result;
	}
	
	// 媒体路径
	public String path;

	// 缓存图片路径
	public String cacheImagePath;

	// 媒体类型
	public MediaType type;

	// 素材时长
	public float duration;
		
	// 视频特效模式
	public int effectMode;

	// 特效开始时间
	public float gVideoEffectStartTime;
	// 特效结束时间
	public float gVideoEffectEndTime;
		
	// 片段开始时间
	public float gVideoClipStartTime;
	// 片段结束时间
	public float gVideoClipEndTime;
	
	// 是否有特效
	public boolean hasEffect;
	
	// 特效ID
	public int effectID;
	
	// 特效路径
	public String effectPath;
	
	// 特效时长
	public float effectDuration;
	
	// 旋转角度
	public int rotation;
	
	// 素材图像宽度
	public int width;
	
	// 素材图像高度
	public int height;
	
	// 是否用户手动改变旋转角度
	public boolean userChangeRotation;
	
	// 用户选择时旋转角度
	public int userRotation;
	
	// 视频裁剪开始时间
	public float trimStartTime;
	
	// 视频裁剪结束时间
	public float trimEndTime;
	
	// 是否有滤镜效果
	public boolean hasFiterEffect;
	
	// 滤镜ID
	public int fiterEffectID;
	
	// 动画格式
	public AnimationFormat animationFormat;
	
	public int topleftXLoc;
	
	public int topleftYLoc;
	
	public int adjustWidth;
	
	public int adjustHeight;
	
	// 图片初始宽
	public int picWidth;
	// 图片高
	public int picHeight;
	
	// 视频新旋转角度
	public int rotationNew;
	
	// 视频原始的旋转角度
	public int video_rotation;
	
	// 是否为添加片段
	public boolean isAppendClip;
	
	// U3D自带画中画效果
	public U3DThemeEffect u3dEffectEntityPinP;
}
