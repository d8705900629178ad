package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxMoveDragEntity;

public class TextEntity implements Serializable{
	/**
	 * Only moveDragList is created; it starts empty, not null, so drag points can be added at
	 * once. content, startTime, endTime and textSize keep Java defaults.
	 */
	public TextEntity()
	{
		moveDragList = new ArrayList<FxMoveDragEntity>();
		
		subtitleU3dPath = null;
		
		subtitleTextPath = null;
		
		effectMode = 0;
		
		isSkew = false;
		
		textPosX = 0.0f;
		
		textPosY = 0.0f;
		
		textRotation = 0;
		
		textAlpha = 0;
		
		textFontSize = 0;
		
		text = null;
		
		textAlign = 0;
		
		textFontType = null;
		
		subtitleWidth = 0;
		
		subtitleHeight = 0;
		
		textColor = 0;
		
		// Starts at 0.0, not 1.0.
		scale = 0.0f;
		
		isBold = false;
		
		isShadow = false;
	}
	public static final long serialVersionUID = 1L;
	// 字幕文本内容
	public String content;
	// 开始时间
	public float startTime;
	// 结束时间
	public float endTime;
	// 文字大小
	public float textSize;
	// 文字颜色
	public int textColor;
	// 文字位置（x）
	public float textPosX;
	// 文字位置（y）
	public float textPosY;
	// 文字角度
	public int textRotation;
	// 字幕字体类型
	public String textFontType;
	
	/**
	 * Its elements must be serializable for this entity to be serialized.
	 */
	public List<FxMoveDragEntity> moveDragList;
	
	// 字幕是否粗体
	public boolean isBold;
	
	// 字幕是否是阴影
	public boolean isShadow;
	
	// 所生成u3d动画路径
	public String subtitleU3dPath;
	// 所生成u3d图片路径
	public String subtitleTextPath;
	
	public String text;
	
	//效果模式
	public int effectMode;
	
	//是否斜体
	public boolean isSkew;
	
	//文字对齐
	public int textAlign;
	
	//字幕编辑界面时间
	public float subtitleEditorTime;
	
	//字幕是否淡入显示
	public int subtitleIsFadeShow;
	
	public int textAlpha;
	
	public float textFontSize;
	
	public float subtitleWidth;
	public float subtitleHeight;
	
	public float scale;

	// The editor's text: its id and order, content and look, place on the preview and time span.
	// Times: startTime/endTime in seconds, gVideoStartTime/gVideoEndTime in milliseconds.
	public int TextId;
	public String id;
	public int sort;
	public String title;
	public int color;
	public float size;
	public float freeTextSize;
	public String font_type;
	public int[] border;
	public int gVideoStartTime;
	public int gVideoEndTime;
	// Centre of the text on the preview, in view pixels.
	public float offset_x;
	public float offset_y;
	public float[] matrix_value;
	public float rotate_init;
	public float rotate_rest;
	public float scale_sx;
	public float scale_sy;
	public float cellWidth;
	public float cellHeight;
	public int text_width;
	public int text_height;
	// Preview size at the last change of the placement.
	public int textModifyViewWidth;
	public int textModifyViewHeight;
	public int hightLines;
	public int subtitleTextAlign;
	public int subtitleTextAlignInit;
	public int subtitleU3dId;
	public float subtitleDuration;
	public float subtitleScale;
	public int subtitleInitGravity;
	public int subtitleInitIsGravity;
	// Placement kept by drafts of version 0; moved into offset_x/offset_y/size when such a draft
	// is opened.
	public float config_offset_x;
	public float config_offset_y;
	public float config_size;

	public void setBorder(int[] border)
	{
		this.border = border;
	}
	
	
	
	/**
	 * Prints only content, timing, size, color, position, rotation and font type.
	 */
	@Override
	public String toString()
	{
		String result = "TextEntity Object Info:\n";
		result += "content:" + content + "\n";
		result += "startTime:" + startTime + "\n";
		result += "endTime:" + endTime + "\n";
		result += "textSize:" + textSize + "\n";
		result += "textColor:" + textColor + "\n";
		result += "textPosX:" + textPosX + "\n";
		result += "textPosY:" + textPosY + "\n";
		result += "textRotation:" + textRotation + "\n";
		result += "textFontType:" + textFontType + "\n";
		return result;
	}
}
