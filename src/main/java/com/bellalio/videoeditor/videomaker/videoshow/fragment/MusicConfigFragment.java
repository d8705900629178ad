/*
 * Lists music tracks from one of three sources chosen by musicType (0 downloaded materials plus
 * preset tracks, 1 device audio from MediaStore, 2 play history) and plays the one the user picks.
 * loadMusic starts LoadMusicRunnable on a new thread, and the result returns through MusicHandler,
 * which stores it in musicItems and hands it to the adapter or shows an empty-state message. A row
 * tap or selectMusic sends the SongInfo to the host activity's MusicPlayHelper.MusicCallback with
 * onResult(0, 1, intent), then plays it through a MusicPlayHelper that wraps the shared
 * MediaPlayer. A track picked in another app returns in onActivityResult, where parseMusicUri
 * turns the URI into a SongInfo whose fileState tells whether it can be used. The host activity is
 * cast to MusicPlayHelper.MusicCallback in several places, so it must implement that interface.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MusicAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ActivityLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MusicActivityNew;
import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MusicDataSource;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.AudioFileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.util.MusicPlayHelper;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * When Android recreates this fragment it uses the no-argument constructor, so dataSource and
 * mediaPlayer stay null and musicType stays 0; the annotation silences the lint check about the
 * extra constructor.
 */
