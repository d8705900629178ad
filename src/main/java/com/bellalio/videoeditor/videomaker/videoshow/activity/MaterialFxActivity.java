/*
 * Lists the FX of one category from a paged server request, fills a list adapter and shows
 * download progress in the visible rows. loadMaterials builds a JSON body and posts it with
 * ApiClient on a worker thread, then sends the raw answer to the handler as message 10 or 11.
 * showPage parses that answer on the main thread, moves startId forward, and either replaces or
 * extends the adapter's rows. Reaching the end of the list asks for the next page. A swipe or the
 * reload button starts again from startId 0, and pageRequestSerial drops answers that belong to an
 * earlier refresh. Download callbacks arrive only while onResume has registered this activity, and
 * they are relayed to the handler, which finds row views by their tags.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialFxAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The FX of one category (/fxClient/getFxs.htm, typeId), page by page by startId. Extras:
 * category_type (the category id), categoryTitle, pushOpen, is_show_add_icon (1: picker, the add
 * icon of a downloaded FX, or "apply" in its preview, returns its id with result 10 and
 * "apply_new_material_id"). Downloads report here while the screen is in front.
 */
public class MaterialFxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnClickListener, DownloadListener2 {

    /**
     * Sent to the server as typeId. With no extras it stays 0, and categoryTitle stays null.
     */
    private int categoryId;
    private String categoryTitle;
    private boolean pushOpen;
    /**
     * 1 puts the screen in picker mode, where the add icon and the preview's apply action return
     * an FX. Any other value shows the finished icon for downloaded rows.
     */
    private int showAddIcon;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private RelativeLayout noDataLayout;
    private ProgressWheelDialog loadingDialog;
    private MaterialFxAdapter adapter;
    private MaterialDao historyDao;

    /**
     * Offset for the next page, taken from nextStartId in the last accepted answer. A refresh
     * sends 0 without touching this field; the field only changes when an answer is parsed.
     */
    private int startId = 0;
    /**
     * Set when a request starts and cleared in showPage, so onScroll can't start another page
     * while one is pending.
     */
    private boolean loading = false;
    /**
     * Turns false after an empty page, which stops scrolling from requesting more. The next
     * non-empty answer turns it back on.
     */
    private boolean hasMore = true;
    /**
     * Raised only by a refresh, and every request carries its current value in arg1. Example: a
     * next-page request leaves with serial 1, then a swipe raises the serial to 2. The late page
     * answer still carries 1, so it is dropped and can't append old rows after the refreshed list.
     */
    private int pageRequestSerial = 0;

