/*
 * Shows a list of music tags fetched from a server endpoint, with a swipe-to-refresh list, a
 * reload button and a no-data layout. On creation, loadIfNetworkAvailable starts loadMusicTags.
 * That method serves the tag list straight from a stored cache when the saved tag version matches
 * the constant and the cache is non-empty, and otherwise posts a JSON request on a background
 * thread. The worker stores the body in responseJson and signals mHandler with message 10 for
 * success or 2 for failure. On the main thread the handler dismisses the loading dialog, parses
 * the JSON into the adapter and toggles the no-data layout. A result with code 1 from an opened
 * material screen is passed back to the caller and this screen closes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityUtils;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialMusicAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MusicAllTagAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ConfigConstants;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialMusicTagResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicAllTag;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.MaterialDetailLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicAllTagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MaterialMusicAdapter.OnMusicClickListener {

    /**
     * Holds the tag list last parsed by message 10; it is replaced whole on each success, not
     * merged.
     */
    private List<MusicAllTag> data = null;
    private SuperListview mSuperListview = null;
    private boolean pushOpen;
    private Activity mActivity = null;
    public Handler handler = new Handler();
    private int offset = 0;
    private int showAddIcon = 0;

    private RelativeLayout noDataLayout;
    private Button btn_reload;
    private int page = 1;
    /**
     * Written by the worker thread and read by mHandler on the main thread; a non-empty value
     * means a successful body arrived, either from the network or from the cache.
     */
    private String responseJson;
    private ProgressWheelDialog loadingDialog = null;
    /**
     * The field, not the loadMusicTags parameter of the same name, decides in the worker whether a
     * successful body is cached and sent as message 10; every caller in this class sets it to 0
     * before loading.
     */
    private int loadType;
    private Toolbar toolbar;
    private MusicAllTagAdapter adapter;
    /**
     * Built while the activity is created on the main thread, so handleMessage runs there and may
     * touch views even though messages come from the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            switch (what) {
                // Message 2 is a failed request: it stops the refresh spinner and always toasts
                // the network error, but shows the no-data layout only when nothing can be
                // displayed.
                case 2:
                    dismissLoading();
                    if (mSuperListview != null) {
                        mSuperListview.getSwipeToRefresh().setRefreshing(false);
                    }
                    // Example: with an empty responseJson and 5 tags in the adapter the layout
                    // stays hidden; with an empty adapter it is shown.
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (adapter != null && adapter.getCount() != 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                    break;
                // Message 10 carries a successful body, from the network or the cache, which Gson
                // parses into MaterialMusicTagResult.
                case 10:
                    dismissLoading();
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MaterialMusicTagResult allTags = gson.fromJson(responseJson, MaterialMusicTagResult.class);
                        data = new ArrayList<>();
                        data = allTags.getMusicTaglist();
                        page = 1;
                        // Clearing before setList3 makes a refresh replace the rows rather than
                        // add to them.
                        adapter.clear();
                        adapter.setList3(data, true);
                        mSuperListview.hideLoadMoreProgress();
                        // The version is written here, once a list has arrived, so the next cached
                        // load (loadType 0) can reuse this data.
                        AppSettings.saveMusicTagVersion(mActivity, ConfigConstants.MUSIC_TAG_VERSION);
                    } else {
                        // A failure is surfaced only when the list is empty; rows already on
                        // screen stay as they are.
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            TimedToast.showResourceText(R.string.network_bad);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music_all_tag);
        mActivity = this;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Both extras are handed to MusicAllTagAdapter in initViews, so they must be read
            // before initViews runs.
            pushOpen = b.getBoolean("pushOpen");
            showAddIcon = b.getInt("is_show_add_icon", 0);
        }

        initViews();
        // The dialog is created before the first load because loadIfNetworkAvailable shows it; the
        // back key cancels it, a touch outside does not.
        loadingDialog = ProgressWheelDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadIfNetworkAvailable();

    }

    private void loadIfNetworkAvailable() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            // A load starts only when the adapter is empty, so tags already shown are not fetched
            // again.
            if (adapter == null || adapter.getCount() == 0) {
                page = 1;
                loadingDialog.show();
                loadType = 0;
                loadMusicTags(0);
            }
        } else {
            dismissLoading();
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                TimedToast.showResourceText(R.string.network_bad);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.all_tags));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        mSuperListview = (SuperListview) findViewById(R.id.lv_music_list_material);
        mSuperListview.setRefreshListener(this);
        mSuperListview.setRefreshingColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        mSuperListview.setFooterView(null, 1);
        ListView mListView = mSuperListview.getList();
        mListView.setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        btn_reload = (Button) findViewById(R.id.btn_reload_material_list);

        // The adapter is created once here and reused; later loads clear and refill it.
        adapter = new MusicAllTagAdapter(this,pushOpen,showAddIcon);

        mSuperListview.setAdapter(adapter);

        btn_reload.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = false;
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, and so through exitActivity, like the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {

        // Redraws the rows on every start, for example after returning from another screen.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onStart();
    }



    /**
     * The parameter only gates the cache check: 0 tries the cache first, and any other value
     * always goes to the network. It shadows the field, which the worker reads instead.
     */
    private void loadMusicTags(final int loadType) {

        if (loadType == 0) {
            // Example: if ConfigConstants.MUSIC_TAG_VERSION is raised, the saved version no longer
            // matches, so the network is used; the new body is cached by the worker and message 10
            // then saves the new version.
            if ((ConfigConstants.MUSIC_TAG_VERSION == AppSettings.getMusicTagVersion(mActivity))
                    && !AppSettings.getMusicTagCache(mActivity).isEmpty()) {
                responseJson = AppSettings.getMusicTagCache(mActivity);
                mHandler.sendEmptyMessage(10);
                return;
            }
        }
        // Reached only when the cache was not used; without a connection, an empty list shows the
        // no-data layout and stops the spinner, and no thread is started.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (mSuperListview != null) {
                    mSuperListview.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.showResourceText(R.string.network_bad);
            }
            return;
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The request body carries app version, language, package name and a request
                    // id, sent as one JSON string.
                    JSONObject obj = new JSONObject();

                    obj.put("versionName", VideoEditorApplication.versionName);
                    obj.put("versionCode", VideoEditorApplication.versionCode);
                    obj.put("lang", VideoEditorApplication.currentLangCountry);
                    obj.put("pkgName", VideoEditorApplication.appPackageName);
                    obj.put("requestId", VSCommunityUtils.getRequestID());

                    String path = "/musicClient/getMusicTagList.htm?";
                    // A blocking call, which is why this runs on a worker thread and reports back
                    // only through mHandler.
                    String result = ApiClient.postRequest(path, obj.toString());
                    // A null or empty body counts as a failure and is sent as message 2.
                    if (result == null || result.equals("")) {
                        LogUtil2.logError("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                        mHandler.sendEmptyMessage(2);
                        return;
                    }
                    try {
                        // responseJson is set only once retCode is 1, so a failed response does
                        // not keep the no-data layout hidden.
                        JSONObject jsonObject = new JSONObject(result);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 1) {
                            responseJson = result;
                            // With the field at 0 the body is cached and shown through message 10;
                            // otherwise message 11 is sent, which mHandler's switch handles in its
                            // default branch.
                            if (MaterialMusicAllTagActivity.this.loadType == 0) {
                                AppSettings.saveMusicTagCache(mActivity, responseJson);
                                mHandler.sendEmptyMessage(10);
                            } else {
                                mHandler.sendEmptyMessage(11);
                            }
                        } else {
                            LogUtil2.logError("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                            mHandler.sendEmptyMessage(2);

                        }

                    } catch (JSONException e) {
                        // For a body that is not valid JSON, or has no retCode, the request is
                        // treated as failed.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    private void dismissLoading() {
        // The worker's message can arrive after the screen is closing, so the dialog is dismissed
        // only while the activity is neither finishing nor destroyed.
        if (loadingDialog != null && loadingDialog.isShowing() && mActivity != null && !mActivity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(mActivity))
            loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload passes 1 so the cache is skipped and a fresh list is fetched; because the
            // field is 0, a success is still cached and shown through message 10.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    page = 1;
                    loadingDialog.show();
                    loadType = 0;
                    loadMusicTags(1);
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does the same fresh fetch as reload but without the loading dialog; when
        // offline it stops the spinner itself.
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            loadType = 0;
            loadMusicTags(1);
        } else {
            if (mSuperListview != null) {
                mSuperListview.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onItemPlay(MaterialMusicAdapter adapter, Material item) {
        // When the opened material reports a result, it is forwarded to this activity's caller
        // with code 1 and this screen closes.
        new MaterialDetailLauncher(MaterialMusicAllTagActivity.this, item, new MaterialDetailLauncher.OnResultListener() {
            @Override
            public void onResult(Intent data) {
                setResult(1, data);
                finish();
            }
        }).launch();
    }

    @Override
    public void onBackPressed() {
        // Back closes through VideoEditorApplication.exitActivity instead of the default handling.
        VideoEditorApplication.exitActivity(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is forwarded with its data, matching what onItemPlay returns; other
        // codes leave this screen open.
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }
}