@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {
    /**
     * Evaluated once when the class is loaded, so a later change of the resource root does not
     * change this value.
     */
    public static final String PRELOAD_PATH = FileUtil.getResourceRoot() + "/music/preload/";
    /**
     * Created lazily in onCreateView, the row click listener and selectMusic, and set back to null
     * in onDestroy and onDestroyView.
     */
    public MusicPlayHelper musicPlayer;
    private MusicAdapter adapter;
    private Activity activity;
    private LinearLayout cancelLayout;
    private MusicDataSource dataSource;
    /**
     * Reset in onAttach and onDestroyView and set by MusicHandler once a load finishes, even an
     * empty one; setUserVisibleHint uses it to load only once and to stop playback only after a
     * load.
     */
    private boolean isDataLoaded;
    private TextView addMoreMusicText;
    private TextView listTitleText;
    private ListView listView;
    private ProgressWheelDialog loadingDialog;
    /**
     * Read only in initViews, so setMusicClear must be called before the view is created to have
     * any effect.
     */
    private boolean musicClear;
    /**
     * Supplied by the caller and shared with MusicPlayHelper; this fragment stops it when it is
     * hidden but never releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced as a whole by MusicHandler and appended to by selectMusic; list positions from row
     * clicks index straight into it, so it must hold what the adapter shows.
     */
    private ArrayList<SongInfo> musicItems = new ArrayList<>();
    /**
     * Maps each preset id to its string fields, of which buildPresetMusicList reads isShow, lang,
     * fileName, artist, songId, duration and musicName.
     */
    private Map<String, Map<String, String>> musicInfoMap;
    private int musicType;
    private LinearLayout noHistoryLayout;
    private LinearLayout openOtherAppLayout;
    /**
     * Used as a set of MD5 hashes of track paths (the value is always 1), so selectMusic appends a
     * given file to the list at most once.
     */
    private HashMap<String, Integer> tempMusicItem = new HashMap<>();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * results posted by the worker thread are handled there.
     */
    private Handler handler = new MusicHandler();
    private final int TYPE_FIRST = 1;
    private final int TYPE_SECOND = 2;
    private final int TYPE_THIRD = 3;
    private final int TYPE_FOURTH = 4;
    /**
     * Set in onAttach; the click paths cast the activity again when it is still null.
     */
    private MusicPlayHelper.MusicCallback listener;
    /**
     * Passed as the sort order of both ContentResolver queries, so rows come back ordered by the
     * title column.
     */
    private String sortOrder = "title";
    private LinearLayout topBannerLayout;

    /**
     * With musicType 1 it opens the system picker for any audio type under request code 1002; with
     * musicType 0 it records analytics events and opens the music material category screen under
     * request code 1003. Other types do nothing.
     */
    class OpenOtherAppClickListener implements View.OnClickListener {
        OpenOtherAppClickListener() {
        }

        public void onClick(View v) {
            try {
                if (MusicConfigFragment.this.musicType == 1) {
                    // Cleared before the picker opens; onActivityResult sets it again only when
                    // the picker returns data, so after a cancel it stays null.
                    MusicActivityNew.mulitChooseMusicInfoList = null;
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("audio/*");
                    MusicConfigFragment.this.startActivityForResult(intent, 1002);
                } else if (MusicConfigFragment.this.musicType == 0) {
                    StatisticsUtil.trackEvent("点击下载更多音乐", new JSONObject());
                    MobclickAgent.onEvent(MusicConfigFragment.this.getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                    Bundle bundle = new Bundle();
                    // The category screen reads these extras: index 1, type 1 and a tag naming
                    // this fragment as the caller.
                    bundle.putInt("categoryIndex", 1);
                    bundle.putString("categoryTitle", MusicConfigFragment.this.getString(R.string.toolbox_music));
                    bundle.putInt("category_type", 1);
                    bundle.putString("category_tag", "MusicConfigFragment");
                    ActivityLauncher.startMaterialCategoryForResult(MusicConfigFragment.this.getActivity(), bundle, 1003);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the music and toggling the videos' original sound are both delegated to static
     * methods of MusicActivityNew, which keep that state.
     */
    class CancelMusicClickListener implements View.OnClickListener {
        CancelMusicClickListener() {
        }

        public void onClick(View v) {
            MusicActivityNew.removeAllOtherAppMusicPlay();
        }
    }

    class RemoveOriginalVoiceClickListener implements View.OnClickListener {
        RemoveOriginalVoiceClickListener() {
        }

        public void onClick(View v) {
            MusicActivityNew.removeOrRestoreVideosOriginalVoice();
        }
    }

    /**
     * Reports the tapped SongInfo to the activity callback first, then starts preview playback of
     * the same track.
     */
    class MusicItemClickListener implements AdapterView.OnItemClickListener {
        MusicItemClickListener() {
        }

        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            LogUtil2.logInfo("cxs", "listView - press position " + position);
            // position comes from the ListView, so musicItems must hold what the adapter last
            // received or the wrong track is picked.
            SongInfo item = MusicConfigFragment.this.musicItems.get(position);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            if (MusicConfigFragment.this.listener == null && activity != null) {
                MusicConfigFragment.this.listener = (MusicPlayHelper.MusicCallback) activity;
            }
            if (MusicConfigFragment.this.listener != null) {
                MusicConfigFragment.this.listener.onResult(0, 1, intent);
            }
            // Rebuilds the helper when onDestroyView or onDestroy has dropped it, but only when an
            // activity and a MediaPlayer are available.
            if (MusicConfigFragment.this.musicPlayer == null && activity != null && MusicConfigFragment.this.mediaPlayer != null) {
                MusicConfigFragment.this.musicPlayer = new MusicPlayHelper(activity, MusicConfigFragment.this.mediaPlayer, (MusicPlayHelper.MusicCallback) activity, MusicConfigFragment.this.dataSource);
            }
            if (MusicConfigFragment.this.musicPlayer != null) {
                MusicConfigFragment.this.musicPlayer.setSongInfo(item);
                // The MediaPlayer is set again on every tap so the helper always plays through the
                // one this fragment holds.
                MusicConfigFragment.this.musicPlayer.setMediaPlayer(MusicConfigFragment.this.mediaPlayer);
                MusicConfigFragment.this.musicPlayer.play();
            }
        }
    }

    // Loads the list for the current music type off the UI thread
    class LoadMusicRunnable implements Runnable {

        /**
         * Reads musicType when run() starts, so one fragment always loads one kind of list.
         */
        LoadMusicRunnable() {
        }

        /**
         * musicType 0 lists downloaded materials of type 7 followed by the preset tracks, 1 scans
         * MediaStore, and 2 reads the play history. The list is built here on a worker thread and
         * passed with message 1; MusicHandler swaps it into musicItems. Message 2 reports an
         * exception.
         */
        public void run() {
            try {
                List<Material> materials;
                Material material;
                String name;
                String path;
                ArrayList<SongInfo> loadedItems = null;
                switch (MusicConfigFragment.this.musicType) {
                    case 0:
                        loadedItems = new ArrayList<>();
                        // Material type 7 is the download store's category read here as music.
                        materials = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(7);
                        for (int i = 0; i < materials.size(); i++) {
                            material = materials.get(i);
                            name = material.getMaterial_name();
                            path = material.getMusicPath();
                            // Entries with an empty path or a missing file are skipped without a
                            // message.
                            if (!TextUtils.isEmpty(path) && AudioFileUtil.fileExists(path)) {
                                int i2 = 0;
                                try {
                                    // MediaPlayer.create returns null when the file cannot be
                                    // prepared, and such entries are dropped; the player only
                                    // measures the duration in milliseconds and is released at
                                    // once.
                                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(path));
                                    if (mp != null) {
                                        i2 = mp.getDuration();
                                        mp.release();
                                        SongInfo item = new SongInfo();
                                        item.name = name;
                                        item.artist = "artist";
                                        // e.g. a duration of 125000 ms is formatted by
                                        // getTimeMinSecFormt into a minutes-and-seconds label.
                                        item.time = SystemUtility.getTimeMinSecFormt(i2);
                                        item.albumArtist = "artist";
                                        item.express = "";
                                        item.musicName = name;
                                        item.musicUser = "artist";
                                        item.songId = Long.parseLong("0");
                                        item.albumId = 0;
                                        item.path = path;
                                        item.type = false;
                                        item.isplay = false;
                                        loadedItems.add(item);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The preset map is fetched again on each load, and preset tracks are
                        // appended after the downloaded ones.
                        MusicConfigFragment.this.musicInfoMap = VideoEditorApplication.getPreloadMusicMap();
                        loadedItems.addAll(MusicConfigFragment.this.buildPresetMusicList());
                        break;
                    case 1:
                        loadedItems = MusicConfigFragment.this.scanDeviceMusic();
                        break;
                    case 2:
                        // Type 2 takes what queryHistory returns for the arguments 0 and 50 as is,
                        // with no file checks.
                        loadedItems = MusicConfigFragment.this.dataSource.queryHistory(0, 50);
                        for (int i3 = 0; i3 < loadedItems.size(); i3++) {
                            LogUtil2.logInfo("MusicConfigFragment", "--->" + ((SongInfo) loadedItems.get(i3)).last_time);
                        }
                        break;
                    default:
                        break;
                }
                // For any other musicType loadedItems is still null here; MusicHandler then keeps
                // the previous list, since its instanceof check fails.
                MusicConfigFragment.this.handler.obtainMessage(1, loadedItems).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                // Message 2 only hides the loading dialog, so the list keeps its previous
                // contents.
                MusicConfigFragment.this.handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Runs on the handler's looper, so views and musicItems are changed there rather than on the
     * worker thread.
     */
    class MusicHandler extends Handler {
        MusicHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MusicConfigFragment.this.hideLoadingDialog();
                    if (msg.obj instanceof ArrayList) {
                        MusicConfigFragment.this.musicItems = (ArrayList<SongInfo>) msg.obj;
                    }
                    // Set even for an empty result, so setUserVisibleHint will not load again
                    // until onAttach or onDestroyView resets it.
                    MusicConfigFragment.this.isDataLoaded = true;
                    // On an empty result the adapter is not updated and keeps its previous list;
                    // type 1 and type 2 show a message, and type 0 shows nothing.
                    if (MusicConfigFragment.this.musicItems == null || MusicConfigFragment.this.musicItems.size() == 0) {
                        switch (MusicConfigFragment.this.musicType) {
                            case 1:
                                TimedToast.showTextAt(activity.getString(R.string.nomusic_info), -1, 1);
                                return;
                            case 2:
                                MusicConfigFragment.this.noHistoryLayout.setVisibility(View.VISIBLE);
                                TimedToast.showTextAt(activity.getString(R.string.no_music_history), -1, 1);
                                return;
                            default:
                                return;
                        }
                    }
                    // The adapter receives the same list object, so later appends in selectMusic
                    // change what it holds.
                    MusicConfigFragment.this.adapter.setMusicList(MusicConfigFragment.this.musicItems);
                    return;
                case 2:
                    MusicConfigFragment.this.hideLoadingDialog();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The only place that builds dataSource; the activity, MediaPlayer and list type are fixed
     * here for the fragment's life.
     */
    public MusicConfigFragment(Activity activity, MediaPlayer mediaPlayer, int musicType) {
        LogUtil2.logInfo("MusicConfigFragment", musicType + "===> xxw initFragment");
        this.dataSource = new MusicDataSource(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.musicType = musicType;
    }

    public MusicConfigFragment() {
    }

    /**
     * Controls only how initViews draws the clear-music entry, so it must be called before the
     * view is created.
     */
    public void setMusicClear(boolean musicClear) {
        this.musicClear = musicClear;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MusicConfigFragment", musicType + "===> xxw onAttach");
        this.activity = activity;
        this.isDataLoaded = false;
        this.listener = (MusicPlayHelper.MusicCallback) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.musicPlayer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.musicPlayer = null;
        this.isDataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Falls back to getActivity for the no-argument constructor, creates the loading dialog before
     * anything can call loadMusic, and ensures a player helper exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MusicConfigFragment", musicType + " ===> xxw onCreateView");
        if (this.activity == null) {
            this.activity = getActivity();
        }
        this.loadingDialog = ProgressWheelDialog.create(this.activity);
        View view = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(view);
        if (this.musicPlayer == null) {
            this.musicPlayer = new MusicPlayHelper(this.activity, this.mediaPlayer, (MusicPlayHelper.MusicCallback) this.activity, this.dataSource);
        }
        return view;
    }

    /**
     * Type 2 hides the top banner and skips the action rows, so openOtherAppLayout, cancelLayout,
     * addMoreMusicText and listTitleText stay null for that type.
     */
    public void initViews(View view) {
        this.topBannerLayout = (LinearLayout) view.findViewById(R.id.ll_music_top_banner);
        this.noHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_no_music_history);
        if (this.musicType != 2) {
            this.openOtherAppLayout = (LinearLayout) view.findViewById(R.id.ll_OpenOtherApp_music);
            this.cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_music);
            LinearLayout layoutRemoveOrRestoreVideosOriginalVoice = (LinearLayout) view.findViewById(R.id.ll_remove_videos_original_voice);
            TextView tvRemoveOrRestoreVideosOriginalVoice = (TextView) view.findViewById(R.id.tv_remove_videos_original_voice);
            ImageView ivRemoveOrRestoreVideosOriginalVoice = (ImageView) view.findViewById(R.id.iv_remove_videos_original_voice);
            // The icon and label show the state MusicActivityNew holds now: restore when the
            // original sound is already removed, otherwise remove.
            if (MusicActivityNew.isVideosOriginalVoiceRemoved()) {
                ivRemoveOrRestoreVideosOriginalVoice.setImageResource(R.drawable.bg_mulitmusic_recover);
                tvRemoveOrRestoreVideosOriginalVoice.setText(R.string.restore_videos_original_voice);
            } else {
                tvRemoveOrRestoreVideosOriginalVoice.setText(R.string.remove_videos_original_voice);
            }
            // When musicClear is set, the clear-music entry gets another icon and a darker text
            // color.
            if (this.musicClear) {
                ImageView ivClearMusic = (ImageView) view.findViewById(R.id.iv_mulitmusic_none);
                ivClearMusic.setImageResource(R.drawable.bg_mulitmusic_none);
                ((TextView) view.findViewById(R.id.tv_clear_music)).setTextColor(getResources().getColor(R.color.black_light));
            }
            this.addMoreMusicText = (TextView) view.findViewById(R.id.tv_add_more_music);
            this.listTitleText = (TextView) view.findViewById(R.id.tv_music_list_title);
            this.openOtherAppLayout.setOnClickListener(new OpenOtherAppClickListener());
            this.cancelLayout.setOnClickListener(new CancelMusicClickListener());
            layoutRemoveOrRestoreVideosOriginalVoice.setOnClickListener(new RemoveOriginalVoiceClickListener());
            // Type 1 reuses the same row as a button that opens another app to choose a file, and
            // the list is titled as local music.
            if (this.musicType == 1) {
                this.topBannerLayout.setVisibility(View.VISIBLE);
                this.addMoreMusicText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
                this.listTitleText.setText(getResources().getString(R.string.music_local));
                this.openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            } else if (this.musicType == 0) {
                this.topBannerLayout.setVisibility(View.VISIBLE);
                this.listTitleText.setText(getResources().getString(R.string.downloaded));
            }
        } else {
            this.topBannerLayout.setVisibility(View.GONE);
        }
        this.listView = (ListView) view.findViewById(R.id.choosevideo_listview);
        if (this.activity != null) {
            // The adapter starts with no list; MusicHandler or selectMusic supplies the items
            // later.
            this.adapter = new MusicAdapter(this.activity, null, this.musicType);
            this.listView.setAdapter(this.adapter);
        }
        this.listView.setOnItemClickListener(new MusicItemClickListener());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MusicConfigFragment", this.musicType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The first time types 1 and 2 become visible after an attach or view rebuild they load their
     * list; type 0 loads in onResume instead. Once a list has loaded, hiding the fragment stops
     * the shared MediaPlayer.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MusicConfigFragment", this.musicType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!this.isDataLoaded) {
                // Returns before super.setUserVisibleHint when there is no activity yet, so
                // nothing loads and isDataLoaded stays false for the next call.
                if (this.activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    this.activity = getActivity();
                }
                if (this.musicType != 0) {
                    loadMusic();
                }
            }
        } else if (this.isDataLoaded && this.mediaPlayer != null) {
            this.mediaPlayer.stop();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The dialog is shown only while the activity is alive, but the worker thread starts either
     * way; each call starts a new thread.
     */
    private void loadMusic() {
        if (!(this.activity == null || this.activity.isFinishing() || VideoEditorApplication.isActivityDestroyed(this.activity) || this.loadingDialog == null)) {
            this.loadingDialog.show();
        }
        new Thread(new LoadMusicRunnable()).start();
    }

    /**
     * Dismisses only a showing dialog of a live activity, so it is harmless after an error message
     * or when no dialog was shown.
     */
    private void hideLoadingDialog() {
        if (!(this.activity == null || this.activity.isFinishing() || VideoEditorApplication.isActivityDestroyed(this.activity) || this.loadingDialog == null || !this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Type 0 reloads on every resume, so materials downloaded on another screen appear when the
     * user returns.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.activity);
        LogUtil2.logInfo("MusicConfigFragment", this.musicType + "===>onResume");
        if (this.musicType == 0) {
            loadMusic();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.activity);
    }

    /**
     * Only the picker request 1002 is handled; the flag is set even when data is null, in which
     * case the chosen-music list stays as the click listener left it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + this.musicType);
        if (requestCode == 1002) {
            MusicActivityNew.isFromOtherAppMusic = true;
            if (data != null) {
                MusicActivityNew.mulitChooseMusicInfoList = parseMusicUri(data.getData());
            }
        }
    }

    /**
     * fileState 1, 3 and 4 show the unsupported-format message and 2 the too-short message; any
     * other state goes on to validate, add, report and play the track. A null item is ignored.
     */
    public void selectMusic(SongInfo item) {
        if (item != null) {
            switch (item.fileState) {
                case 1:
                    TimedToast.showResourceAt(R.string.unsupport_audio_format, -1, 1);
                    return;
                case 2:
                    TimedToast.showResourceAt(R.string.music_time_short, -1, 1);
                    return;
                case 3:
                    TimedToast.showResourceAt(R.string.unsupport_audio_format, -1, 0);
                    return;
                case 4:
                    TimedToast.showResourceAt(R.string.unsupport_audio_format, -1, 1);
                    return;
                default:
                    // Without a path the validation step is skipped and the item goes on to the
                    // next steps.
                    if (item.path != null) {
                        LogUtil2.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + item.duration + " musicPath:" + item.path);
                        TimeUtil.startTimer();
                        // A result of 0 stops here with a dialog and an analytics event; any other
                        // value goes on to add and play the track.
                        int validResult = Tools.AudioIsValidOrNot(item.path, FileManager.getTempDir());
                        LogUtil2.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() musicValid:" + (validResult == 1) + " checkedTime:" + TimeUtil.getElapsedMillis());
                        if (validResult == 0) {
                            DialogUtils.showMessageDialog(this.activity, this.activity.getString(R.string.select_music_cannot_support_tip), true);
                            MobclickAgent.onEvent(this.activity, "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                            return;
                        }
                    }
                    // e.g. picking the same file twice gives the same MD5 key, so it is appended
                    // to the list only the first time; tracks from scanDeviceMusic are already
                    // registered.
                    boolean isExist = this.tempMusicItem.containsKey(Md5Util.md5(item.path));
                    if (!isExist) {
                        this.tempMusicItem.put(Md5Util.md5(item.path), Integer.valueOf(1));
                        this.musicItems.add(item);
                        this.adapter.setMusicList(this.musicItems);
                    }
                    if (this.listener == null && this.activity != null) {
                        this.listener = (MusicPlayHelper.MusicCallback) this.activity;
                    }
                    if (this.listener != null) {
                        Intent intent = new Intent();
                        intent.putExtra("item", item);
                        this.listener.onResult(0, 1, intent);
                    }
                    if (this.musicPlayer == null && this.activity != null && this.mediaPlayer != null) {
                        this.musicPlayer = new MusicPlayHelper(this.activity, this.mediaPlayer, (MusicPlayHelper.MusicCallback) this.activity, this.dataSource);
                    }
                    if (this.musicPlayer != null) {
                        // Closes a loading dialog of a live activity before playback starts.
                        if (!(this.activity == null || this.activity.isFinishing() || VideoEditorApplication.isActivityDestroyed(this.activity) || this.loadingDialog == null || !this.loadingDialog.isShowing())) {
                            this.loadingDialog.dismiss();
                        }
                        // Unlike the row click, the MediaPlayer is not set again here, so the
                        // helper plays through the one it already holds.
                        this.musicPlayer.setSongInfo(item);
                        this.musicPlayer.play();
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Keeps presets whose isShow is "1" and, unless the current language code starts with "zh",
     * whose lang is not "zh"; e.g. a "zh" entry is listed for "zh-CN" but not for "en-US".
     */
    private ArrayList<SongInfo> buildPresetMusicList() {
        ArrayList<SongInfo> localMusicItems = new ArrayList<>();
        if (this.musicInfoMap == null) {
            this.musicInfoMap = VideoEditorApplication.getPreloadMusicMap();
        }
        localMusicItems.clear();
        boolean sdcardChanged = false;
        for (String id : this.musicInfoMap.keySet()) {
            Map<String, String> map = (Map) this.musicInfoMap.get(id);
            // A missing isShow or lang value throws here, and the exception ends the whole load in
            // LoadMusicRunnable with message 2.
            if (map != null && map.size() != 0 && map.get("isShow").equals("1") && (VideoEditorApplication.currentLangCountry.startsWith("zh") || !map.get("lang").equals("zh"))) {
                String musicName = map.get("fileName");
                String artist = map.get("artist");
                String songId = map.get("songId");
                // duration is stored as a string of milliseconds and parsed before being
                // formatted.
                int duration = Integer.valueOf(map.get("duration")).intValue();
                String musicNameShow = map.get("musicName");
                String musicPath = FileManager.getPreloadMusicDir() + musicName;
                // The first missing preset file marks the preload as not done for the current
                // storage root and restarts preload once per call; the missing entry is still
                // listed.
                if (!sdcardChanged) {
                    if (!new File(musicPath).exists()) {
                        SettingsUtil.savePreloadState(this.activity, false, DeviceInfo.getStorageRoot(this.activity));
                        ((VideoEditorApplication) getActivity().getApplicationContext()).initPreloadMaterials(true, false, false, false, false);
                        sdcardChanged = true;
                    }
                }
                SongInfo item = new SongInfo();
                item.name = musicNameShow;
                item.artist = artist;
                item.time = SystemUtility.getTimeMinSecFormt(duration);
                item.albumArtist = "";
                item.express = musicNameShow;
                item.musicName = musicName;
                item.musicUser = artist;
                // songId must be a numeric string, or parseLong throws and the whole load ends
                // with message 2.
                item.songId = Long.parseLong(songId);
                item.albumId = 0;
                item.path = musicPath;
                item.type = false;
                item.isplay = false;
                localMusicItems.add(item);
            }
        }
        return localMusicItems;
    }

    public SongInfo parseMusicUri(Uri uri) {
        SongInfo musicInfo = new SongInfo();
        if (uri == null) {
            musicInfo.fileState = 3;
        } else {
            if (uri.toString().contains("file://")) {
                String path = URLDecoder.decode(uri.toString().split("file://")[1]);
                String strName = path.substring(path.lastIndexOf("/") + 1, path.length());
                musicInfo.name = strName;
                musicInfo.artist = this.activity.getString(R.string.no_artist);
                musicInfo.time = SystemUtility.getTimeMinSecFormt(0);
                musicInfo.duration = 0;
                musicInfo.albumArtist = "";
                musicInfo.express = "";
                musicInfo.musicName = strName;
                musicInfo.musicUser = this.activity.getString(R.string.no_artist);
                musicInfo.songId = 0;
                musicInfo.albumId = 0;
                musicInfo.path = path;
                musicInfo.type = false;
                musicInfo.isplay = false;
                // A missing file or an unsupported format gives state 1; for these entries the
                // duration is left at 0.
                if (!AudioFileUtil.fileExists(path) || !AudioFileUtil.isSupportedFormat(path)) {
                    musicInfo.fileState = 1;
                } else {
                    musicInfo.fileState = 0;
                }
            } else {
                Cursor cursor = null;
                try {
                    // A null cursor or a failed query throws into the catch below and gives state
                    // 3; only the first row is read.
                    cursor = this.activity.getContentResolver().query(uri, null, null, null, this.sortOrder);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // isCheckedMusic is false here, so the file's format is checked, unlike in
                        // the MediaStore scan.
                        musicInfo = parseMusicCursor(cursor, false);
                    }
                } catch (Exception e) {
                    musicInfo.fileState = 3;
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // Reached, for example, when the provider gives no _data column: parseMusicCursor
            // returns state 1 with no name, and the path resolved from the URI is tried instead.
            if (musicInfo.fileState != 0 && TextUtils.isEmpty(musicInfo.name)) {
                String musicPath = FileUtil.getPathFromUri(this.activity, uri);
                if (FileUtil.fileExists(musicPath) && AudioFileUtil.fileExists(musicPath)) {
                    if (AudioFileUtil.isSupportedFormat(musicPath)) {
                        musicInfo.name = musicPath.substring(musicPath.lastIndexOf("/") + 1, musicPath.length());
                        musicInfo.artist = this.activity.getString(R.string.no_artist);
                        musicInfo.time = SystemUtility.getTimeMinSecFormt(0);
                        musicInfo.duration = 0;
                        musicInfo.albumArtist = "";
                        musicInfo.express = "";
                        musicInfo.musicName = musicInfo.name;
                        musicInfo.musicUser = this.activity.getString(R.string.no_artist);
                        musicInfo.songId = 0;
                        musicInfo.albumId = 0;
                        musicInfo.path = musicPath;
                        musicInfo.type = false;
                        musicInfo.isplay = false;
                        musicInfo.fileState = 0;
                    }
                }
            }
        }
        return musicInfo;
    }

    /**
     * Reads the path from the _data column, then takes the optional title, artist, duration, _id
     * and album_id columns; a too-short path, the app's own background-music file, an empty or
     * missing file, an unsupported format or a failed duration read each give a failing fileState.
     */
    private SongInfo parseMusicCursor(Cursor cursor, boolean isCheckedMusic) {
        SongInfo musicInfo = new SongInfo();
        try {
            if (cursor.getColumnCount() <= 0 || cursor.getColumnIndex("_data") == -1) {
                musicInfo.fileState = 1;
            } else {
                String musicPath = cursor.getString(cursor.getColumnIndex("_data"));
                // Paths shorter than 5 characters are rejected as state 1.
                if (musicPath == null || musicPath.length() < 5) {
                    musicInfo.fileState = 1;
                } else {
                    String strName = musicPath.substring(musicPath.lastIndexOf("/") + 1, musicPath.length());
                    String str_artist = this.activity.getString(R.string.no_artist);
                    long song_id = 0;
                    long album_id = 0;
                    int duration = 0;
                    if (cursor.getColumnIndex("title") != -1) {
                        strName = cursor.getString(cursor.getColumnIndex("title"));
                    }
                    if (cursor.getColumnIndex("artist") != -1) {
                        str_artist = cursor.getString(cursor.getColumnIndex("artist"));
                    }
                    if (cursor.getColumnIndex("duration") != -1) {
                        duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    }
                    if (cursor.getColumnIndex("_id") != -1) {
                        song_id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                    if (cursor.getColumnIndex("album_id") != -1) {
                        album_id = cursor.getLong(cursor.getColumnIndex("album_id"));
                    }
                    LogUtil2.logInfo(null, "song_id=" + song_id + "   album_id=" + album_id);
                    // A null artist or the provider's "<unknown>" placeholder is shown as the
                    // no-artist label instead.
                    if (str_artist == null || "<unknown>".equals(str_artist)) {
                        str_artist = this.activity.getString(R.string.no_artist);
                    }
                    // A file named videoShowBgMusic with its own extension, or one of size 0, is
                    // rejected as state 1.
                    if (musicPath == null || musicPath.endsWith("videoShowBgMusic." + FileUtil.getFileExtension(musicPath)) || FileUtil.getFileSize(musicPath) == 0) {
                        musicInfo.fileState = 1;
                    } else {
                        musicInfo.name = strName;
                        // isCheckedMusic true skips the format check; the scan of MediaStore
                        // passes true.
                        if (AudioFileUtil.fileExists(musicPath) && (isCheckedMusic || AudioFileUtil.isSupportedFormat(musicPath))) {
                            // When the provider gives no duration it is measured; if
                            // MediaPlayer.create returns null the getDuration call throws and the
                            // explicit setDataSource and prepare route is tried.
                            if (duration == 0) {
                                try {
                                    MediaPlayer mp = MediaPlayer.create(this.activity, Uri.parse(musicPath));
                                    duration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MediaPlayer mp2 = null;
                                    try {
                                        mp2 = new MediaPlayer();
                                        mp2.setDataSource(musicPath);
                                        mp2.prepare();
                                        duration = mp2.getDuration();
                                        mp2.release();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        if (mp2 != null) {
                                            mp2.release();
                                        }
                                        // If both ways of reading the duration fail, state 4 is
                                        // returned at once.
                                        musicInfo.fileState = 4;
                                        return musicInfo;
                                    }
                                }
                            }
                            // Tracks under one second are rejected; e.g. a clip of 800 ms gets
                            // state 2 and only its name is set.
                            if (duration < 1000) {
                                musicInfo.fileState = 2;
                            } else {
                                musicInfo.artist = str_artist;
                                musicInfo.time = SystemUtility.getTimeMinSecFormt(duration);
                                musicInfo.duration = duration;
                                musicInfo.albumArtist = str_artist;
                                musicInfo.express = "";
                                musicInfo.musicName = strName;
                                musicInfo.musicUser = str_artist;
                                musicInfo.songId = song_id;
                                musicInfo.albumId = album_id;
                                musicInfo.path = musicPath;
                                musicInfo.type = false;
                                musicInfo.isplay = false;
                            }
                        } else {
                            musicInfo.fileState = 4;
                        }
                        return musicInfo;
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            musicInfo.fileState = 4;
        }
        return musicInfo;
    }

    /**
     * Each row of external audio is parsed with isCheckedMusic true, and only rows ending in state
     * 0 are kept and registered in tempMusicItem.
     */
    private ArrayList<SongInfo> scanDeviceMusic() {
        Cursor cursor = null;
        ArrayList<SongInfo> localMusicItems = new ArrayList<>();
        try {
            cursor = this.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, this.sortOrder);
            // The cursor starts before the first row, so moveToNext at the top of each pass moves
            // to row i.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                SongInfo item = parseMusicCursor(cursor, true);
                if (item.fileState == 0) {
                    if (!this.tempMusicItem.containsKey(Md5Util.md5(item.path))) {
                        this.tempMusicItem.put(Md5Util.md5(item.path), Integer.valueOf(1));
                    }
                    localMusicItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localMusicItems;
    }
}