    /**
     * 10: a first page (or a refresh) in "request_data"; 11: a further page; 3: a download
     * failed ("item"); 4: a download finished ("materialID"); 5: download progress ("materialID",
     * "process").
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                case 11:
                    // A dropped answer skips showPage, so the refresh that superseded it is the
                    // one that clears loading and the spinners.
                    if (msg.arg1 == pageRequestSerial) {
                        showPage(msg.getData().getString("request_data"), msg.what == 10);
                    }
                    break;
                case 3: {
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean != null) {
                        adapter.notifyDataSetChanged();
                        // Free storage is compared with the bytes still to fetch. For example,
                        // fileSize 5,000,000 with downloadLength 2,000,000 needs 3,000,000 free.
                        // Below that the failure is reported as full storage, otherwise as a
                        // network problem if offline, and otherwise no toast is shown.
                        if (ServiceUtils.getExternalAvailableBytes() < (bean.fileSize - bean.downloadLength)) {
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(MaterialFxActivity.this)) {
                            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                }
                case 4: {
                    int id = msg.getData().getInt("materialID");
                    // findViewWithTag returns null when the row is off screen. The adapter refresh
                    // below redraws such rows once they are bound again.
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
                    // Values above 100 are capped. A 0 leaves the pie unchanged rather than
                    // emptying it.
                    int process = Math.min(msg.getData().getInt("process"), 100);
                    ProgressPieView progressView = (ProgressPieView) listView.findViewWithTag("process" + id);
                    if (progressView != null && process != 0) {
                        progressView.setProgress(process);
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
        setContentView(R.layout.activity_material_fx);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getInt("category_type", 0);
            categoryTitle = extras.getString("categoryTitle", "");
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

        // Materials found in this store lose their new mark in showPage.
        historyDao = new MaterialDao(this, "fx_history");
        adapter = new MaterialFxAdapter(this, pushOpen, showAddIcon, historyDao);
        listView.setAdapter(adapter);

        loadingDialog = ProgressWheelDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadMaterials(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application holds a single download listener field, so only the screen in front
        // receives the callbacks.
        VideoEditorApplication.getInstance().downloadListener = this;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The field is cleared only while it still points here, so a listener that another screen
        // registered is left in place.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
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
        // if no rows are shown, so an existing list stays visible.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoading();
            if (adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            return;
        }
        loading = true;
        if (refresh) {
            pageRequestSerial++;
        }
        final int requestSerial = pageRequestSerial;
        // A refresh always asks from 0; a further page continues from the last parsed nextStartId.
        final int requestStartId = refresh ? 0 : startId;
        // The handler was created on the main thread with the activity, so showPage runs there
        // even though the request runs on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    String path = "/fxClient/getFxs.htm?";
                    JSONObject json = new JSONObject();
                    json.put("startId", requestStartId);
                    json.put("lang", VideoEditorApplication.currentLangCountry);
                    json.put("versionCode", VideoEditorApplication.versionCode);
                    json.put("versionName", VideoEditorApplication.versionName);
                    json.put("actionId", path);
                    json.put("osType", 1);
                    json.put("pkgName", VideoEditorApplication.appPackageName);
                    json.put("typeId", categoryId);
                    result = ApiClient.postRequest(path, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(refresh ? 10 : 11);
                msg.arg1 = requestSerial;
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
            // Only retCode 1 is accepted. A null or empty body, another code, a parse error or a
            // missing list all end in the no-data/network toast path below.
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
            // Icon and picture paths are prefixed with the answer's resource_url before the
            // adapter sees them.
            material.setMaterial_icon(resourceUrl + material.getMaterial_icon());
            material.setMaterial_pic(resourceUrl + material.getMaterial_pic());
            // An FX already in the history is shown as not new.
            if (historyDao.findByMaterialId(material.getId()) != null) {
                material.setIs_new(0);
            }
        }
        ServiceUtils.updateMaterialStates(this, page);
        // An empty page marks the end of paging.
        hasMore = page.size() > 0;
        if (refresh) {
            // A refresh empties the adapter first, so the first page replaces the list instead of
            // being appended to it.
            adapter.clearMaterials();
            adapter.notifyDataSetChanged();
        }
        adapter.addMaterials(page, true);
        noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void dismissLoading() {
        refreshLayout.setRefreshing(false);
        // The dialog is only dismissed while it is showing and the activity is neither finishing
        // nor destroyed, so a late answer doesn't touch a window that is going away.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(this)) {
            loadingDialog.dismiss();
        }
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
        // Triggers when the last row becomes visible. For example, with 20 rows, first visible 14
        // and 6 visible, 14 + 6 >= 20 loads the next page. totalItemCount > 0 keeps an empty list
        // from firing before the first page arrives.
        if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMaterials(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload_material_list) {
            noDataLayout.setVisibility(View.GONE);
            // Unlike the swipe, the reload button shows the wheel dialog; dismissLoading hides
            // both.
            loadingDialog.show();
            loadMaterials(true);
        }
    }

    /**
     * The preview (request 8) answers 8 with "apply_new_theme_id" when its FX is applied: in
     * picker mode that FX goes back as the pick, the way the add icon returns it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code isn't checked, and outside picker mode the result is ignored.
        if (resultCode == 8 && data != null && showAddIcon == 1) {
            Intent intent = new Intent();
            // A missing id is returned as 0.
            intent.putExtra("apply_new_material_id", data.getIntExtra("apply_new_theme_id", 0));
            setResult(10, intent);
            finish();
        }
    }

    @Override
    public void onStart2(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        Message msg = handler.obtainMessage(5);
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        // The progress is divided by 10 before it is relayed; for example, 555 becomes 55. The
        // handler then caps it at 100.
        msg.getData().putInt("process", bean.getProgress() / 10);
        handler.sendMessage(msg);
    }

    @Override
    public void onError2(Exception e, String msg, Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // The bean is passed whole, because the handler needs its fileSize and downloadLength to
        // choose the toast.
        bean.state = 6;
        Message message = handler.obtainMessage(3);
        message.getData().putSerializable("item", bean);
        handler.sendMessage(message);
    }

    @Override
    public void onFinish(Object obj) {
        SiteInfoBean bean = (SiteInfoBean) obj;
        // downloadLength is reset to 0 before the finished id is relayed to the handler.
        bean.downloadLength = 0;
        Message msg = handler.obtainMessage(4);
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        handler.sendMessage(msg);
    }
}
