/*
 * Binds a list of downloadable music materials to list rows and drives each row's download,
 * preview playback and pro-unlock flow. getView fills a ViewHolder per row from the Material, from
 * the application-wide material state map and from the shared task list, then wires the play, seek
 * and state-icon clicks that send actions to PlayService. Download button taps go through onClick,
 * which first gates pro materials and then resumes, pauses or starts a task. A new download keeps
 * the tapped holder in a field and posts a message to handler, whose handleMessage calls
 * downloadMaterial to build a SiteInfoBean for MaterialDownloader. Rows whose material has ad type
 * 1 show a native ad chosen by bindAdView in place of the material layout.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialNativeAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialPlayOrAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FastChargeUnlock;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Acts as both the list adapter and the shared click listener for the download button and the
 * incentive-ad row; each bind replaces the state-icon listener set at inflation with a per-row
 * listener.
 */
public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    /**
     * 0 selects the store page, where downloaded rows show the finish icon and a state-icon tap
     * does nothing; any other value shows the add icon, and a tap hands the material to
     * listener.onItemPlay.
     */
    private int pageType;

    /**
     * Base download address ending in a query separator, so downloadMaterial can append its
     * parameters directly.
     */
    private String downloadUrl;

    private List<Material> materials;
    /**
     * Holder of the download button tapped most recently; handler reads it when the posted message
     * arrives, so onClick must set it before the message is sent.
     */
    private ViewHolder holder;

    /**
     * May be null; the state-icon click checks it before use.
     */
    private OnMusicClickListener listener;
    /**
     * Used without a null check whenever a NEW badge is cleared, so it must be non-null.
     */
    private MaterialDao newMarkCallback;

    private Boolean fromPushMessage = false; // 通过推送消息进入应用商店时，应用商店有下载功能，要统计下载次数

    /**
     * Each native ad is fetched once by bindAdView and then reused for every ad row this adapter
     * binds.
     */
    private NativeAd facebookNativeAd = null;
    private com.duapps.ad.e baiduNativeAd = null;
    private Ad batMobiNativeAd = null;
    /**
     * Analytics label for preview events; when it is empty, categoryName is used instead. Both
     * values are also stored in each download task.
     */
    private String tagName = "";
    private String categoryName = "";

    /**
     * Pro tip dialog last opened by onClick, kept so that refreshAfterAdsRemoved can dismiss it.
     */
    private Dialog dialog;

    private Map<Material, MaterialItem> itemMap;


    /**
     * Starts with an empty list; materials arrive afterwards through addMaterials or setList2.
     */
    public MaterialMusicAdapter(Context context, Boolean fromPushMessage, int pageType,
                                OnMusicClickListener listener, MaterialDao newMarkCallback, String tagName, String categoryName) {
        this.context = context;
        this.pageType = pageType;
        this.listener = listener;
        this.newMarkCallback = newMarkCallback;
        this.tagName = tagName;
        this.categoryName = categoryName;
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<>();
        // The zone URL comes from ConfigServer with false; the fixed path and the trailing '?' let
        // downloadMaterial append its query pairs without a separator.
        downloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;

        itemMap = new HashMap<>();

    }

    /**
     * 追加素材列表
     */
    public void addMaterials(ArrayList<Material> specialMaterialList, boolean needNotifyDataSetChanged) {
        // A null or empty list is ignored and triggers no refresh; a caller adding several batches
        // can pass false and refresh once at the end.
        if (specialMaterialList != null && specialMaterialList.size() > 0) {
            materials.addAll(specialMaterialList);
            if (needNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置或追加素材列表并刷新
     */
    public void setList2(ArrayList<Material> newMaterialLst) {
        if (newMaterialLst == null) {
            return;
        }
        // materials is assigned a non-null list in the constructor, so the else branch appends;
        // either way the list is refreshed, even when the argument is empty.
        if (materials == null) {
            materials = newMaterialLst;
            notifyDataSetChanged();
        } else {
            materials.addAll(newMaterialLst);
            LogUtil2.logError("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
            notifyDataSetChanged();
        }

    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh, or add new items with a
     * refresh, before the list is redrawn.
     */
    public void clear() {
        materials.clear();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getCount()-1.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Material material = getMaterial(position);
        ViewHolder holder;

        // Views are inflated and looked up once per row; a reused convertView brings its holder
        // back from its tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.material_listview_music, parent, false);

            holder.materialLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.rl_play_material_item);
            holder.adItemLayout = (LinearLayout) convertView.findViewById(R.id.material_ad_item);
            // The incentive-ad row and the download button both route to this adapter's onClick,
            // which switches on the view id.
            holder.adItemLayout.setOnClickListener(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);

            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            // This listener is replaced on every bind by the per-row listener set near the end of
            // getView.
            holder.downloadStateIcon.setOnClickListener(this);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
            holder.soundPlayIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag_group_material_item);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_time_material_item);
            holder.startText = (TextView) convertView.findViewById(R.id.tv_start_material_item);
            holder.endText = (TextView) convertView.findViewById(R.id.tv_end_material_item);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar_material_item);
            holder.seekBar.setPadding(0, 0, 0, 0);
            holder.loadingText = (TextView) convertView.findViewById(R.id.tv_loading_material_item);

            holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (material != null) {
            // Ad type 1 swaps the material layout for a native ad; the material fields below are
            // still written into the hidden views.
            if (material.getAdType() == 1) {
                holder.materialLayout.setVisibility(View.GONE);
                bindAdView(holder.adLayout, holder.adCoverImage, holder.adNameText, holder.adPaperText, holder.adChoicesLayout);
            } else {
                holder.materialLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
            }
            holder.tagText.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.nameText.setText(material.getMaterial_name());
            holder.tagText.setText(material.getTag_name_merge());
            holder.iconUrl = material.getMaterial_icon();

            // 设置PRO或NEW提示
            if (material.getIs_pro() == 1) {

                // PRO takes precedence over NEW, so a material flagged as both shows only the PRO
                // badge.
                holder.newIcon.setImageResource(R.drawable.bg_store_pro);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (material.getIs_new() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            // The incentive-ad entry appears only on the first row, only while the incentive
            // feature is on and its ad has loaded, and only for users who are neither ad-free nor
            // share-unlocked.
            if (position == 0 && VideoEditorApplication.isIncentiveAdEnabled()) {
                if (MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess()) {
                    if (AppSettings.isAdFree(context) || AppSettings.isShareUnlocked(context)) {
                        holder.adItemLayout.setVisibility(View.GONE);
                    } else {
                        holder.adItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.adItemLayout.setVisibility(View.GONE);
                }
            } else {
                holder.adItemLayout.setVisibility(View.GONE);
            }

            // 设置下载状态

            holder.downloadStatus = 0;
            // The row's state comes from the application-wide map keyed by the id as a string; for
            // example, id 42 looks up "42". An absent key counts as 0.
            int i = 0;
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
                i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
                LogUtil2.logInfo("MaterialMusicAdapter", "not null" + "   getMaterial_name" + material.getMaterial_name() + ";" + "   material_id" + material.getId() + ";" + "  i" + i);
            } else {
                LogUtil2.logInfo("MaterialMusicAdapter", "null" + "   getMaterial_name" + material.getMaterial_name() + ";" + "   material_id" + material.getId() + ";" + "  i" + "0");
            }

            // Each case sets icons and downloadStatus from the stored state. Case 1 is refined by
            // the live task, and any unknown value falls to the default, which shows the row as
            // downloaded with status 3.
            switch (i) {
                case 0:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);

                    holder.downloadStatus = 0;
                    break;
                case 1:
                    // A task in state 6 shows the pause icon while downloadStatus stays 0 from
                    // above; onClick checks that task state first, so a tap resumes the task
                    // rather than starting a new one.
                    if (VideoEditorApplication.getInstance().taskList.get("" + material.getId()) != null
                            && VideoEditorApplication.getInstance().taskList.get("" + material.getId()).state == 6) {
                        LogUtil2.logError("MaterialMusicAdapter", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.downloadStatus = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        int progress = 0;
                        SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + material.getId());
                        // A fileSize of 0 skips the division, so such tasks show 0 instead of
                        // dividing by zero.
                        if (bean != null && bean.fileSize != 0) {
                            long downLoadFileSize = bean.downloadLength;
                            File downloadingFile = new File(bean.sFilePath + File.separator + bean.sFileName);
                            // The length of the partial file on disk, when the file exists,
                            // overrides the recorded downloadLength.
                            if (downloadingFile.exists()) {
                                downLoadFileSize = downloadingFile.length();
                            }
                            float fileSize = bean.fileSize;
                            float result = downLoadFileSize / fileSize;
                            float progressFloat = result * 1000;
                            // The result is a whole percent. For example, 2,500,000 of 4,000,000
                            // bytes gives 0.625, then 625.0, floor 625, and integer division by 10
                            // gives 62; 999 per mille gives 99.
                            progress = (int) Math.floor(progressFloat) / 10;
                            holder.progressView.setProgress(progress);
                        } else {
                            holder.progressView.setProgress(0);
                        }
                    }
                    break;
                case 2:
                    holder.downloadStatus = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    // Downloaded states 2 and 3 share their icons; only pageType chooses between
                    // the finish icon and the add icon.
                    if (pageType == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);

                    }

                    break;
                case 3:
                    holder.downloadStatus = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    if (pageType == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);

                    }
                    break;
                // State 4 keeps the download button visible, so a tap starts an update download
                // that carries the old version code.
                case 4:
                    holder.downloadStatus = 4;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadStatus = 5;
                    holder.progressView.setVisibility(View.GONE);
                    break;
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStatus = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    if (pageType == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);

                    }
                    break;
            }

            // The holder records the bound material and position because click handlers read them
            // from the view tag rather than from the adapter's list.
            holder.material = material;
            holder.position = position;

            // The loading text is hidden only for downloaded rows.
            if (holder.downloadStatus == 3) {
                holder.loadingText.setVisibility(View.GONE);
            } else {
                holder.loadingText.setVisibility(View.VISIBLE);
            }

            // Every bind resets the row to its idle preview look, together with the tag text and
            // time layout set above.
            holder.soundIcon.setVisibility(View.VISIBLE);
            holder.soundPlayIcon.setVisibility(View.GONE);

            // Both layouts and the download button carry the holder, so click handlers can recover
            // the row from the tapped view.
            holder.materialLayout.setTag(holder);
            holder.playLayout.setTag(holder);
            holder.downloadButton.setTag(holder);

            // The other views are tagged with a prefix plus the material id, so each tag names the
            // material the view now shows; for example, id 42 tags the seek bar "seekbar42".
            holder.soundIcon.setTag("sound_icon" + material.getId());
            holder.soundPlayIcon.setTag("sound_play_icon" + material.getId());
            holder.downloadStateIcon.setTag("play" + material.getId());
            holder.newIcon.setTag("new_material" + material.getId());
            holder.progressView.setTag("process" + material.getId());
            holder.seekBar.setTag("seekbar" + material.getId());
            holder.loadingText.setTag("tv_loading" + material.getId());
            holder.startText.setTag("tv_start" + material.getId());
            holder.endText.setTag("tv_end" + material.getId());
            holder.tagText.setTag("tv_tag_group" + material.getId());
            holder.timeLayout.setTag("rl_time" + material.getId());
            convertView.setTag(holder);
        }
        // Set on every bind so the click captures this row's material rather than the one the
        // recycled view showed before.
        holder.downloadStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped through PlayService before the listener runs, and the view
                // stays disabled during both calls so repeated taps are ignored.
                if (pageType != 0) {
                    v.setEnabled(false);
                    // 停止播放声音
                    Intent audioIntent = new Intent();
                    audioIntent.setClass(context, PlayService.class);
                    audioIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE");
                    context.startService(audioIntent);

                    if (listener != null) {
                        listener.onItemPlay(MaterialMusicAdapter.this, material);
                    }

                    v.setEnabled(true);
                }
            }
        });

        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // holder1 comes from the tag set on playLayout during binding.
                final ViewHolder holder1 = (ViewHolder) v.getTag();

                // The analytics event uses the tag when one is set and the category otherwise.
                if (TextUtils.isEmpty(MaterialMusicAdapter.this.tagName)) {
                    MobclickAgent.onEvent(context, "MUSIC_CATEGORY_LISTEN", MaterialMusicAdapter.this.categoryName);
                } else {
                    MobclickAgent.onEvent(context, "MUSIC_TAG_LISTEN", MaterialMusicAdapter.this.tagName);
                }

                // 声音播放处理开始
                Intent broadcastIntent = new Intent();
                broadcastIntent.setClass(context, PlayService.class);

                // A downloaded row (status 3) plays the file the store records for the id, with
                // false. Every other status passes getMaterial_pic with true.
                if (holder1.downloadStatus == 3) {
                    // 播放本地音乐
                    broadcastIntent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), false, VideoEditorApplication
                            .getInstance().getDownloadManager().store.getSiteInfo(material.getId()).getMusicPath(), 0, 0, 0));

                } else {
                    broadcastIntent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), true, material
                            .getMaterial_pic(), 0, 0, 0));
                }

                broadcastIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(broadcastIntent);

                // The drawable is cast to AnimationDrawable, so the sound-play icon's image must
                // be an animation list.
                AnimationDrawable anim = (AnimationDrawable) holder1.soundPlayIcon.getDrawable();
                // Tag-text visibility serves as the play flag. Visible means idle, so the row
                // switches to the time layout and starts the animation; otherwise it resets the
                // seek bar and returns to idle. Both branches send the same play action.
                if (holder1.tagText.getVisibility() == View.VISIBLE) {
                    holder1.tagText.setVisibility(View.GONE);
                    holder1.timeLayout.setVisibility(View.VISIBLE);
                    holder1.soundIcon.setVisibility(View.GONE);
                    holder1.soundPlayIcon.setVisibility(View.VISIBLE);

                    anim.start();
                } else {
                    holder1.timeLayout.setVisibility(View.GONE);
                    holder1.seekBar.setProgress(0);
                    holder1.tagText.setVisibility(View.VISIBLE);
                    holder1.soundIcon.setVisibility(View.VISIBLE);
                    holder1.soundPlayIcon.setVisibility(View.GONE);

                    anim.stop();

                }
                // The first preview clears the NEW badge: it is hidden, reported through
                // newMarkCallback and cleared on the model, so a later bind does not show it
                // again.
                if (holder1.newIcon.getVisibility() == View.VISIBLE) {
                    holder1.newIcon.setVisibility(View.GONE);
                    newMarkCallback.markMaterialRead(material);
                    material.setIs_new(0);
                }
            }
        });

        // A seek is sent only when the drag ends; the seek bar's progress goes in as the fourth
        // MusicInfoBean argument, along with getMaterial_pic and true.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(),
                        true,
                        material.getMaterial_pic(),
                        progress, 0, 0));
                broadcastIntent.setClass(context, PlayService.class);

                broadcastIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_SEEK");
                context.startService(broadcastIntent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Only the download button and the incentive-ad row reach this switch; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_download_material_item:

                // Stored in the field rather than a local because handler reads it after the
                // posted message arrives.
                holder = (ViewHolder) v.getTag();

                // 分享成功后，可以点击下载

                if (AppSettings.isShareUnlocked(context)) {

                } else if (AppSettings.isAdFree(context)) { // 支付成功后去除所有广告

                } else if (holder.material.getIs_pro() == 1) { // 如果是付费素材
                    // An empty branch here or above means the user may have the material, and
                    // control falls through to the task handling below; only a locked pro material
                    // in state 0 or 4 stops early.
                    if (VideoEditorApplication.isProVersion()) {

                    } else if (holder.downloadStatus == 0 || holder.downloadStatus == 4) {// 下载

                        // A true result from FastChargeUnlock.unlockMaterial also counts as
                        // unlocked and falls through to the download.
                        if (FastChargeUnlock.unlockMaterial(context, holder.material.getMaterial_name())) {

                        } else {

                            if (AppSettings.isMaterialUnlocked(context)) {

                            } else {// 跳出购买pro对话框

                                MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                                // A locked material sends the user either to
                                // MaterialPlayOrAdActivity or to the pro tip dialog, and the break
                                // leaves onClick without downloading.
                                if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
                                    MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "MUSIC");
                                    Intent i = new Intent(context, MaterialPlayOrAdActivity.class);
                                    context.startActivity(i);
                                    break;
                                } else {
                                    dialog = DialogUtils.showProTipDialog(context,
                                            VideoEditorApplication.proTipType,
                                            holder.material.getMaterial_type());
                                    dialog.show();
                                    break;
                                }
                            }
                        }
                    }
                }

                // Share-unlocked users downloading a pro material log an extra event, unless the
                // app is the pro version.
                if (AppSettings.isShareUnlocked(context)) {
                    // 已经分享成功过的用户点击item的时候如果是付费的就统计一下这个事件
                    if (holder.material.getIs_pro() == 1) {
                        if (VideoEditorApplication.isProVersion()) {

                        } else {
                            MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                        }
                    }
                }
                // Clears the NEW badge in the same way as a preview does.
                if (holder.newIcon.getVisibility() == View.VISIBLE) {
                    holder.newIcon.setVisibility(View.GONE);
                    newMarkCallback.markMaterialRead(holder.material);
                    holder.material.setIs_new(0);
                }
                // The shared task table is created on demand so the lookups below never run
                // against a null table.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<>();
                }

                if (VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null) {
                    LogUtil2.logError("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList
                            .get("" + holder.material
                                    .getId()).state);
                }

                // A task in state 6 is resumed before downloadStatus is considered, unless the row
                // is already downloaded. Its stored state becomes 1, and the pie shows the task's
                // current progress.
                if (VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null
                        && VideoEditorApplication.getInstance()
                        .taskList
                        .get("" + holder.material.getId()).state == 6 && holder.downloadStatus !=
                        3) {
                    LogUtil2.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());
                    LogUtil2.logError("MaterialMusicAdapter", "holder1.state" + holder.downloadStatus);
                    LogUtil2.logError("MaterialMusicAdapter", "state == 6");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        final SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1); // 重新开始下载，此状态为1
                        MaterialDownloader.addDownloadTask(bean, context);
                        holder.downloadStatus = 1;

                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);

                        holder.progressView.setProgress(bean.getProgressText());
                    } else {
                        TimedToast.showResourceAt(R.string.network_connect_error, -1, 0);
                    }
                    break;
                }

                // States 0 and 4 both go through handler with a version code: 0 for a fresh
                // download, or the stored record's materialVerCode for an update.
                if (holder.downloadStatus == 0) {// 下载
                    if (NetworkUtil.isNetworkAvailable(context)) {

                        // The worker thread only posts message 1 to handler, so downloadMaterial
                        // and the view updates run on the handler's thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putInt("oldVerCode", 0);
                                    msg.setData(b);
                                    handler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                    }

                } else if (holder.downloadStatus == 4) {

                    if (NetworkUtil.isNetworkAvailable(context)) {
                        LogUtil2.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());

                        // With no stored record the old version code is 0; the value goes into the
                        // URL as verCode.
                        SiteInfoBean info = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(holder.material.getId());
                        final int oldVerCode;
                        if (info != null) {
                            oldVerCode = info.materialVerCode;
                        } else {
                            oldVerCode = 0;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putInt("oldVerCode", oldVerCode);
                                    msg.setData(b);
                                    handler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                    }

                } else if (holder.downloadStatus == 1) {// 下载中，点击暂停
                    LogUtil2.logError("MaterialMusicAdapter", "设置holder1.state = 5");
                    LogUtil2.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());
                    // Pausing updates the row and records state 5 in the shared map, so the next
                    // bind takes the case 5 branch with the pause icon.
                    holder.downloadStatus = 5;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());

                    LogUtil2.logError("MaterialMusicAdapter", "siteInfoBean" + bean);
                    if (bean != null) {
                        LogUtil2.logError("MaterialMusicAdapter", "siteInfoBean.materialID " + bean.materialID);
                        LogUtil2.logError("MaterialMusicAdapter", "siteInfoBean.state " + bean.state);
                    }

                    VideoEditorApplication.getInstance().getDownloadManager().startDownload(bean);

                    VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(),
                            5);
                } else if (holder.downloadStatus == 5) {// 暂停
                    // Resuming needs a live task in taskList; without one the tap does nothing,
                    // and without a network a toast is shown instead.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null) {
                            holder.downloadStatus = 1;
                            SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());

                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(bean.getProgressText());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(),
                                    1); // 重新开始下载，此状态为1
                            MaterialDownloader.addDownloadTask(bean, context);
                        }

                    } else {
                        TimedToast.showResourceAt(R.string.network_connect_error, -1, 0);
                    }

                } else if (holder.downloadStatus == 2) {
                    holder.downloadStatus = 2;
                    MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (holder.downloadStatus == 3) {

                }

                break;

            case R.id.material_ad_item: {
                // The incentive ad type and a cleared reward flag are set before
                // MaterialNativeAdActivity opens.
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                Intent i = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(i);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 添加素材下载任务
     *
     * @param downloadStatus 当前下载状态，为4时按更新下载
     * @return 下载任务是否添加成功
     */
    private boolean downloadMaterial(Material item, String material_name, int downloadStatus, int oldVerCode) {

        // For example, id 42 with old version 0 and ver code 3 appends
        // "osType=1&materialId=42&verCode=0&newVerCode=3" to downloadUrl.
        String url = downloadUrl + "osType=1&materialId=" + item.getId() + "&verCode=" + oldVerCode
                + "&newVerCode=" + item.getVer_code();
        // The file goes into the music download directory under the material id as its alias, for
        // example "42".
        String filePath = FileManager.getMusicDownloadDir();
        String filePathAlias = "" + item.getId();
        String materialName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();
        String materialId = "" + item.getId();
        int materialType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String materialPaper = item.getMaterial_paper();
        String tagNameMerge = item.getTag_name_merge();
        String materialDetail = item.getMaterial_detail();
        String pubTime = item.getPub_time();
        int isNew = item.getIs_new();
        String materialPic = item.getMaterial_pic();
        int materialSort = item.getMaterial_sort();

        // The task state starts as the caller's downloadStatus, which is 0 or 4 when the call
        // comes from onClick.
        int state = downloadStatus;

        Gson gson = new Gson();
        String itemList = gson.toJson(item.getItemlist());

        LogUtil2.logInfo("MaterialMusicAdapter", "itemList为" + itemList);
        // A blank serialized item list aborts with a toast, and no task is added.
        if (itemList == null || itemList.trim().length() <= 0) {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        String supportedDensities = null;
        String supportedDpis = null;
        String supportAbis = null;
        String updateTag = "";
        // Update downloads, status 4, are marked with the "supdate" tag.
        if (downloadStatus == 4) {
            updateTag = "supdate";
        }
        // Density, dpi and ABI filters are null for music tasks.
        SiteInfoBean bean = new SiteInfoBean(0, "", url, filePath, filePathAlias,
                0, materialName, materialIcon, materialId, item.music_id, materialType,
                oldVerCode, materialVerCode, price, materialPaper, tagNameMerge, materialDetail, pubTime, isNew,
                materialPic, materialSort, itemList, fileSize, state, tagName, categoryName, 1, supportedDensities,
                supportedDpis, supportAbis, updateTag);

        // Index 1 of the result carries the outcome, and only "0" counts as a task added.
        String resultStr[] = MaterialDownloader.addDownloadTask(bean, context);

        if (resultStr[1] != null && resultStr[1].equals("0")) { // 0是成功，1是失败
            return true;
        }

        return false;
    }

    /**
     * A Handler built with the no-argument constructor is bound to the Looper of the thread that
     * creates the adapter, so messages from the download threads are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Reads the holder field set by the latest download tap; on success the row
                    // switches to status 1 with the progress pie at 0.
                    if (downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.downloadStatus,
                            msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPushMessage) {// 通过推送消息进入应用商店时，应用商店有下载功能，要统计下载次数
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE"); // 推送消息的下载次数
                        }
                        holder.downloadStatus = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);

                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 去除所有广告后关闭购买对话框并刷新
     */
    public void refreshAfterAdsRemoved() {
        // Acts only once the ad-free flag is set: it closes the pro dialog, tells the user, and
        // rebinds rows so the incentive entry and pro gating follow the new setting.
        if (AppSettings.isAdFree(context)) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            TimedToast.showText(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }


    /**
     * One per inflated row, kept in the row's tag; the download state and bound material live here
     * so click handlers can act on the row without the adapter's list.
     */
    public class ViewHolder {
        public FrameLayout materialLayout;
        public RelativeLayout playLayout;
        public LinearLayout adItemLayout;

        public TextView nameText;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        public ImageView newIcon;
        public ProgressPieView progressView;
        public ImageView soundIcon;
        public ImageView soundPlayIcon;
        public TextView tagText;
        public RelativeLayout timeLayout;
        public TextView startText;
        public TextView endText;
        public SeekBar seekBar;
        public TextView loadingText;

        public FrameLayout adLayout;
        public RelativeLayout adRelativeLayout;
        public ImageView adCoverImage;
        public TextView adNameText;
        public TextView adPaperText;
        public Button adActionButton;
        public LinearLayout adChoicesLayout;

        public Material material;
        public String iconUrl;
        /**
         * 下载状态: 0 未下载 1 下载中 2、3 已下载 4 重新下载 5 已暂停
         */
        public int downloadStatus = 0;
        public int position;
        public boolean flagged = false;


    }

    /**
     * Called from the state-icon tap when pageType is not 0, after playback has been stopped.
     */
    public interface OnMusicClickListener {
        void onItemPlay(MaterialMusicAdapter adapter, Material material);

    }

    /**
     * Uses the first loaded source in a fixed order: Facebook native ads, then the two other
     * material-list ad sources as written. The row is hidden when no source is loaded or the
     * chosen source yields no ad.
     */
    public void bindAdView(View itemView, ImageView coverImage, TextView nameText, TextView paperText, LinearLayout choicesLayout) {
        itemView.setVisibility(View.VISIBLE);
        if (FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
            // A fetched ad is cached in its field and reused; a null result means the fetch is
            // tried again on the next bind.
            if (facebookNativeAd == null)
                facebookNativeAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            if (facebookNativeAd != null) {
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "广告显示位置为：" + "music");
                nameText.setText(AdUtil.showAdNametitle(context, facebookNativeAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
                // 对图片进行异步加载
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdCoverImage(), coverImage);
                paperText.setText(facebookNativeAd.getAdBody());
                choicesLayout.setVisibility(View.VISIBLE);
                // The choices view is rebuilt on each bind so a recycled row never holds more than
                // one copy.
                choicesLayout.removeAllViews();
                choicesLayout.addView(new AdChoicesView(context, facebookNativeAd, true));

                // Both the choices layout and the whole row are registered as clickable for the
                // ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(choicesLayout);
                clickableViews.add(itemView);
                facebookNativeAd.registerViewForInteraction(itemView, clickableViews);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else if (BaiduAdMaterialList.getInstance().isLoaded()) {
            if (baiduNativeAd == null)
                baiduNativeAd = BaiduAdMaterialList.getInstance().getNativeAd();
            if (baiduNativeAd != null) {
                baiduNativeAd.c();
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW", "广告显示位置为：" + "music");
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true)
                        .build();
                VideoEditorApplication.getInstance().displayImage(baiduNativeAd.g(), coverImage, options);
                nameText.setText(AdUtil.showAdNametitle(context, baiduNativeAd.e(), "baidu", BaiduAdMaterialList.getInstance().mBaiduID + ""));

                paperText.setText(baiduNativeAd.f());
                baiduNativeAd.a(itemView);

            } else {
                itemView.setVisibility(View.GONE);
            }
        } else if (BatMobiAdMaterialList.getInstance().isLoaded()) {
            if (batMobiNativeAd == null)
                batMobiNativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
            if (batMobiNativeAd != null) {
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：" + "music");
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true)
                        .build();
                VideoEditorApplication.getInstance().displayImage(batMobiNativeAd.getIcon(), coverImage, options);
                nameText.setText(AdUtil.showAdNametitle(context, batMobiNativeAd.getName(), "BM", BatMobiAdMaterialList.getInstance().mBatMobiID + ""));
                paperText.setText(batMobiNativeAd.getDescription());
                BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(itemView, batMobiNativeAd);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

}
