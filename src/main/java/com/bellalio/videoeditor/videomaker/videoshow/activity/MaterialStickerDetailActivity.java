/*
 * Shows one store sticker and drives its download through the application-wide state map (material
 * id as text to a state number), the shared taskList of download records and the single
 * downloadListener slot. The screen takes that slot in onResume and gives it up in onPause, so
 * download callbacks reach it only while it is visible. The callbacks run off the main thread, so
 * they only post messages to the handler, which redraws through showState. onClick reads the state
 * map to choose between applying, resuming, blocking a pro sticker and starting a fresh download,
 * and sets the state to 1 when a download is handed to MaterialDownloader.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FastChargeUnlock;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;
import com.google.gson.Gson;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The detail page of a sticker from the store (extras "material" and "category_type"): its
 * picture, name and text, and one button. A sticker not yet downloaded (or with an update) is
 * downloaded from here, under the same pro rules as the list; a paused or failed download is
 * resumed. Once downloaded, in picker mode (category_type 1) the button returns the sticker with
 * result 9 and "apply_new_material_id" (its id as text).
 */
public class MaterialStickerDetailActivity extends BaseActivity implements View.OnClickListener, DownloadListener2 {

    /**
     * Read from the intent; when it is null, onCreate calls finish() before onResume can run, so
     * the other methods can assume it is set.
     */
    private Material material;
    /**
     * Defaults to 0; only 1 (picker mode) makes the apply button visible for a downloaded sticker.
     */
    private int categoryType;
    private Button actionButton;
    private ProgressPieView progressView;

