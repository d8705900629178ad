package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    private static final String TAG = "ShareActivity";

    private int backgroundExport;
    private Context context11;
    private FrameLayout frameLayout;
    String shareText;

    private MediaDatabase mediaDatabase;

    private int glViewHeight;
    private int glViewWidth;

    private int maxWidth;

    private boolean hasMixedClips;

    int shareState = 0;
    private String audioFormat = "";
    private String editorType = "";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String wechatUrl = "http://weixin.qq.com/";
    private float bytesPerFrame = 0;
    private int exportMode = 0;
    Messenger messenger = null;

    Dialog dialog = null;

    private boolean dialogShowing = false;
    boolean exportDone = false;
    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};

    /**
     * Returns {clip type, output width, output height}.
     */
    private int[] computeVideoSize() {

        // With no database or clip list, the view size is returned with clip type 0, and
        // hasMixedClips and the FxConfig flags are left untouched.
        if (mediaDatabase == null
                || mediaDatabase.getClipArray() == null) {
            int[] videoSize = new int[]{0, glViewWidth, glViewHeight};
            return videoSize;
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        int w = glViewWidth;
        int h = glViewHeight;

        int clipNum = 0;
        Object[] mixedReturnObject = mediaDatabase.getClipType();

        int clipType = (Integer) mixedReturnObject[0];
        ArrayList<MediaClipBean> footages = (ArrayList<MediaClipBean>) mixedReturnObject[1];

        // Side effect: hasMixedClips is stored on the activity on every call that has a database.
        hasMixedClips = (Boolean) mixedReturnObject[2];

        int varMode = clipType;
        int videoMode = mediaDatabase.videoMode;

        // A videoMode of -1, or a theme with id above 1 that lacks size 3, takes its mode from the
        // clip type. Types 0 and 1 give mode 0, type 2 gives mode 2 and type 3 gives mode 1; any
        // other type leaves the mode as it was.
        if (videoMode == -1
                || ((mediaDatabase.getFxThemeU3DEntity() != null)
                && ((mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
                && (!mediaDatabase.getIsThemeSupportSize(3))))) {

            switch (varMode) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }

        }

        // The derived mode is written back only when no theme with id above 0 is set. Themed
        // projects keep their stored videoMode even though the local value drives the sizing.
        if (!(mediaDatabase.getFxThemeU3DEntity() != null
                && (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0))) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        clipNum = clipArray.size();

        // 0: width-based, 1: square, 2: height-based
        switch (videoMode) {
            case 0: {
                // Clip type 2 forces 16:9 at full width; maxWidth 1280 gives 1280x720.
                if (varMode == 2) {
                    w = maxWidth;
                    h = w * 9 / 16;
                } else {
                    FxConfig.flagV = true;
                    w = maxWidth;
                    int len = footages.size();
                    // With no footage, the width is maxWidth and the height stays at the view
                    // height.
                    if (len == 0) {
                        break;
                    }
                    MediaClipBean curBean;
                    float tempRatio;
                    float maxRatio = 0;
                    int maxRatioPos = 0;
                    // Picks the widest landscape-oriented footage, meaning nonzero width and
                    // orientationType 0. If none qualifies, index 0 is used, and a zero width
                    // there leaves h at the view height.
                    for (int i = 0; i < len; i++) {
                        curBean = footages.get(i);
                        if (curBean.width == 0
                                || curBean.orientationType != 0) {
                            continue;
                        }
                        tempRatio = curBean.width * 1.0f / curBean.height;
                        if (tempRatio > maxRatio) {
                            maxRatio = tempRatio;
                            maxRatioPos = i;
                        }
                    }
                    curBean = footages.get(maxRatioPos);
                    if (curBean.width != 0) {
                        h = w * curBean.height / curBean.width;
                    }
                    // Heights flatter than 16:9 are raised to 16:9. A 1920x800 clip at width 1280
                    // gives h 533, which becomes 720.
                    if (1.0f * h / w < 9 / 16f) {
                        h = maxWidth * 9 / 16;
                    }
                }
                break;
            }
            case 1: {
                h = w = maxWidth;
                FxConfig.flagV = false;
                FxConfig.flagN = true;
                break;
            }
            case 2: {
                FxConfig.flagV = true;
                h = maxWidth;
                int len = footages.size();
                if (len == 0) {
                    break;
                }
                MediaClipBean curBean;
                float tempRatio;
                float maxRatio = 0;
                int maxRatioPos = 0;
                // The widest footage with nonzero height sets the width at full height. A 720x1280
                // clip with maxWidth 1280 gives 720x1280. A landscape winner makes w larger than
                // maxWidth, and the clamp below cuts it back.
                for (int i = 0; i < len; i++) {
                    curBean = footages.get(i);
                    if (curBean.height == 0) {
                        continue;
                    }
                    tempRatio = curBean.width * 1.0f / curBean.height;
                    if (tempRatio > maxRatio) {
                        maxRatio = tempRatio;
                        maxRatioPos = i;
                    }
                }
                MediaClipBean curBean1 = footages.get(maxRatioPos);
                if (curBean1.width != 0) {
                    w = h * curBean1.width / curBean1.height;
                }
                break;
            }
            default:
                break;
        }

        // These caps run before the theme, title and effect branches below, and those branches can
        // set h again without the backgroundExport cap.
        if (w > maxWidth) {
            w = maxWidth;
        }

        if (h > backgroundExport) {
            h = backgroundExport;
        }

        // Only one of these branches applies, checked in this order: a theme with id above 1, then
        // a title with foldSize, then 3D effects. Each one snaps the output to square, 4:3 or 16:9
        // by the current ratio, using the limits 10/9 (about 1.11) and 14/9 (about 1.56). At width
        // 1280 these give h 1280, 960 or 720.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float wVal = w * 1.0f / h;
            w = maxWidth;
            if (wVal <= 10 / 9.0) {
                // Themes without size 3 get 4:3 instead of square.
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    h = w;
                    FxConfig.flagN = true;
                } else {
                    h = (int) (w * 3 / 4.0);
                    FxConfig.flagN = true;
                }
            } else if (wVal <= 14 / 9.0) {
                h = (int) (w * 3 / 4.0);
                FxConfig.flagN = true;
            } else {
                h = (int) (w * 9 / 16.0);
                FxConfig.flagN = true;
            }
        } else if (mediaDatabase.squareModeEnabled == false
                && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            float wVal = w * 1.0f / h;
            w = maxWidth;
            if (mediaDatabase.titleEntity.foldSize == 1 && w != h) {
                h = w;
                FxConfig.flagN = true;
            } else {
                if (wVal <= 10 / 9.0) {
                    h = w;
                    FxConfig.flagN = true;
                } else if (wVal <= 14 / 9.0) {
                    h = (int) (w * 3 / 4.0);
                    FxConfig.flagN = true;
                    // 4:3 needs a directory at themeFilePath with "4" appended, and 16:9 below
                    // needs one with "16" appended. Without it the output falls back to square.
                    if (new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory() == false) {
                        h = w;
                    }
                } else {
                    h = (int) (w * 9 / 16.0);
                    FxConfig.flagN = true;
                    if (new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory() == false) {
                        h = w;
                    }
                }
            }


        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float wVal = w * 1.0f / h;
            // maxWidth goes into h first and is then moved into w, so the result is the same
            // width-based square, 4:3 or 16:9 as above.
            h = maxWidth;
            if (wVal <= 10 / 9.0) {
                w = h;
                FxConfig.flagN = true;
            } else if (wVal <= 14 / 9.0) {
                w = h;
                h = (int) (h * 3 / 4.0);
                FxConfig.flagN = true;
            } else {
                w = h;
                h = (int) (h * 9 / 16.0);
                FxConfig.flagN = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        return new int[]{clipType, w, h};
    }

    private boolean isEnoughSpace2() {
        LogUtil2.logInfo(TAG, "isEnoughSpace() is called~");
        int maxW = Math.max(maxWidth, backgroundExport);
        int maxH = Math.min(maxWidth, backgroundExport);
        int outputW = glViewWidth, outputH = glViewHeight;

        // Fits the view's aspect ratio into a landscape box of maxW by maxH without changing the
        // ratio. With maxWidth 1280 and backgroundExport 720, a 1080x1080 view becomes 720x720 and
        // a 1920x800 view becomes 1280x533.
        if (outputW * 1.0f / outputH <= maxW * 1.0f / maxH) {
            outputW = outputW * maxH / outputH;
            outputH = maxH;
        } else {
            outputH = outputH * maxW / outputW;
            outputW = maxW;
        }

        ClipManager cm = new ClipManager(context11, null, null);
        cm.setMediaDatabase(mediaDatabase);

        // Zero means not yet computed. The value is filled once from the edit data's total
        // duration and reused on later calls.
        if (bytesPerFrame == 0) {
            bytesPerFrame = cm.getEditData().getTotalDuration();
        }

        PreviewPlayer.setExportMode(exportMode);
        int[] wAndH = PreviewPlayer.getOutputSize(cm.getEditData(), outputW, outputH);
        outputW = wAndH[0];
        outputH = wAndH[1];
        int clipNum = mediaDatabase.getClipArray().size();
        // estimated output size in KB
        long size = ((long) (outputW * outputH * bytesPerFrame * 3.2)
                + (long) (40 * 1024.0f * bytesPerFrame)) / 1024L;

        // Storage index 2 is used when secondary storage is selected, otherwise 1. The other index
        // is checked below when two storages exist.
        int j = 2;
        if (VideoEditorApplication.isSecondaryStorage()) {
            j = 2;
        } else {
            j = 1;
        }
        long spaceRemain = Tools.getAvailableSpace(j);
        Tools.recordSpaceInfo(spaceRemain, size, outputW, outputH, 0);
        // spaceRemain is compared with the KB estimate and is shifted by 10 the same way, so both
        // are treated as KB.
        if (size > spaceRemain) {
            if (!VideoEditorApplication.hasTwoStorages) {
                // Both sizes are shifted from KB to bytes for formatting. The second argument is
                // 2^30, one GiB.
                String siezInfo = getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.share_no_enough_space)
                        + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_need) + " "
                        + FileUtil.formatSize(size << 10, 1073741824L) + ". "
                        + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_cur) + " " +
                        FileUtil.formatSize(spaceRemain << 10, 1073741824L) + ". " + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.share_please_free_your) + "";
                MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + clipNum
                                + " model:" + Build.MODEL + ":" + siezInfo);

                // Leaving the dialog opens the clip editor on the current database at clip 0 and
                // closes this screen.
                View.OnClickListener cancelClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(context11, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData",
                               mediaDatabase);
                        intent.putExtra("editorRenderTime", (double) 0);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };

                dialogShowing = true;
                DialogUtils.showSdCardNotEnoughDialog(context11, siezInfo, cancelClick);
                LogUtil2.logInfo(TAG, "siezInfo:" + siezInfo);
                return false;
            } else {
                int sdtips = 0;
                int stringId = 0;
                long exportMinSize = 0;
                if (j == 1) {
                    exportMinSize = Tools.getAvailableSpace(2);
                    stringId = com.bellalio.videoeditor.videomaker.videoshow.R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    // sdtips 1 selects secondary storage, so a full primary moves the export to
                    // secondary, and the reverse.
                    sdtips = 1;
                } else {
                    exportMinSize = Tools.getAvailableSpace(1);
                    stringId = com.bellalio.videoeditor.videomaker.videoshow.R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    sdtips = 0;
                }
                if (size >= exportMinSize) {
                    String siezInfo = "Have two sd card~" + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex) + ", "
                            + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_need) + " "
                            + FileUtil.formatSize(size << 10, 1073741824L) + ", "
                            + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_cur) + " " +
                            FileUtil.formatSize(exportMinSize << 10, 1073741824L);
                    MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_EX",
                            "clipCount:" + clipNum
                                    + " model:" + Build.MODEL + ":" + siezInfo);
                    TimedToast.showTextAt(siezInfo, -1, 6000);
                    LogUtil2.logInfo(TAG, "siezInfo:" + siezInfo);
                    return false;
                } else {
                    showStorageTip(context11, stringId, sdtips);
                }
            }
        }
        LogUtil2.logInfo(TAG, "isEnoughSpace() is end~");
        return true;
    }

    /**
     * j == 1 selects secondary storage. Storage paths are refreshed after the switch, and then the
     * toast is shown.
     */
    public static void showStorageTip(Context context, int i, int j) {
        VideoEditorApplication.setSecondaryStorage(j == 1);
        VideoEditorApplication.getInstance().updateStoragePaths();
        TimedToast.showResourceAt(i, -1, 6000);
    }

    /**
     * Sends one analytics event for each feature the project uses. Does nothing without a
     * database, a context or clips.
     */
    private void addExportVideoInfo() {
        LogUtil2.logInfo(TAG, "addExportVideoInfoToUmeng() is called~");
        if (mediaDatabase == null || context11 == null) return;
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (clips == null || clips.size() == 0) return;


        boolean isHaveNewClip = false;
        // Per-clip events fire once for each matching clip, so their counts grow with the number
        // of clips. The new-clip event below fires only once.
        for (int i = 0, size = clips.size(); i < size; i++) {
            MediaClip mediaClip = clips.get(i);
            if (mediaClip.lastRotation > 0) {
                MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_ROTATE");
            }
            if (mediaClip.ffVideoRate > 0) {
                // ffVideoRate 1 to 4 map to the 1/4x, 1/2x, 2x and 4x events; other positive
                // values send nothing.
                switch (mediaClip.ffVideoRate) {

                    case 1:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_1_4X");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_1_2X");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_2X");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_4X");
                        break;
                }
            }

            // The bounds check keeps the index inside transOutputNames. A negative index sends no
            // transition event.
            if (mediaClip.fxTransEntityNew.index >= 0 && mediaClip.fxTransEntityNew.index < ConfigTransActivity.transOutputNames.length) {
                LogUtil2.logInfo(TAG, "OUTPUT_TRANS_3D_INDEX:" + mediaClip.fxTransEntityNew.index + " " + ConfigTransActivity.transOutputNames[mediaClip.fxTransEntityNew.index]);
                MobclickAgent.onEvent(context11, ConfigTransActivity.transOutputNames[mediaClip.fxTransEntityNew.index]);
            }

            if (mediaClip.clipType == 1 && isHaveNewClip == false) {
                isHaveNewClip = true;
            }

        }
        if (isHaveNewClip == true) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_NEW_CLIP");
        }

        ArrayList<FxStickerEntity> fxStickers = mediaDatabase.getStickerList();
        if (fxStickers != null && fxStickers.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_STICKER");
            String resName;
            for (FxStickerEntity fxSticker : fxStickers) {
                resName = fxSticker.resName;
                // Five-character resource names are reported as emoji events. All others go to the
                // generic sticker event with the name appended.
                if (resName != null && resName.length() == 5) {
                    MobclickAgent.onEvent(context11, "EMOJI_OUTPUT_" + resName.toUpperCase());
                } else {
                    MobclickAgent.onEvent(context11, "X_OUTPUT_STICKER" + resName);
                }
                if (fxSticker.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
                }
            }
        }
        ArrayList<FxStickerEntity> waterMarkStickerEntityList = mediaDatabase.getWaterMarkStickerList();
        if (waterMarkStickerEntityList != null && waterMarkStickerEntityList.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WATERMARK");

        }

        ArrayList<FxStickerEntity> drawStickers = mediaDatabase.getDrawStickerList();
        if (drawStickers != null && drawStickers.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DRAWSTICKER");
            for (FxStickerEntity fxSticker : drawStickers) {
                if (fxSticker.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
                }
            }
        }

        ArrayList<TextEntity> textFonts = mediaDatabase.getTextList();
        if (textFonts != null && textFonts.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_TEXT");
            String fontType;
            for (TextEntity textFont : textFonts) {
                fontType = textFont.font_type;
                // Numeric font types below fontNames.length are reported by name; anything else
                // counts as other.
                if (MathUtil.isInteger(fontType) && Integer.valueOf(fontType) < fontNames.length) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(fontType)]);
                } else {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                }
                if (textFont.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
                }
            }
        }
        ArrayList<SoundEntity> voiceEntities = mediaDatabase.getVoiceList();
        if (voiceEntities != null && voiceEntities.size() > 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_VOICE");
        }
        ArrayList<SoundEntity> musics = mediaDatabase.getSoundList();
        if (musics != null && musics.size() > 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MUSIC");
            Map<String, ?> themeSoundMaps = VideoEditorApplication.getThemeSoundMap();
            Map temp;
            // Only the first music's path is matched, case-insensitively, by upper-casing both
            // sides. The first theme sound whose file name it contains is reported, and the search
            // stops there.
            for (String k : themeSoundMaps.keySet()) {
                temp = (Map) themeSoundMaps.get(k);
                if (temp == null) continue;
                String tempPath = musics.get(0).path.toUpperCase();
                if (tempPath == null) continue;
                if (tempPath.contains(((String) temp.get("fileName")).toUpperCase())) {
                    MobclickAgent.onEvent(context11, "EXPORT_INSIDE_" + FileUtil.getFileNameNoExtension(((String) temp.get("fileName")).toUpperCase()));
                    break;
                }
            }
        }


        if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SQUARE");
        } else {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SMART");
        }

        // Background colors 1 to 3 are reported; other values send no event.
        if (mediaDatabase.background_color == 1) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
        } else if (mediaDatabase.background_color == 2) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
        } else if (mediaDatabase.background_color == 3) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
        }

        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_3DTHEME");
        }

        // Fires whenever the list exists, even when it is empty.
        if (mediaDatabase.getFxSoundEntityList() != null) {
            MobclickAgent.onEvent(context11, "OUTPUT_FX_SOUND");
        }

        LogUtil2.logInfo(TAG, "addExportVideoInfoToUmeng() is end~");
    }

    /**
     * 报告视频编辑成功
     */
    private void reportExportSuccess() {

        // An empty editorType reports nothing. Otherwise the event is sent even when no key
        // matched, with an empty object.
        if (!editorType.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (editorType.equals("trim")) {
                    jsonObject.put("快速剪切导出成功", "是");
                } else if (editorType.equals("mp3")) {
                    jsonObject.put("视频转MP3导出成功", "是");
                } else if (editorType.equals("compress") || audioFormat.equals("compress_send")) {
                    jsonObject.put("视频压缩导出成功", "是");
                } else if (editorType.equals("multi_trim")) {
                    jsonObject.put("多段剪切导出成功", "是");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            StatisticsUtil.reportEvent("视频导出成功", jsonObject);
        }
    }


}
