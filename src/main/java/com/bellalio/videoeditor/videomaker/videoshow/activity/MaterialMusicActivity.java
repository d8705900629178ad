/*
 * Lists the music of one category or one tag from a paged server request, and relays download and
 * preview-playback progress to the visible rows. loadMaterials picks the tag endpoint when
 * tag_name is non-empty and posts a JSON body on a worker thread. The answer goes to the handler,
 * and showPage parses it, advances startId and fills the adapter. The end of the list loads the
 * next page, while a swipe or the reload button starts again from 0. While the activity is in
 * front it is both the application's download listener and PlayService's callback, and each
 * callback becomes a handler message that updates row views found by tag. Tapping an item opens
 * its detail through MaterialDetailLauncher, and a result of 1 from there is passed back to the
 * caller.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialMusicAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayCallback;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.MaterialDetailLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The music of one category (/musicClient/getMusics.htm, typeId) or of one tag
 * (/musicClient/getMusicsByTag.htm, tagId), page by page by startId. Extras: category_type (the
 * category or tag id), categoryTitle, tag_name (set for a tag), material_music_tag_from, pushOpen,
 * is_show_add_icon (1: picker, the add icon of a downloaded music returns it with result 1).
 * Downloads report here while the screen is in front; previews report through PlayService.
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnClickListener, DownloadListener2, PlayCallback,
        MaterialMusicAdapter.OnMusicClickListener {

    private static final String TAG = "MaterialMusicActivity";

    private int categoryId;
    private String categoryTitle;
    /**
     * A non-empty value sends categoryId as tagId to the tag endpoint; an empty one sends it as
     * typeId.
     */
    private String tagName;
    private boolean pushOpen;
    /**
     * 1 is picker mode, where downloaded music shows the add icon; any other value shows the
     * finished icon.
     */
    private int showAddIcon;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private RelativeLayout noDataLayout;
    private ProgressWheelDialog loadingDialog;
    private MaterialMusicAdapter adapter;
    private MaterialDao historyDao;

    /**
     * Next page offset from the last accepted nextStartId. loading blocks overlapping page
     * requests, and hasMore turns false after an empty page.
     */
    private int startId = 0;
    private boolean loading = false;
    private boolean hasMore = true;

    /**
     * 10: a first page (or a refresh) in "request_data"; 11: a further page; 3: a download
     * failed ("item"); 4: a download finished ("materialID"); 5: download progress ("materialID",
     * "process"); 7: preview progress ("musicInfoBean"); 8: preview ended ("material_id").
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                case 11:
                    // Answers aren't matched to the request that produced them here, so each one
                    // that reaches the handler is shown.
                    showPage(msg.getData().getString("request_data"), msg.what == 10);
                    break;
                case 3: {
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean != null) {
                        adapter.notifyDataSetChanged();
                        // For example, fileSize 5,000,000 with downloadLength 2,000,000 needs
                        // 3,000,000 free bytes. Below that the failure is reported as full
                        // storage, otherwise as a network problem if offline.
                        if (ServiceUtils.getExternalAvailableBytes() < (bean.fileSize - bean.downloadLength)) {
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                }
                case 4: {
                    int id = msg.getData().getInt("materialID");
                    ImageView stateIcon = (ImageView) listView.findViewWithTag("play" + id);
                    if (stateIcon != null) {
                        stateIcon.setVisibility(View.VISIBLE);
                        stateIcon.setImageResource(showAddIcon == 0 ? R.drawable.ic_store_finish : R.drawable.ic_store_add);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 5: {
                    int id = msg.getData().getInt("materialID");
                    // Values above 100 are capped, and 0 leaves the pie as it is.
                    int process = Math.min(msg.getData().getInt("process"), 100);
                    ProgressPieView progressView = (ProgressPieView) listView.findViewWithTag("process" + id);
                    if (progressView != null && process != 0) {
                        progressView.setProgress(process);
                    }
                    break;
                }
                case 7: {
                    MusicInfoBean info = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (info != null) {
                        // A lookup returns null when the row is off screen, so each view is
                        // checked before use.
                        SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + info.getMaterialID());
                        TextView startText = (TextView) listView.findViewWithTag("tv_start" + info.getMaterialID());
                        TextView endText = (TextView) listView.findViewWithTag("tv_end" + info.getMaterialID());
                        if (seekBar != null) {
                            seekBar.setProgress(info.getMusic_progress());
                        }
                        if (startText != null) {
                            // Elapsed time is the duration times the progress over 100. For
                            // example, 200,000 ms at progress 30 gives 60,000 ms, which shows as
                            // "01:00".
                            startText.setText(formatTime(info.getMusic_duration() * info.getMusic_progress() / 100));
                        }
                        if (endText != null) {
                            endText.setText(formatTime(info.getMusic_duration()));
                        }
                    }
                    break;
                }
                case 8: {
                    // Both a completed and a stopped preview arrive here and return the row to its
                    // idle look, with the tag shown, the time hidden, the seek bar at 0 and the
                    // animation stopped.
                    int id = msg.getData().getInt("material_id");
                    TextView tagText = (TextView) listView.findViewWithTag("tv_tag_group" + id);
                    RelativeLayout timeLayout = (RelativeLayout) listView.findViewWithTag("rl_time" + id);
                    ImageView soundIcon = (ImageView) listView.findViewWithTag("sound_icon" + id);
                    ImageView soundPlayIcon = (ImageView) listView.findViewWithTag("sound_play_icon" + id);
                    SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + id);
                    if (tagText != null) {
                        tagText.setVisibility(View.VISIBLE);
                    }
                    if (timeLayout != null) {
                        timeLayout.setVisibility(View.GONE);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    if (soundIcon != null) {
                        soundIcon.setVisibility(View.VISIBLE);
                    }
                    if (soundPlayIcon != null) {
                        ((AnimationDrawable) soundPlayIcon.getDrawable()).stop();
                        soundPlayIcon.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getInt("category_type", 0);
            categoryTitle = extras.getString("categoryTitle", "");
            tagName = extras.getString("tag_name", "");
            pushOpen = extras.getBoolean("pushOpen", false);
            showAddIcon = extras.getInt("is_show_add_icon", 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_material);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_material);
        listView.setOnScrollListener(this);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        Button reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);

        // Music found in this store loses its new mark in showPage.
        historyDao = new MaterialDao(this, "material_music_history");
        // Passing this activity as the click listener routes item taps to onItemPlay.
        adapter = new MaterialMusicAdapter(this, pushOpen, showAddIcon, this, historyDao, tagName, categoryTitle);
        listView.setAdapter(adapter);

        loadingDialog = ProgressWheelDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadMaterials(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoEditorApplication.getInstance().downloadListener = this;
        // Preview callbacks go to whichever screen set itself last. Unlike the download listener,
        // onPause clears this callback without checking its owner.
        PlayService.setPlayCallback(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        PlayService.setPlayCallback(null);
    }

    @Override
    protected void onDestroy() {
        // Sends the stop action to PlayService so a preview doesn't keep playing after the screen
        // is gone.
        Intent stopIntent = new Intent(this, PlayService.class);
        stopIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE");
        startService(stopIntent);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first page (refresh) or the page after the last one; the answer comes to the handler.
     */
    private void loadMaterials(final boolean refresh) {
        // When offline, no request is made and loading stays false. The no-data panel appears only
        // when the list is empty.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoading();
            if (adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            return;
        }
        loading = true;
        // A refresh always asks from 0; a further page continues from the last parsed nextStartId.
        final int requestStartId = refresh ? 0 : startId;
        final boolean byTag = !TextUtils.isEmpty(tagName);
        // The handler belongs to the main thread, so showPage runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    String path = byTag ? "/musicClient/getMusicsByTag.htm?" : "/musicClient/getMusics.htm?";
                    JSONObject json = new JSONObject();
                    json.put("startId", requestStartId);
                    json.put("lang", VideoEditorApplication.currentLangCountry);
                    json.put("versionCode", VideoEditorApplication.versionCode);
                    json.put("versionName", VideoEditorApplication.versionName);
                    json.put("actionId", path);
                    json.put("osType", 1);
                    json.put("pkgName", VideoEditorApplication.appPackageName);
                    if (byTag) {
                        json.put("tagId", categoryId);
                        json.put("tagName", tagName);
                    } else {
                        json.put("typeId", categoryId);
                    }
                    result = ApiClient.postRequest(path, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(refresh ? 10 : 11);
                msg.getData().putString("request_data", result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void showPage(String requestData, boolean refresh) {
        loading = false;
        dismissLoading();
        MaterialResult result = null;
        try {
            // Only retCode 1 with a material list counts as success. Every other outcome shows the
            // network toast, plus the no-data panel when the list is empty.
            if (requestData != null && !requestData.equals("")) {
                JSONObject json = new JSONObject(requestData);
                if (json.getInt("retCode") == 1) {
                    startId = json.getInt("nextStartId");
                    result = new Gson().fromJson(requestData, MaterialResult.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null || result.getMateriallist() == null) {
            if (adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            return;
        }
        ArrayList<Material> page = result.getMateriallist();
        String resourceUrl = result.getResource_url();
        for (Material material : page) {
            // Relative asset paths are turned into full ones by prefixing the answer's
            // resource_url.
            material.setMaterial_icon(resourceUrl + material.getMaterial_icon());
            material.setMaterial_pic(resourceUrl + material.getMaterial_pic());
            if (historyDao.findByMaterialId(material.getId()) != null) {
                material.setIs_new(0);
            }
        }
        ServiceUtils.updateMaterialStates(this, page);
        // An empty page stops further scroll loads.
        hasMore = page.size() > 0;
        if (refresh) {
            // A refresh empties the adapter first, so the first page replaces the list.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        adapter.addMaterials(page, true);
        noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void dismissLoading() {
        refreshLayout.setRefreshing(false);
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(this)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Whole seconds split into minutes and seconds, with no hour field. For example, 125,400 ms
     * gives "02:05", and 3,700,000 ms gives "61:40".
     */
    private static String formatTime(int msec) {
        int seconds = msec / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onRefresh() {
        loadMaterials(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 rows with first visible 14 and 6 visible reaches 20 and loads the next
        // page. An empty list never triggers.
        if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMaterials(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload_material_list) {
            noDataLayout.setVisibility(View.GONE);
            // Unlike the swipe, the reload button also shows the wheel dialog.
            loadingDialog.show();
            loadMaterials(true);
        }
    }

    @Override
    public void onItemPlay(MaterialMusicAdapter adapter, Material material) {
        // When the detail screen reports a result, that Intent is returned with result 1 and this
        // screen closes.
        new MaterialDetailLauncher(this, material, new MaterialDetailLauncher.OnResultListener() {
            @Override
            public void onResult(Intent data) {
                setResult(1, data);
                finish();
            }
        }).launch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of 1 is forwarded with its data and closes this screen, whatever the request
        // code.
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }

    @Override
    public void onStart2(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        Message msg = handler.obtainMessage(5);
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        // The progress is divided by 10 before it is relayed; for example, 555 becomes 55, and the
        // handler caps it at 100.
        msg.getData().putInt("process", bean.getProgress() / 10);
        handler.sendMessage(msg);
    }

    @Override
    public void onError2(Exception e, String msg, Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // The whole bean is relayed because the handler needs fileSize and downloadLength to
        // choose the toast.
        bean.state = 6;
        Message message = handler.obtainMessage(3);
        message.getData().putSerializable("item", bean);
        handler.sendMessage(message);
    }

    @Override
    public void onFinish(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // downloadLength is reset before the finished id goes to the handler.
        bean.downloadLength = 0;
        Message msg = handler.obtainMessage(4);
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        handler.sendMessage(msg);
    }

    @Override
    public void onProgressChanged(MusicInfoBean musicInfoBean) {
        // The bean goes through the handler so the seek bar and time labels are changed on the
        // main thread.
        Message msg = handler.obtainMessage(7);
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        handler.sendMessage(msg);
    }

    @Override
    public void onBufferUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean) {
    }

    @Override
    public void onMusicCompleted(int musicID) {
        Message msg = handler.obtainMessage(8);
        msg.getData().putInt("material_id", musicID);
        handler.sendMessage(msg);
    }

    @Override
    public void onMusicPaused(MusicInfoBean musicInfoBean) {
    }

    @Override
    public void onMusicResumed(MusicInfoBean musicInfoBean) {
    }

    @Override
    public void onMusicStopped(int musicID) {
        // A stop resets the row the same way a completion does.
        Message msg = handler.obtainMessage(8);
        msg.getData().putInt("material_id", musicID);
        handler.sendMessage(msg);
    }
}
