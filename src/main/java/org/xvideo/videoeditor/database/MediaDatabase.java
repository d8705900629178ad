package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxThemeU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;

import hl.productor.fxlib.FxConfig;
import text.layout.measure.TextMeasurer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The edited project: its clips, texts, music and voice, stickers, GIFs, FX, theme and the
 * settings of the editor. It travels between the screens in intents (serializableImgData) and is
 * saved as a draft. Times are in milliseconds unless a name says otherwise.
 */
public class MediaDatabase implements Serializable {
    private static final long serialVersionUID = 1L;

    // Length of a new picture clip.
    private static final int IMAGE_CLIP_DURATION = 2000;
    // Shortest time a new text can be given.
    private static final int MIN_TEXT_DURATION = 500;
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "bmp",
            "gif", "webp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "m4v", "mov",
            "mkv", "avi", "flv", "wmv", "mpg", "mpeg", "ts", "webm");

    public int background_color;
    public int durationBatchType;
    // Volume of music and voice, 0 to 1.
    public float f_music = 1.0f;
    public boolean isCameraAudio;
    public boolean isComplete;
    public boolean isDraft;
    // 0 until a draft export ends: 1 when it succeeded, -1 when it failed.
    public int isDraftExportSuccessful;
    public boolean isEditorClip;
    public boolean isExecution;
    public boolean isSWDecodeMode;
    public boolean isSWEncodeMode;
    public boolean isUpDurtion;
    public boolean isVideosMute;
    public boolean isVideosMuteExceptSoundArea;
    public String load_type;
    public boolean squareModeEnabled;
    // Next text id and next text sort; both only grow.
    public int textCount;
    public int textSort;
    // Last effect id given and next effect sort; both only grow.
    public int fxCount;
    public int fxSort;
    public String themeTitle;
    public String themeTail;
    public FxTitleEntity titleEntity;
    // -1: chosen from the clips; 0: wide; 1: square; 2: upright.
    public int videoMode = -1;

    private String outputDir;
    private String tempDir;
    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private int currentClip;
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<FxU3DEntity>();
    private FxThemeU3DEntity fxThemeU3DEntity;
    private int fxCurrentValues = -1;
    private int trCurrentValues = -1;
    private int filterMode;
    private int convertType = 0;
    private int outputQuality = 1;
    private int outputWidth;
    private int outputHeight;

    /**
     * @param outputDir folder of the exported video
     * @param tempDir working folder of the project
     */
    public MediaDatabase(String outputDir, String tempDir) {
        this.outputDir = outputDir;
        this.tempDir = tempDir;
    }

    // ------------------------------------------------------------ clips

    public int addClip(String path) {
        return addClip(path, "image/video", false);
    }

    public int addClip(String path, int clipType) {
        MediaClip clip = new MediaClip();
        int result = readClip(clip, path);
        if (result == 0) {
            clip.clipType = clipType;
            appendClip(clip);
        }
        return result;
    }

    /**
     * Adds a picture or a video at the end.
     *
     * @param loadType "image", "video" or "image/video": the kinds the project takes
     * @param checkType whether a clip of another kind is refused
     * @return 0 when added; 2 for a file that is neither picture nor video; 3 for a file whose
     * size or length cannot be read; 5 for a kind that loadType does not take; 6 for a video
     * above 1080p (FxConfig.maxHeightAligned) while the user has neither VIP nor Pro
     */
    public int addClip(String path, String loadType, boolean checkType) {
        MediaClip clip = new MediaClip();
        int result = readClip(clip, path);
        if (result != 0) {
            return result;
        }
        if (checkType && loadType != null && !loadType.contains(kindOf(clip))) {
            return 5;
        }
        appendClip(clip);
        return 0;
    }

    /**
     * Adds a picture or a video at the end and returns it, or null when it cannot be read.
     */
    public MediaClip addClipEntity(String path) {
        MediaClip clip = new MediaClip();
        if (readClip(clip, path) != 0) {
            return null;
        }
        appendClip(clip);
        return clip;
    }

    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public void setClipArray(ArrayList<MediaClip> clipArray) {
        this.clipArray = clipArray;
        updateIndex();
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClip);
    }

    public void setCurrentClip(int index) {
        currentClip = index;
    }

    /**
     * Numbers the clips by their place in the list, after clips were moved or removed.
     */
    public void updateIndex() {
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    /**
     * Counts the clips of the kinds named in type ("image", "video" or "image/video").
     */
    public int getClipsSize(String type) {
        int count = 0;
        for (MediaClip clip : clipArray) {
            if (type.contains(kindOf(clip))) {
                count++;
            }
        }
        return count;
    }

    public boolean hasPicture() {
        for (MediaClip clip : clipArray) {
            if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the video will have sound: music, voice, or a video clip that is not muted.
     */
    public boolean hasAudio() {
        if (!soundList.isEmpty() || !voiceList.isEmpty()) {
            return true;
        }
        return !isVideosMute && getClipsSize("video") > 0;
    }

    /**
     * The shape of the clips: {Integer type, ArrayList<MediaClipBean> sizes, Boolean has a clip of
     * 1080p or more}. The type is 0 when the clips are wide (or square), 1 when wide and upright
     * clips are mixed, 2 when they are upright (or square), 3 when all are square. Title clips of
     * a theme are left out.
     */
    public Object[] getClipType() {
        ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
        int wide = 0;
        int upright = 0;
        boolean isClip1080p = false;
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip) {
                continue;
            }
            MediaClipBean bean = new MediaClipBean();
            bean.width = clip.getWidthReal();
            bean.height = clip.getHeightReal();
            if (bean.width > bean.height) {
                bean.orientationType = 0;
                wide++;
            } else if (bean.width < bean.height) {
                bean.orientationType = 1;
                upright++;
            } else {
                bean.orientationType = 2;
            }
            if (Math.min(bean.width, bean.height) >= 1080) {
                isClip1080p = true;
            }
            beans.add(bean);
        }
        int type;
        if (wide > 0 && upright > 0) {
            type = 1;
        } else if (upright > 0) {
            type = 2;
        } else if (wide == 0 && !beans.isEmpty()) {
            type = 3;
        } else {
            type = 0;
        }
        return new Object[] {type, beans, isClip1080p};
    }

    /**
     * Time of the clips without the transitions.
     */
    public int getClipsTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += clip.getPlayDuration();
        }
        return total;
    }

    /**
     * Time of the transitions. A transition leads into a clip, so the first clip has none.
     */
    public int getTotalTransDuration() {
        int total = 0;
        for (int i = 1; i < clipArray.size(); i++) {
            total += getTransDuration(clipArray.get(i));
        }
        return total;
    }

    /**
     * Length of the video: the clips and the transitions between them.
     */
    public int getTotalDuration() {
        return getClipsTotalDuration() + getTotalTransDuration();
    }

    /**
     * Drops the previews scaled for the old view size, after the view size changed.
     */
    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            clip.cacheImagePath = null;
        }
    }

    // ------------------------------------------------------------ texts

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        this.textList = textList;
    }

    /**
     * Adds a text from startTime to endTime (seconds) above the others, with the size of the cell
     * its title needs and a matrix for its token, or returns null when the title is empty. viewX and viewY (the preview's place on the screen) are not part of the
     * text.
     */
    public TextEntity addText(int effectMode, String title, float size, int color, float offsetX,
            float offsetY, float rotation, float startTime, float endTime, String fontType,
            float viewX, float viewY, int viewWidth, int viewHeight, boolean isBold,
            boolean isSkew, boolean isShadow, int textAlpha, int textAlign) {
        if (title == null || title.length() == 0) {
            return null;
        }
        TextEntity text = new TextEntity();
        text.TextId = textCount;
        text.id = String.valueOf(textCount);
        text.sort = textSort;
        textCount++;
        textSort++;
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.freeTextSize = size;
        text.color = color;
        text.offset_x = offsetX;
        text.offset_y = offsetY;
        text.rotate_rest = rotation;
        text.scale_sx = 1;
        text.scale_sy = 1;
        text.startTime = startTime;
        text.endTime = endTime;
        text.gVideoStartTime = (int) (startTime * 1000);
        text.gVideoEndTime = (int) (endTime * 1000);
        text.font_type = fontType;
        text.border = new int[4];
        text.matrix_value = new float[9];
        int[] cell = TextMeasurer.measure(title, viewWidth, fontType);
        text.text_width = cell[0];
        text.text_height = cell[1];
        text.textModifyViewWidth = viewWidth;
        text.textModifyViewHeight = viewHeight;
        text.isBold = isBold;
        text.isSkew = isSkew;
        text.isShadow = isShadow;
        text.textAlpha = textAlpha;
        text.subtitleTextAlign = textAlign;
        text.subtitleTextAlignInit = textAlign;
        textList.add(text);
        return text;
    }

    /**
     * Stores a changed text in place of the one with the same TextId, or adds it.
     */
    public void updateText(TextEntity text) {
        for (int i = 0; i < textList.size(); i++) {
            if (textList.get(i).TextId == text.TextId) {
                textList.set(i, text);
                return;
            }
        }
        textList.add(text);
    }

    /**
     * Brings a text above all the others.
     */
    public void updateTextSort(TextEntity text) {
        text.sort = textSort;
        textSort++;
    }

    public void deleteText(TextEntity text) {
        for (int i = textList.size() - 1; i >= 0; i--) {
            if (textList.get(i).TextId == text.TextId) {
                textList.remove(i);
            }
        }
    }

    /**
     * The top text shown at a time (seconds): startTime <= time < endTime, highest sort.
     */
    public TextEntity findTextByTime(float time) {
        TextEntity found = null;
        for (TextEntity text : textList) {
            if (time >= text.startTime && time < text.endTime
                    && (found == null || text.sort > found.sort)) {
                found = text;
            }
        }
        return found;
    }

    /**
     * Whether a text can start at time: at least MIN_TEXT_DURATION must remain before the end.
     */
    public boolean requestMultipleSpace(int time, int totalDuration) {
        return totalDuration - time >= MIN_TEXT_DURATION;
    }

    // ------------------------------------------------------------ music and voice

    /**
     * Music tracks, in the order they start on the video.
     */
    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    /**
     * Voice recordings, in the order they start on the video.
     */
    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void addSoundEntity(SoundEntity sound) {
        insertByStartTime(soundList, sound);
    }

    public void addVoiceEntity(SoundEntity voice) {
        insertByStartTime(voiceList, voice);
    }

    public void addClipAudio(String name, String path, int start_time, int end_time, int duration,
            boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera,
            boolean isTheme) {
        SoundEntity sound = SoundEntity.createSoundEntity(name, path, start_time, gVideoStartTime,
                end_time, duration, isLoop, 50);
        sound.gVideoEndTime = gVideoEndTime;
        sound.isCamera = isCamera;
        sound.isTheme = isTheme;
        addSoundEntity(sound);
    }

    /**
     * Lays the sounds recorded with the camera clips under those clips again, after clips moved or
     * changed length. Nothing is done once the project no longer uses them (isCameraAudio).
     */
    public void addCameraClipAudio() {
        if (!isCameraAudio) {
            return;
        }
        for (int i = soundList.size() - 1; i >= 0; i--) {
            if (soundList.get(i).isCamera) {
                soundList.remove(i);
            }
        }
        int time = 0;
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (i > 0) {
                time += getTransDuration(clip);
            }
            int length = clip.getPlayDuration();
            if (clip.isCameraClip && clip.videoSound != null) {
                clip.videoSound.isCamera = true;
                clip.videoSound.gVideoStartTime = time;
                clip.videoSound.gVideoEndTime = time + length;
                addSoundEntity(clip.videoSound);
            }
            time += length;
        }
    }

    /**
     * Notes whether the camera clips' sounds are still in the music list, after it was changed.
     */
    public void upCameraClipAudio() {
        isCameraAudio = false;
        for (SoundEntity sound : soundList) {
            if (sound.isCamera) {
                isCameraAudio = true;
            }
        }
    }

    // ------------------------------------------------------------ stickers and FX

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /**
     * Adds a watermark from startTime to endTime (seconds), centred at posX, posY with the given
     * size in view pixels. The rotation, border, offsets and view size are not kept.
     */
    public void addWaterMarkSticker(String path, int resId, String resName, float startTime,
            float endTime, float posX, float posY, float width, float height, int rotation,
            int[] border, float offsetX, float offsetY, int viewWidth, int viewHeight) {
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.path = path;
        sticker.resId = resId;
        sticker.resName = resName;
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        sticker.gVideoStartTime = (int) (startTime * 1000);
        sticker.gVideoEndTime = (int) (endTime * 1000);
        sticker.stickerPosX = posX;
        sticker.stickerPosY = posY;
        sticker.stickerWidth = width;
        sticker.stickerHeight = height;
        waterMarkStickerList.add(sticker);
    }

    public void deleteWaterMarkSticker(String resName) {
        for (int i = waterMarkStickerList.size() - 1; i >= 0; i--) {
            if (resName.equals(waterMarkStickerList.get(i).resName)) {
                waterMarkStickerList.remove(i);
            }
        }
    }

    /**
     * FX, in the order they start on the video.
     */
    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void addFxU3DEntity(FxU3DEntity fx) {
        int i = 0;
        while (i < fxU3DEntityList.size() && fxU3DEntityList.get(i).gVideoStartTime <= fx.gVideoStartTime) {
            i++;
        }
        fxU3DEntityList.add(i, fx);
    }

    /**
     * The sounds of all FX.
     */
    public ArrayList<FxSoundEntity> getFxSoundEntityList() {
        ArrayList<FxSoundEntity> sounds = new ArrayList<FxSoundEntity>();
        for (FxU3DEntity fx : fxU3DEntityList) {
            sounds.addAll(fx.u3dFxSoundArr);
        }
        return sounds;
    }

    // ------------------------------------------------------------ theme, filter, output

    public FxThemeU3DEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(FxThemeU3DEntity theme) {
        fxThemeU3DEntity = theme;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /**
     * Fits the clips to a theme (null or id 0: no theme): the title clips are made again (see
     * initThemeU3DClipTitle) and, when resetDuration is set, the picture clips take the theme's
     * picture time (clipDuration[0], seconds) if it has one. isImage and isPreview are not used by
     * the project.
     */
    public void initThemeU3D(FxThemeU3DEntity theme, boolean resetDuration, boolean isImage,
            boolean isPreview) {
        initThemeU3DClipTitle(theme, false);
        if (theme == null || theme.fxThemeId <= 0 || !resetDuration || theme.clipDuration == null
                || theme.clipDuration.length == 0) {
            return;
        }
        for (MediaClip clip : clipArray) {
            if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                clip.duration = (int) (theme.clipDuration[0] * 1000);
            }
        }
    }

    /**
     * Makes the theme's title clips again: the start title (effect type 3) first when
     * clipStartFlag is set, the end title (type 4) last when clipEndFlag is set. The texts of the
     * titles are in the theme files, so a changed title needs nothing more here.
     */
    public void initThemeU3DClipTitle(FxThemeU3DEntity theme, boolean isTitleChanged) {
        for (int i = clipArray.size() - 1; i >= 0; i--) {
            if (clipArray.get(i).isAppendClip) {
                clipArray.remove(i);
            }
        }
        if (theme != null && theme.fxThemeId > 0) {
            for (U3DThemeEffect effect : theme.u3dThemeEffectArr) {
                if (effect.isAppendClip && effect.type == 3 && theme.clipStartFlag) {
                    clipArray.add(0, createTitleClip(effect));
                } else if (effect.isAppendClip && effect.type == 4 && theme.clipEndFlag) {
                    clipArray.add(createTitleClip(effect));
                }
            }
        }
        updateIndex();
    }

    /**
     * Whether the theme can be shown at a size (an entry of its supportSize). Without a theme or
     * a size list, every size can.
     */
    public boolean getIsThemeSupportSize(int size) {
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.supportSize == null) {
            return true;
        }
        for (int supported : fxThemeU3DEntity.supportSize) {
            if (supported == size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a plain theme of the given id for a project of the given load type.
     */
    public void addThemeDefault(boolean resetDuration, int themeId, String loadType) {
        load_type = loadType;
        FxThemeU3DEntity theme = new FxThemeU3DEntity();
        theme.fxThemeId = themeId;
        initThemeU3D(theme, resetDuration, "image".equals(loadType), false);
        setThemeU3dEntity(theme);
    }

    public int getFX_CURRENT_VALUES() {
        return fxCurrentValues;
    }

    public void setFX_CURRENT_VALUES(int filterId) {
        fxCurrentValues = filterId;
    }

    public int getTR_CURRENT_VALUES() {
        return trCurrentValues;
    }

    public void setTR_CURRENT_VALUES(int transId) {
        trCurrentValues = transId;
    }

    public void setmFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * The conversion the export makes: 0, the plain export of the project (the editor exports a project only when
     * this is not -1).
     */
    public int getConvertType() {
        return convertType;
    }

    /**
     * 1: the export keeps the quality of the source.
     */
    public int getOutputQuality() {
        return outputQuality;
    }

    public void setOutputWidthHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    // ------------------------------------------------------------ helpers

    private void appendClip(MediaClip clip) {
        clipArray.add(clip);
        updateIndex();
    }

    private static String kindOf(MediaClip clip) {
        return clip.mediaType == VideoEditData.IMAGE_TYPE ? "image" : "video";
    }

    private static int getTransDuration(MediaClip clip) {
        if (clip.fxTransEntityNew == null || clip.fxTransEntityNew.transId == -1) {
            return 0;
        }
        return (int) (clip.fxTransEntityNew.duration * 1000);
    }

    private static void insertByStartTime(ArrayList<SoundEntity> list, SoundEntity sound) {
        int i = 0;
        while (i < list.size() && list.get(i).gVideoStartTime <= sound.gVideoStartTime) {
            i++;
        }
        list.add(i, sound);
    }

    private static MediaClip createTitleClip(U3DThemeEffect effect) {
        MediaClip clip = new MediaClip();
        clip.path = effect.u3dEffectPath;
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = (int) (effect.clipDuration * 1000);
        clip.isAppendClip = true;
        return clip;
    }

    /**
     * Reads the kind, size and length of a file into clip. Returns 0, 2 (neither picture nor
     * video), 3 (unreadable) or 6 (a video above 1080p without VIP or Pro).
     */
    private static int readClip(MediaClip clip, String path) {
        if (path == null) {
            return 2;
        }
        clip.path = path;
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return 3;
            }
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.duration = IMAGE_CLIP_DURATION;
            clip.video_w_real = options.outWidth;
            clip.video_h_real = options.outHeight;
            return 0;
        }
        if (!VIDEO_EXTENSIONS.contains(extension)) {
            return 2;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            clip.duration = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            clip.videoRotation = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int width = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int height = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            boolean turned = clip.videoRotation == 90 || clip.videoRotation == 270;
            clip.video_w_real = turned ? height : width;
            clip.video_h_real = turned ? width : height;
        } catch (RuntimeException e) {
            return 3;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clip.duration <= 0) {
            return 3;
        }
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        if (Math.min(clip.video_w_real, clip.video_h_real) > FxConfig.maxHeightAligned
                && !VideoEditorApplication.isProVersion()) {
            return 6;
        }
        return 0;
    }

    private static int readInt(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