    /** 3: the download failed; 4: it finished; 5: progress ("process"). */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created on the main thread with no explicit Looper, so these cases
            // run there even though the download callbacks post from elsewhere.
            switch (msg.what) {
                case 3:
                    showState();
                    TimedToast.showResourceAt(R.string.download_fail_try_again, -1, 0);
                    break;
                case 4:
                    showState();
                    break;
                case 5:
                    // Clamped because onStart2 sends getProgress()/10; for example, a reported
                    // 1050 becomes 105 and shows as 100.
                    progressView.setProgress(Math.min(msg.getData().getInt("process"), 100));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_sticker_detail);
        material = (Material) getIntent().getSerializableExtra("material");
        categoryType = getIntent().getIntExtra("category_type", 0);
        if (material == null) {
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(material.getMaterial_name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        ImageView picImage = (ImageView) findViewById(R.id.iv_sticker_detail_pic);
        TextView nameText = (TextView) findViewById(R.id.tv_sticker_detail_name);
        TextView paperText = (TextView) findViewById(R.id.tv_sticker_detail_paper);
        actionButton = (Button) findViewById(R.id.btn_sticker_detail_action);
        progressView = (ProgressPieView) findViewById(R.id.progress_sticker_detail);

        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(), picImage,
                ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true));
        nameText.setText(material.getMaterial_name());
        paperText.setText(material.getMaterial_paper());
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is one listener slot for the whole app, so this screen replaces whoever held it;
        // showState then catches up on anything that changed while the screen was paused.
        VideoEditorApplication.getInstance().downloadListener = this;
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slot is cleared only if it still points here, so a screen that has already
        // registered keeps its registration.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
    }

    private int getState() {
        // Keys are the id as text; a material with no entry counts as state 0, which falls into
        // the download branch of showState.
        Integer state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
        return state == null ? 0 : state;
    }

    /**
     * Downloading shows the progress; downloaded shows "apply" in picker mode and nothing else
     * otherwise; anything else offers the download.
     */
    private void showState() {
        int state = getState();
        SiteInfoBean task = VideoEditorApplication.getInstance().taskList.get("" + material.getId());
        // State 1 counts as running only while its task is absent or not marked 6 (onError2 marks
        // failed tasks 6); a failed task drops to the last branch and the download button returns.
        if (state == 1 && (task == null || task.state != 6)) {
            actionButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(task != null ? task.getProgressText() : 0);
        } else if (state == 3) {
            progressView.setVisibility(View.GONE);
            actionButton.setText(R.string.apply);
            // Outside picker mode, a downloaded sticker shows neither the button nor the progress.
            actionButton.setVisibility(categoryType == 1 ? View.VISIBLE : View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            actionButton.setText(R.string.download);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_sticker_detail_action) {
            return;
        }
        int state = getState();
        // This check comes before the network check, so applying a downloaded sticker works
        // offline.
        if (state == 3) {
            Intent intent = new Intent();
            intent.putExtra("apply_new_material_id", "" + material.getId());
            setResult(9, intent);
            finish();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            return;
        }
        SiteInfoBean task = VideoEditorApplication.getInstance().taskList.get("" + material.getId());
        // A stored task in state 5, or one that failed (6), is re-queued as it is, with no pro
        // check and no new record; the return value of addDownloadTask is not checked on this
        // path.
        if (task != null && (state == 5 || task.state == 6)) {
            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(), 1);
            MaterialDownloader.addDownloadTask(task, this);
            showState();
            return;
        }
        // Blocks only when every unlock check fails. Because of short-circuiting,
        // FastChargeUnlock.unlockMaterial runs only for a pro sticker when share, pro and version
        // unlocks are all absent.
        if (!AppSettings.isShareUnlocked(this) && !AppSettings.isProUnlocked(this) && material.getIs_pro() == 1
                && !VideoEditorApplication.isProVersion()
                && !FastChargeUnlock.unlockMaterial(this, material.getMaterial_name())
                && !AppSettings.isMaterialUnlocked(this)) {
            if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
                startActivity(new Intent(this, MaterialPlayOrAdActivity.class));
            } else {
                DialogUtils.showProTipDialog(this, VideoEditorApplication.proTipType, material.getMaterial_type());
            }
            return;
        }
        // The state becomes 1 only if the downloader accepted the task; otherwise the button stays
        // as it was.
        if (downloadMaterial(state)) {
            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(), 1);
            showState();
        }
    }

    /**
     * Builds the download record the way the sticker list does and hands it to the downloader.
     */
    private boolean downloadMaterial(int state) {
        int oldVerCode = 0;
        // For state 4 the installed record's version is sent as verCode (0 if no record exists),
        // and the record is tagged "supdate"; other states send 0.
        if (state == 4) {
            SiteInfoBean old = ServiceUtils.getSiteInfo(material.getId());
            oldVerCode = old == null ? 0 : old.materialVerCode;
        }
        String materialUrl;
        String path;
        // Type 5 downloads from the zone server into the theme directory; all other types use the
        // material server and the material directory.
        if (material.getMaterial_type() == 5) {
            materialUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
            path = FileManager.getThemeNewDir();
        } else {
            materialUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem";
            path = FileManager.getMaterialDir();
        }
        // The same query tail goes after either base: for id 12, server version 3 and no update it
        // is "&osType=1&materialId=12&verCode=0&newVerCode=3".
        String url = materialUrl + "&osType=1&materialId=" + material.getId() + "&verCode=" + oldVerCode
                + "&newVerCode=" + material.getVer_code();
        // The item list is stored in the record as a JSON string.
        String itemListJson = new Gson().toJson(material.getItemlist());
        // Positional constructor: the id text is passed twice, the current state is carried in,
        // and the last argument marks an update.
        SiteInfoBean info = new SiteInfoBean(0, "", url, path, "" + material.getId(), 0,
                material.getMaterial_name(), material.getMaterial_icon(), "" + material.getId(), material.music_id,
                material.getMaterial_type(), oldVerCode, material.getVer_code(), material.getPrice(),
                material.getMaterial_paper(), "", material.getMaterial_detail(), material.getPub_time(),
                material.getIs_new(), material.getMaterial_pic(), material.getMaterial_sort(),
                itemListJson, material.getFile_size(), state, "", "", 1,
                null, null, null, state == 4 ? "supdate" : "");
        String[] ret = MaterialDownloader.addDownloadTask(info, this);
        // Accepted only when the second element is "0"; null or any other value leaves the state
        // unchanged.
        return ret[1] != null && ret[1].equals("0");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart2(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // The single listener receives every material's progress, so updates for other ids are
        // ignored.
        if (("" + material.getId()).equals(bean.materialID)) {
            Message msg = handler.obtainMessage(5);
            msg.getData().putInt("process", bean.getProgress() / 10);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError2(Exception e, String msg, Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // Set before the id filter, so every failing task is marked 6, which showState and onClick
        // read later even from another screen.
        bean.state = 6;
        if (("" + material.getId()).equals(bean.materialID)) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onFinish(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // Reset for every finished task, whichever material it belongs to.
        bean.downloadLength = 0;
        if (("" + material.getId()).equals(bean.materialID)) {
            handler.sendEmptyMessage(4);
        }
    }
}
