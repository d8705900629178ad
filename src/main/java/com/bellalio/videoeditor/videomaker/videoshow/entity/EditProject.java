/*
 * Holds a whole editing project: media clips, text and subtitle lists, effect lists, several
 * sticker lists, background, blank and voice audio, sound clips, 3D effects, a title, a theme and
 * output settings. Every list starts null and is supplied through a setter, and each getter
 * returns the stored reference itself, so changes made through it alter the project. clone and
 * shallowCopy give a new project that shares all those references. deepCopy serializes the project
 * and reads it back, so the copy shares nothing with the original.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.TextEntity;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

/**
 * 整个编辑的数据内容
 *
 */
public class EditProject implements Serializable, Cloneable {
    /**
     * Fixed version for Java serialization, which deepCopy uses to duplicate the project.
     */
    public static final long serialVersionUID = 1L;

    /**
     * The body sets the same start values as the field initializers: every list, the title and the
     * theme are null, effectID is -1 and outputRatio is 0.
     */
    public EditProject() {
        // 媒体数据阵列
        clipList = null;

        // 字幕数据阵列
        textList = null;

        subtitleList = null;

        // 效果数据阵列
        globalEffectList = null;
        effectList = null;


        //贴纸
        stickerList = null;
        emojiStickerList = null;
        //logo
        logoList = null;
        //水印贴纸
        waterMarkStickerList = null;
        //主题贴纸
        themeStickerList = null;
        //手绘贴纸
        drawStickerList = null;

        // 背景音乐
        musicList = null;
        blankMusicList = null;
        // 录制配音
        voiceList = null;

        //标题数据阵列
        title = null;

        // 视频合成出来的ID号
        effectID = -1;
        // 输出宽高比
        outputRatio = 0.0f;
        // 音频
        fxSoundList = null;

        fxList = null;
        // 主题
        fxTheme = null;
    }

