/*
 * Serializable record of a theme: its id, a list of theme effects, a music setting, a resource
 * path, and layout options such as background colour, movement, filter, per-picture durations and
 * allowed aspect ratios.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: FxThemeU3DEntity.java
 * @Description: 主题相关信息实体
 */
public class FxThemeU3DEntity implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The effect list starts empty rather than null, so toString can loop over it. backgroundColor
     * starts at 3, filterId at -1 and both clip flags at true; isTransRand, clipDuration and
     * supportSize keep their defaults of 0 and null.
     */
    public FxThemeU3DEntity() {
        // 主题ID
        fxThemeId = 0;

        // 主题特效配置（特效资源，开始时间，结束时间……）
        u3dThemeEffectArr = new ArrayList<U3DThemeEffect>();

        // 主题背景音乐
        musicConfig = null;

        // U3D主题路径
        u3dThemePath = null;

        backgroundColor = 3;
        moveType = 0;
        filterId = -1;

        clipStartFlag = true;
        clipEndFlag = true;
    }

    @Override
    public String toString() {
        String result = "FxThemeU3DEntity Object Info:\n";
        result += "musicConfig:" + musicConfig + "\n";
        result += "u3dThemePath:" + u3dThemePath + "\n";
        // Appends each theme effect's own dump; if the list has been replaced by null, this throws
        // NullPointerException.
        for (U3DThemeEffect t : u3dThemeEffectArr) {
            result += t.toString();
        }
        return result;
    }

    // 主题ID
    public int fxThemeId;

    // 主题特效配置（特效资源，开始时间，结束时间……）
    public ArrayList<U3DThemeEffect> u3dThemeEffectArr;

    // 主题背景音乐
    public String musicConfig;

    // U3D主题路径
    public String u3dThemePath;

    // -------------------------主题配置信息
    /*
     * 背景颜色配置
     */
    public int backgroundColor;
    /*
     * 背景移动方式
     */
    public int moveType;

    /*
     * 是否进行随机镜头效果选择
     */
    public int isTransRand;

    /*
     * 图片时长配置
     */
    public float[] clipDuration;

    /*
     * 滤镜ID
     */
    public int filterId;

    /*
     * 宽高比适用数组
     */
    public int[] supportSize;

    public boolean clipStartFlag;

    public boolean clipEndFlag;

}
