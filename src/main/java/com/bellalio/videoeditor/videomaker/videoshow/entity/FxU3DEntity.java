/*
 * Serializable record of one 3D animation or sticker placed in the edit: ids and order, the
 * resource path, a time span, the sounds that go with it, and its placement on the preview (scale,
 * offsets, rotation parts, a matrix and a list of FxMoveDragEntity moves). The constructor creates
 * the sound list, the move list and a nine-element matrix array, so these start empty rather than
 * null, and most numbers start at 0. toString prints timing and path and asks FileUtil for the
 * file size of the path.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxMoveDragEntity;

import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

/**
 * @Title: FxU3DEntity.java
 * @Description: 视频编辑过程中使用到的U3D动画或贴纸效果
 */
public class FxU3DEntity implements Serializable {
    /**
     * Fixed version for Java serialization; changing it stops previously serialized objects from
     * loading.
     */
    private static final long serialVersionUID = 1L;

    public FxU3DEntity() {
        // 对应视频编辑中特效阵列的索引
        index = -1;

        // 效果ID
        id = 0;

        // 排序ID
        sort = 0;

        fxId = 0;

        // name starts as an empty string, not null, while u3dFxPath starts null.
        name = "";
        // FxU3D效果路径
        u3dFxPath = null;

        // U3D效果实际使用开始时间点(s)
        startTime = 0;

        // U3D效果实际使用结束时间点(s)
        endTime = 0;

        // U3D效果实际使用时长(s)
        duration = 0;

        // 音效记录数据
        u3dFxSoundArr = new ArrayList<FxSoundEntity>();

        // fxType starts at 1, unlike the other numeric fields, which start at 0 or -1.
        fxType = 1;

        fxScale = 0.0f;

        offset_x = 0.0f;

        offset_y = 0.0f;

        rotate = 0.0f;

        rotate_rest = 0.0f;

        rotate_init = 0.0f;

        // Nine zeros; code that reads the array by index can rely on length 9 for a fresh object.
        matrix_value = new float[9];

        moveDragList = new ArrayList<FxMoveDragEntity>();

        fxInitScale = 0.f;

        fxWidth = 0;

        fxHeight = 0;

        fxInitGravity = 0;

        fxInitIsGravity = 0;

        fx_width = 0;

        fx_height = 0;

        cellWidth = 0;

        cellHeight = 0;

        fxIsFadeShow = 0;

        fxEditorTime = 0.f;
    }


    @Override
    public String toString() {
        // startTime and endTime are floats, while duration and the gVideo times are ints, so the
        // dump mixes the two. gVideoStartTime and gVideoEndTime are never set in this class and
        // print 0 until assigned.
        String result = "SoundEntity Object Info:\n";
        result += "serialVersionUID:" + serialVersionUID + "\n";
        result += "name:" + name + "\n";
        result += "path:" + u3dFxPath + "\n";
        // Called with u3dFxPath, which is null until a path is stored.
        result += "inputFileSize:" + FileUtil.getFileSize(u3dFxPath) + "\n";
        result += "start_time:" + startTime + "\n";
        result += "end_time:" + endTime + "\n";
        result += "duration:" + duration + "\n";
        result += "gVideoStartTime:" + gVideoStartTime + "\n";
        result += "gVideoEndTime:" + gVideoEndTime + "\n";
        return result;
    }


    //u3d的具体配音效果，记录起始时间点，音频id，文件路径，音量等信息
    public List<FxSoundEntity> u3dFxSoundArr;
    // 对应视频编辑中特效阵列的索引
    public int index;
    // 效果ID
    public int id;
    // 排序ID
    public int sort;
    // 效果ID
    public int fxId;
    // U3D素材名称
    public String name;
    // FxU3D效果路径
    public String u3dFxPath;

    // U3D效果实际使用开始时间点(s)
    public float startTime;

    // U3D效果实际使用结束时间点(s)
    public float endTime;

    // U3D效果实际使用时长(s)
    public int duration;

    // 使用开始时间
    public int gVideoStartTime;

    // 使用结束时间
    public int gVideoEndTime;

    // 特效类型
    public int fxType;

    // 特效缩放比例
    public float fxScale;

    // 特效横向偏移量
    public float offset_x;

    // 特效纵向偏移量
    public float offset_y;

    // 特效旋转角度
    public float rotate;

    // 特效剩余零头旋转角度
    public float rotate_rest;

    // 特效初始旋转角度
    public float rotate_init;

    // 矩阵值
    public float[] matrix_value;

    // 预览视图控件显示宽度
    public float fxModifyViewWidth;

    // 预览视图控件显示高度
    public float fxModifyViewHeight;

    // 预览视图控件X坐标
    public float fxModifyViewPosX;

    // 预览视图控件Y坐标
    public float fxModifyViewPosY;


    // 标签移动参数配置
    public List<FxMoveDragEntity> moveDragList;

    /*
     * 模块初始缩放比例
     */
    public float fxInitScale;

    /*
     * 标签图片宽度
     */
    public float fxWidth;

    /*
     * 标签图片高度
     */
    public float fxHeight;

    /*
     * 默认gravity属性
     */
    public int fxInitGravity;

    /*
     * 初始是否带出gravity找点属性
     */
    public int fxInitIsGravity;

    /*
     * 动画模块画面宽度
     */
    public int fx_width;

    /*
     * 动画模块画面高度
     */
    public int fx_height;

    /*
     * 单元宽度
     */
    public float cellWidth;

    /*
     * 单元高度
     */
    public float cellHeight;


    /*
     * 编辑界面时间
     */
    public float fxEditorTime;

    /*
     * 是否淡入显示
     */
    public int fxIsFadeShow;

}