    /**
     * 克隆，返回浅层复制
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the result of shallowCopy, so both projects share the same list objects; adding
        // a clip to one shows up in the other.
        return shallowCopy();
    }

    /**
     * 深层复制
     */
    public EditProject deepCopy() {
        // Round-trips the project through Java serialization in memory: writing it to a byte array
        // and reading that back builds new copies of every reachable object, including the lists
        // and their entries.
        LogUtil2.logInfo("FxMediaDatabase", "deepCopy begin");
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // Throws if any reachable object is not serializable; the catch below then prints the
            // trace, and the method returns null.
            oo.writeObject(this);

            ByteArrayInputStream bi =
                    new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            Object obj = oi.readObject();
            if (null != obj) {
                LogUtil2.logInfo("FxMediaDatabase", "deepCopy end");
                return (EditProject) obj;
            }
        } catch (Exception e) {
            // Any failure in writing or reading is only printed, so callers must check for a null
            // result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 浅层复制
     */
    public EditProject shallowCopy() {
        EditProject entityInfo = null;

        try {
            // Object.clone copies each field value as it is, so every list, the title and the
            // theme are shared with the original; primitives such as effectID and the mute flags
            // are copied.
            entityInfo = (EditProject) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not expected to run, since the class implements Cloneable; if it did, null would be
            // returned.
            e.printStackTrace();
        }
        return entityInfo;
    }

    /**
     * Like the other getters here, returns the stored list itself, not a copy, and returns null
     * until setClipList has been called.
     */
    public ArrayList<ClipRenderInfo> getClipList() {
        return clipList;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<EffectEntity> getEffectList() {
        return effectList;
    }

    public ArrayList<EffectEntity> getGlobalEffectList() {
        return globalEffectList;
    }


    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getEmojiStickerList() {
        return emojiStickerList;
    }

    public ArrayList<TextEntity> getSubtitleList() {
        return subtitleList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getThemeStickerList() {
        return themeStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<ClipInfo> getMusicList() {
        return musicList;
    }

    public ArrayList<ClipInfo> getBlankMusicList() {
        return blankMusicList;
    }

    public ArrayList<MusicEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<FxSoundClip> getFxSoundList() {
        return fxSoundList;
    }

    /**
     * Declared as List rather than ArrayList, so setFxList accepts any List implementation.
     */
    public List<FxU3DEntity> getFxList() {

        return fxList;
    }

    public void setFxList(List<FxU3DEntity> fxu3dList2) {

        fxList = fxu3dList2;
    }

    /**
     * Like the other setters, stores the reference it is given; afterwards the caller's list and
     * the project share it.
     */
    public void setClipList(ArrayList<ClipRenderInfo> list) {
        clipList = list;
    }

    public void setTextList(ArrayList<TextEntity> list) {
        textList = list;
    }

    public void setEffectList(ArrayList<EffectEntity> list) {
        effectList = list;
    }

    public void setGlobalEffectList(ArrayList<EffectEntity> list) {
        globalEffectList = list;
    }

    public void setStickerList(ArrayList<FxStickerEntity> list) {
        stickerList = list;
    }

    public void setEmojiStickerList(ArrayList<FxStickerEntity> list) {
        emojiStickerList = list;
    }

    public void setSubtitleList(ArrayList<TextEntity> list) {
        subtitleList = list;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> list) {
        drawStickerList = list;
    }

    public void setWaterMarkStickerList(ArrayList<FxStickerEntity> list) {
        waterMarkStickerList = list;
    }

    public void setMusicList(ArrayList<ClipInfo> hlMusicEntityList2) {
        musicList = hlMusicEntityList2;
    }

    /**
     * The list must not be null, because toString is called on it right after it is stored to
     * build the log line.
     */
    public void setBlankMusicList(ArrayList<ClipInfo> blankList2) {
        blankMusicList = blankList2;
        LogUtil2.logInfo("BLANKMUSIC", blankMusicList.toString());
    }

    public void setVoiceList(ArrayList<MusicEntity> list) {
        voiceList = list;
    }

    public void setFxSoundList(ArrayList<FxSoundClip> fxSoundClipList) {
        fxSoundList = fxSoundClipList;
    }

    /**
     * Returns -1 unless code outside these methods has set the package-private field.
     */
    public int getEffectID() {
        return effectID;
    }

    /**
     * The ratio is stored without range checks; 0 is the start value.
     */
    public void setOutputRatio(float ratio) {
        outputRatio = ratio;
    }

    public float getOutputRatio() {
        return outputRatio;
    }

    public void setTitle(FxTitleEntity _title) {
        title = _title;
    }

    public FxTitleEntity getTitle() {
        return title;
    }

    public void setFxTheme(FxThemeU3DEntity _fxTheme) {
        fxTheme = _fxTheme;
    }

    public FxThemeU3DEntity getFxTheme() {
        return fxTheme;
    }

    @Override
    public String toString() {
        String result;
        // Builds a debug dump list by list, writing a "... is Null." line for each unset list
        // instead of failing.
        if (null != clipList) {
            result = "MediaDatabase Object Info:\n" +
                    clipList.toString() + "\n";
        } else {
            result = "MediaDatabase Object Info:\n" + "clipList is Null.\n";
        }

        if (null != textList) {
            result += textList.toString() + "\n";
        } else {
            result += "textList is Null.\n";
        }

        if (null != effectList) {
            result += effectList.toString() + "\n";
        } else {
            result += "effectList is Null.\n";
        }
        if (null != globalEffectList) {
            result += globalEffectList.toString() + "\n";
        } else {
            result += "globalEffectList is Null.\n";
        }

        // logoList is package-private and no method of this class sets it, so it prints as null
        // unless code in the same package assigns it.
        if (null != logoList) {
            result += logoList.toString() + "\n";
        } else {
            result += "logoList is Null.\n";
        }

        if (null != stickerList) {
            result += stickerList.toString() + "\n";
        } else {
            result += "stickerList is Null.\n";
        }
        if (null != drawStickerList) {
            result += drawStickerList.toString() + "\n";
        } else {
            result += "drawStickerList is Null.\n";
        }
        if (null != themeStickerList) {
            result += themeStickerList.toString() + "\n";
        } else {
            result += "themeStickerList is Null.\n";
        }
        if (null != waterMarkStickerList) {
            result += waterMarkStickerList.toString() + "\n";
        } else {
            result += "waterMarkStickerList is Null.\n";
        }
        if (null != musicList) {
            result += musicList.toString() + "\n";
        } else {
            result += "musicList is Null.\n";
        }
        if (null != blankMusicList) {
            result += blankMusicList.toString() + "\n";
        } else {
            result += "blankMusicList is Null.\n";
        }
        if (null != voiceList) {
            result += voiceList.toString() + "\n";
        } else {
            result += "voiceList is Null.\n";
        }
        // subtitleList, emojiStickerList, fxSoundList, fxList, title, theme, outputRatio and the
        // mute flags are not part of the dump.
        result += "effectID:" + effectID + "\n";
        result += "displayWidth:" + displayWidth + "\n";
        result += "displayHeight:" + displayHeight + "\n";
        result += "outputWidth:" + outputWidth + "\n";
        result += "outputHeight:" + outputHeight + "\n";
        return result;
    }

    // 显示及输出尺寸
    int displayWidth;
    /**
     * These four sizes are package-private and only toString reads them here; they stay 0 unless
     * code in the same package sets them.
     */
    int displayHeight;
    int outputWidth;
    int outputHeight;
    // 媒体数据阵列
    ArrayList<ClipRenderInfo> clipList = null;

    // 字幕数据阵列
    ArrayList<TextEntity> textList = null;

    // 字幕2数据
    ArrayList<TextEntity> subtitleList = null;

    // 效果数据阵列
    ArrayList<EffectEntity> globalEffectList = null;
    /**
     * Kept apart from globalEffectList; both hold EffectEntity items, and each has its own getter
     * and setter.
     */
    ArrayList<EffectEntity> effectList = null;

    //贴纸
    ArrayList<FxStickerEntity> stickerList = null;
    //emoji
    ArrayList<FxStickerEntity> emojiStickerList = null;
    //logo
    ArrayList<Object> logoList = null;

    //水印贴纸
    ArrayList<FxStickerEntity> waterMarkStickerList = null;
    //主题 贴纸
    ArrayList<FxStickerEntity> themeStickerList = null;
    //手绘贴纸
    ArrayList<FxStickerEntity> drawStickerList = null;

    // 背景音乐
    ArrayList<ClipInfo> musicList = null;
    /**
     * Uses the same ClipInfo type as musicList but is kept in a separate list; setBlankMusicList
     * logs its contents.
     */
    ArrayList<ClipInfo> blankMusicList = null;
    // 录制配音
    ArrayList<MusicEntity> voiceList = null;
    /**
     * Typed as List, unlike the other collections, and read and replaced through getFxList and
     * setFxList.
     */
    List<FxU3DEntity> fxList = null;
    //标题数据阵列
    FxTitleEntity title = null;
    //声音数据阵列
    ArrayList<FxSoundClip> fxSoundList = null;
    // 视频合成出来的ID号
    int effectID = -1;

    // 输出宽高比
    float outputRatio = 0.0f;

    // U3D主题数据
    FxThemeU3DEntity fxTheme = null;
    /**
     * 全局静音
     */
    public boolean isVideosMute = false;
    /**
     * 全局静音,声音区除外
     */
    public boolean isVideosMuteExceptSoundArea = false;
    /**
     * 全局静音,调节音量
     */
    public boolean isVideosMuteAdjustVolume = false;
}
