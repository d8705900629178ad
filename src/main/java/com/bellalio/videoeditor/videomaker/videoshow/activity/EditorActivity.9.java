package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxThemeEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ThirdPartyHelper;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.PlayerHelper;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    float scaleFactor;
    public static Context appContext;

    public static int screenWidth;
    public static int screenHeight;

    private Button playButton;
    private Button muteButton;

    public static int[] tabIcons = {R.drawable.icon_music_local, R.drawable.icon_effect_none};

    public static int[] themeNameRes = {R.string.music_preload_loacal, R.string.effectnone};

    private MediaDatabase mediaDatabase;
    private PreviewPlayer videoPlayer;
    final Handler uiHandler;

    private int exportQuality;

    public static Intent launchIntent = null;

    boolean hintPending;
    int bottomBound;

    int auxIndexA;

    /**
     * Topics 6 to 9 all refresh the theme adapter, and any other topic is ignored.
     */
    private class PlaybackEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage pm) {
            switch (pm.getTopic()) {
                case 6:
                    refreshThemeAdapter();
                    break;
                case 7:
                    refreshThemeAdapter();
                    break;
                case 8:
                    refreshThemeAdapter();
                    break;
                case 9:
                    refreshThemeAdapter();
                    break;
            }
        }
    }

    /**
     * Builds the item list for one editor panel. Type 0 returns early with the theme list, and
     * types 1 to 3 share the loop at the end. Any other value reaches that loop with iconIds null
     * and throws.
     */
    private List<MaterialItem> buildEditorItems(int editorType) {
        List<MaterialItem> ret = new ArrayList<>(), MaterialDBList;
        Map<Integer, Integer> leasedIcons;
        Map<Integer, MaterialItem> materialsForDB;
        JSONArray downloadedIconsArr;
        MaterialItem inf;
        int iconIds[] = null, labelIds[] = null;
        switch (editorType) {
            case 0:
                inf = new MaterialItem();
                inf.iconResId = R.drawable.ic_theme_download;
                inf.name = getResources().getString(R.string.editor_theme_more);
                inf.id = -2;

                // The first list entry takes its icon and label from effect config slot 0.
                inf = new MaterialItem();
                inf.iconResId = EffectConfig.getEffectInfo(0, 1);
                inf.name = getResources().getString(EffectConfig.getEffectInfo(0, 2));
                ret.add(inf);

                MaterialDBList = new ArrayList<>();
                // Materials of type 5 are indexed by id, so an entry in the downloaded JSON reuses
                // the database item instead of building a new one.
                List<Material> materialsDB = VideoEditorApplication.getInstance().getDatabaseManager().materialDao.getMaterialsByType(5);
                int iDBSize = materialsDB.size();
                materialsForDB = new HashMap<>();
                ArrayList<Material> materialDB = new ArrayList<>();

                if (iDBSize > 0) {
                    Material curMaterial;
                    for (int i = 0; i < iDBSize; i++) {
                        curMaterial = materialsDB.get(i);
                        inf = new MaterialItem();
                        inf.id = curMaterial.getId();
                        inf.musicId = curMaterial.getMusic_id();
                        inf.iconResId = 0;

                        inf.path = curMaterial.getSave_path();
                        // A trailing separator lets file names be appended to the path directly.
                        if (!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = curMaterial.getMaterial_name();
                        inf.verCode = curMaterial.getVer_code();
                        MaterialDBList.add(inf);
                        materialsForDB.put(inf.id, inf);
                        LogUtil2.logDebug("DownMaterial", "material: " + curMaterial.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                leasedIcons = new HashMap<>();

                downloadedIconsArr = null;
                // Each JSON object must carry "id". Ids not found in the database also need
                // music_id, material_icon, material_name and ver_code. A missing key throws, which
                // is caught below and ends the loop, so items already added stay in the list.
                String sDownloadIcons = SettingsUtil.getDownloadedMaterials(EditorActivity.appContext);
                if (!TextUtils.isEmpty(sDownloadIcons))
                    try {
                        downloadedIconsArr = new JSONArray(sDownloadIcons);
                        JSONObject dlIconObj;
                        for (int i = 0, iNum = downloadedIconsArr.length(); i < iNum; i++) {
                            dlIconObj = downloadedIconsArr.getJSONObject(i);
                            int iconId = dlIconObj.getInt("id");
                            if (materialsForDB.containsKey(iconId))
                                inf = materialsForDB.get(iconId);
                            else {
                                inf = new MaterialItem();
                                inf.id = iconId;
                                inf.musicId = dlIconObj.getInt("music_id");
                                inf.iconResId = 0;
                                inf.path = dlIconObj.getString("material_icon");
                                inf.name = dlIconObj.getString("material_name");
                                inf.verCode = dlIconObj.getInt("ver_code");
                                // Only entries found solely in the JSON are marked state 1 here,
                                // which gives them a Material record below.
                                inf.downloadState = 1;
                            }

                            if (inf.downloadState == 1) {
                                Material mTemp = new Material();
                                mTemp.setId(inf.id);
                                mTemp.setMaterial_name(inf.name);
                                mTemp.setMaterial_icon(inf.path);
                                mTemp.setMaterial_type(5);
                                mTemp.setMusic_id(inf.musicId);
                                materialDB.add(mTemp);

                                inf.setMaterial(mTemp);
                            }

                            ret.add(inf);
                            // The recorded ids keep the database pass below from adding the same
                            // material a second time.
                            leasedIcons.put(Integer.valueOf(inf.id), Integer.valueOf(inf.id));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                // The fixed entry with id 1 goes between the downloaded items and the
                // database-only items.
                inf = new MaterialItem();
                inf.id = 1;
                inf.iconResId = EffectConfig.getEffectInfo(1, 1);
                inf.name = getResources().getString(EffectConfig.getEffectInfo(1, 2));
                inf.downloadState = 0;
                ret.add(inf);

                // Database materials that were not in the downloaded list go after the fixed id 1
                // entry, so downloaded entries always come first.
                if (iDBSize > 0) {
                    for (MaterialItem leasedIcon : MaterialDBList) {
                        if (!leasedIcons.containsKey(Integer.valueOf(leasedIcon.id)))
                            ret.add(leasedIcon);
                    }
                    MaterialDBList.clear();
                }
                //--add effect resource
                int nEffectId;
                String sTmp;
                // The loop runs exactly once, with i = 1, so only the effect at config index 2 is
                // added.
                for (int i = 1; i < 1 + 1; i++) {
                    inf = new MaterialItem();
                    nEffectId = EffectConfig.getEffectId(i + 1);

                    inf.id = nEffectId;
                    inf.musicId = EffectConfig.getEffectInfo(nEffectId, 7);
                    inf.iconResId = EffectConfig.getEffectInfo(nEffectId, 1);
                    inf.name = getResources().getString(EffectConfig.getEffectInfo(nEffectId, 2));

                    sTmp = EffectConfig.getEffectPath(nEffectId, 6); //u3d特效资源目录

                    // sTmp is joined to "config.json" with no separator, so the path from
                    // getEffectPath must already end in one.
                    int iStatus = EffectConfig.getEffectInfo(nEffectId, 5);
                    // 根据 config.json 判断特效状态，而不只是看目录
                    if (iStatus == 1 && FileUtil.isFileExist(sTmp + "config.json")) {
                        // A config status of 1 is turned into 0 once config.json is present, and
                        // only status 1 gets a Material record.
                        iStatus = 0;
                    }
                    if (iStatus == 1) {
                        Material mTemp = new Material();
                        mTemp.setId(inf.id);
                        mTemp.setMaterial_name(inf.name);
                        mTemp.setMaterial_type(6);
                        mTemp.setMusic_id(inf.musicId);
                        materialDB.add(mTemp);

                        inf.setMaterial(mTemp);
                    }
                    inf.downloadProgress = 0;
                    inf.downloadState = iStatus;
                    inf.path = sTmp;
                    ret.add(inf);
                }

                //--update materials
                ServiceUtils.updateMaterialStates(appContext, materialDB);

                return ret;
            case 1:
                // This yields 32 filter entries, one per filter config index from 0 to 31.
                int iEndIndex = 32;
                iconIds = new int[iEndIndex];
                labelIds = new int[iEndIndex];
                int iTmp;
                for (int i = 0; i < iconIds.length; i++) {
                    iTmp = EffectConfig.getFilterId(i);
                    iconIds[i] = EffectConfig.getFilterInfo(iTmp, 1);
                    labelIds[i] = EffectConfig.getFilterInfo(iTmp, 2);
                }
                break;
            case 2:
                iconIds = tabIcons;
                labelIds = themeNameRes;
                break;
            case 3:
                iconIds = EditorActivity.toolbarIconIds;
                labelIds = EditorActivity.toolbarLabelIds;
                break;
        }
        // Types 1 to 3 end up here. labelIds must be at least as long as iconIds.
        for (int i = 0; i < iconIds.length; i++) {
            inf = new MaterialItem();
            inf.iconResId = iconIds[i];
            inf.name = getResources().getString(labelIds[i]);
            ret.add(inf);
        }
        return ret;
    }

    /**
     * Preview is paused before it is stopped. Services are then paused and the play button shown.
     */
    private void showEditorControls() {
        videoPlayer.pausePreview();
        videoPlayer.stopPreview();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens until the application is initialised. active additionally saves the media
     * database.
     */
    private void updateSelectedState(boolean selected, boolean active) {
        if (VideoEditorApplication.isInited) {
            mediaDatabase.getCurrentClip();

            if (selected) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }

            if (active) {
                saveMediaDatabase();
            }
        }
    }

    /**
     * Export happens only when a convert type is set or the first clip has a speed change or
     * reversal. Otherwise only the export_info toast is shown. The quick path handles a single
     * video clip with no post edits. Everything else falls through to the normal export with type
     * 4.
     */
    private void showExportDialog2() {
        LogUtil2.logInfo("showExportDialog", "showExportDialog---44444");
        Tools.resetExportState();
        if (mediaDatabase.isVideosMute) {
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // The clip array must not be empty, because get(0) is read unconditionally.
        if (mediaDatabase.getConvertType() != -1
                || mediaDatabase.getClipArray().get(0).ffVideoRate != 0 || mediaDatabase.getClipArray().get(0).isVideoReverse) {

            // Any share screen still open is closed before a new export starts.
            if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                ShareActivity.instance.finish();
            }

            // A camera clip qualifies only when it also has voice or sound items. Any other single
            // video clip qualifies by itself.
            if (mediaDatabase.getClipArray().size() == 1
                    && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                    && (!mediaDatabase.getCurrentClip().isCameraClip
                    || (mediaDatabase.getCurrentClip().isCameraClip && ((mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0))))) {
                ArrayList<TextEntity> textList = mediaDatabase.getTextList();
                ArrayList<FxStickerEntity> stickerList = mediaDatabase.getStickerList();
                ArrayList<FxStickerEntity> drawStickerList = mediaDatabase.getDrawStickerList();
                ArrayList<FxStickerEntity> waterMarkStickerList = mediaDatabase.getWaterMarkStickerList();
                FxTitleEntity titleEntity = mediaDatabase.getTitleEntity();
                FxThemeEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                ArrayList<FxU3DEntity> fxU3DEntityList = mediaDatabase.getFxU3DEntityList();

                MediaClip mediaClip = mediaDatabase.getClipArray().get(0);

                // Video mode 1 is allowed only for a square clip, where width equals height. Every
                // listed edit must be absent or empty, and output quality must be 1.
                if (!mediaDatabase.squareModeEnabled && (mediaDatabase.videoMode != 1 || mediaClip.getWidthReal() == mediaClip.getHeightReal())
                        && !mediaDatabase.isEditorClip //无后期编辑
                        && (fxThemeU3DEntity == null || (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))
                        && (titleEntity == null || (titleEntity != null && titleEntity.fxThemeId == 0))
                        && (fxU3DEntityList == null || (fxU3DEntityList != null && fxU3DEntityList.size() == 0))
                        && (textList == null || (textList != null && textList.size() == 0))
                        && (stickerList == null || (stickerList != null && stickerList.size() == 0))
                        && (mediaDatabase.getGifStickerList() == null || (mediaDatabase.getGifStickerList() != null && mediaDatabase.getGifStickerList().size() == 0))
                        && (drawStickerList == null || (drawStickerList != null && drawStickerList.size() == 0))
                        && (!PlayerHelper.getInstance().hasActiveEffects())
                        && (waterMarkStickerList == null || (waterMarkStickerList != null && waterMarkStickerList.size() == 0))
                        && (mediaClip.fxFilterEntity == null || (mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.filterId == -1))
                        && mediaDatabase.getOutputQuality() == 1
                        ) {

                    //判断SD卡空间
                    long sdFreeSize;
                    long needSize = 0;
                    String DirPack = mediaClip.path;
                    long durOriginalimpeg = FileUtil.getFileSize(DirPack);

                    //判断配音配乐以及是否静音
                    boolean bConditionMute = false;
                    boolean bConditionReverse = false;

                    // The speed path requires a speed change, no sound or voice, the whole clip,
                    // and audio not muted. An endTime of 0 means the clip end. For example, with
                    // duration 10000, startTime 0 and endTime 0, 10000 − 0 equals 10000, so the
                    // whole clip is used.
                    if (mediaClip.ffVideoRate != 0 && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                        int endTime = mediaClip.endTime;
                        if (endTime == 0) {
                            endTime = mediaClip.duration;
                        }
                        if ((endTime - mediaClip.startTime) == (mediaClip.duration)) {
                            if (mediaDatabase.isVideosMute) {
                                bConditionMute = false;
                            } else {
                                bConditionMute = true;
                            }
                        } else {
                            bConditionMute = false;
                        }
                    } else {
                        bConditionMute = false;
                    }

                    //反转
                    if (!bConditionMute) {
                        if (mediaDatabase.getClipArray().get(0).isVideoReverse && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                            int endTime = mediaClip.endTime;
                            if (endTime == 0) {
                                endTime = mediaClip.duration;
                            }
                            if ((endTime - mediaClip.startTime) == (mediaClip.duration)) {
                                bConditionReverse = true;
                            } else {
                                bConditionReverse = false;
                            }
                        } else {
                            bConditionReverse = false;
                        }
                    }

                    if (!bConditionMute && !bConditionReverse) {
                        //确定所需SD卡空间
                        needSize = ((long) ((float) (mediaClip.endTime - mediaClip.startTime) * (durOriginalimpeg * 2) / mediaClip.duration));
                        // A zero result, as when startTime and endTime are both 0, falls back to
                        // twice the whole file size.
                        if (needSize == 0) {
                            needSize = durOriginalimpeg * 2;
                        }
                    } else {
                        // The speed and reverse exports are budgeted at the file size alone.
                        needSize = durOriginalimpeg;
                    }
                    //长度单位：KB
                    needSize /= 1024;

                    int curPathType = 1;
                    if (VideoEditorApplication.isUsingUDisk()) {
                        curPathType = 2;
                    } else {
                        curPathType = 1;
                    }

                    sdFreeSize = Tools.getFreeSizeKb(curPathType);
                    Tools.recordSpaceInfo(sdFreeSize, needSize, 0, 0, durOriginalimpeg / 1024);
                    // With one storage device, a shortfall aborts the export. With two, the other
                    // device is checked, and if it has room the export switches to it and goes on.
                    if (needSize > sdFreeSize) {
                        if (!VideoEditorApplication.hasUDisk) {
                            String strNoticeEx = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize + " KB ";
                            MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strNoticeEx);
                            TimedToast.showTextAt(strNoticeEx, -1, 5000);
                            return;
                        } else {
                            boolean isSD = true;
                            int tipStrId;
                            if (curPathType == 1) {
                                //如果当前为SD卡，则检测扩展存储是否有空间
                                sdFreeSize = Tools.getFreeSizeKb(2);
                                tipStrId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            } else {
                                isSD = false;
                                //如果当前为扩展存储，则检测SD卡是否有空间
                                sdFreeSize = Tools.getFreeSizeKb(1);
                                tipStrId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            }

                            //存储空间不足
                            if (needSize >= sdFreeSize) {
                                String strNoticeEx = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize + " KB ";
                                MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strNoticeEx);
                                TimedToast.showTextAt(strNoticeEx, -1, 5000);
                                return;
                            } else {
                                // When the current storage was the SD card, 1 switches to the
                                // U-disk. Otherwise 0 switches back to the SD card.
                                showExportNotice(this, tipStrId, isSD ? 1 : 0);
                            }
                        }
                    }


                    //快速导出
                    if (bConditionMute || bConditionReverse) { //快进或者反转
                        // Export type 2 marks the speed or reverse path, 0 marks the quick copy,
                        // and 4 marks the normal export.
                        ExportState.setExportType(2);

                        int ffVideoRate = mediaClip.ffVideoRate;
                        // Rate codes 1 to 4 each log their own event, and any other code logs
                        // none.
                        switch (ffVideoRate) {
                            case 4:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
                                break;
                            case 3:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
                                break;
                            case 1:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
                                break;
                            case 2:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
                                break;
                            default:
                                break;
                        }
                    } else {
                        int soundSize = 0;
                        if (mediaDatabase.getSoundList() != null) {
                            soundSize = mediaDatabase.getSoundList().size();
                        }

                        int voiceSize = 0;
                        if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) {
                            voiceSize = mediaDatabase.getClipArray().get(0).getVoiceList().size();
                        }

                        if (soundSize > 0 && voiceSize == 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                        } else if (soundSize == 0 && voiceSize > 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                        } else if (soundSize > 0 && voiceSize > 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                        } else if (soundSize == 0 && voiceSize == 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                        }

                        // The quick copy keeps the source clip's real width and height.
                        mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
                        TimedToast.showTextAt(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                        ExportState.setExportType(0);
                    }
                    // These flags are set before message 20 is posted, so they are in place by the
                    // time the handler runs it.
                    PreviewPlayer.outPutMode = true;
                    PreviewPlayer.isExporting = true;
                    FxConfig.isOutputMode = true;
                    LogUtil2.logInfo("EditorActivity", "Set MyView.outPutMode----1 = " + PreviewPlayer.outPutMode);
                    Message msg = new Message();
                    msg.what = 20;
                    uiHandler.sendMessage(msg);
                    return;
                }
            }

            // This is also reached when a single clip fails the quick-export checks above.
            ExportState.setExportType(4);
            //普通导出的情况
            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            int size = mediaClips.size();
            boolean isTooBigVideo = false;
            for (int i = 0; i < size; i++) {
                MediaClip mediaClip = mediaClips.get(i);
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    // The check compares pixel area, not each side. For example, 3840*2160 =
                    // 8,294,400 is greater than 1920*1080 = 2,073,600, so that clip is too big.
                    // Only the first oversized clip is logged.
                    if (mediaClip.getHeightReal() * mediaClip.getWidthReal() > FxConfig.maxOutputHeight * FxConfig.maxOutputWidth) {
                        isTooBigVideo = true;
                        HashMap<String, String> tooBigVideoInfos = new HashMap<>();
                        tooBigVideoInfos.put("videowh", mediaClip.getWidthReal() + "*" + mediaClip.getHeightReal());
                        tooBigVideoInfos.put("rotation", "" + mediaClip.getVideoRotation());
                        tooBigVideoInfos.put("maxwh", FxConfig.maxOutputWidth + "*" + FxConfig.maxOutputHeight);
                        tooBigVideoInfos.put("appver", DeviceInfo.getAppVersion(appContext));
                        tooBigVideoInfos.put("os:", DeviceInfo.getOsVersion());
                        tooBigVideoInfos.put("cpuname", DeviceInfo.getCpuName());
                        tooBigVideoInfos.put("model", DeviceInfo.getModel());
                        tooBigVideoInfos.put("androidid", DeviceInfo.getAndroidId(appContext));
                        MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", tooBigVideoInfos);
                        break;
                    }
                }
            }

            if (isTooBigVideo) {
                TimedToast.showTextAt(getResources().getString(R.string.too_big_video), -1, 1);
                return;
            }

            PreviewPlayer.setExportQuality(exportQuality);
            LogUtil2.logInfo("EditorActivity", "showExportDialog---33333");
            Message msg = new Message();
            msg.what = 20;
            uiHandler.sendMessage(msg);
            return;
        }
        TimedToast.showTextAt(getResources().getString(R.string.export_info), -1, 1);
    }

    /**
     * 1 selects the U-disk and any other value selects the SD card. Paths are updated before the
     * toast is shown.
     */
    public static void showExportNotice(Context context, int tip, int sdOrUdisk) {
        VideoEditorApplication.setUseUDisk(sdOrUdisk == 1 ? true : false);
        VideoEditorApplication.getInstance().updateStoragePaths();
        TimedToast.showResourceAt(tip, -1, 6000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    /**
     * A third-party session returns a cancel result and resets the session after finishing. A
     * normal session saves a draft on a background thread and opens the chooser with request code
     * 4.
     */
    @Override
    public void onBackPressed() {
        if (VideoEditorApplication.getInstance().thirdPartyParam != null) { //跳出返回
            ThirdPartyHelper.returnResult(this, null, 0, "video export cancel");
            finish();
            ThirdPartyHelper.resetSession(appContext);
        } else if (!isFinishing() && mediaDatabase != null) {
            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase, true);
                }
            }.start();

            // ready is set only when pendingText is non-null and differs from "image/video".
            if (MainActivity.pendingText != null && !MainActivity.pendingText.equals("image/video")) {
                MainActivity.ready = true;
            }
            Intent intent = new Intent();
            intent.setClass(this, EditorChooseActivityTab.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);

            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            // momentType is true for square mode or video mode 1.
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");

            intent.putExtras(bundle);

            startActivityForResult(intent, 4);
        } else if (mediaDatabase == null && !isFinishing()) {
            VideoEditorApplication.exitToMain(this);
        }
    }
}
