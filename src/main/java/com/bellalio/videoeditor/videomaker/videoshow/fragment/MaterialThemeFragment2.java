/*
 * Shows a paged grid of downloadable theme materials fetched from a server, with pull-to-refresh,
 * load-more, download progress and an optional ad header. The first page loads only once the view
 * exists and the fragment is visible, so both onCreateView and setUserVisibleHint call tryLoad.
 * Each request goes out through VSCommunityRequest. The reply returns in
 * VideoShowActionApiCallBake, which stores the raw JSON and posts message 10 to replace the list
 * or 11 to append to it. Download callbacks post messages 3, 4 and 5 to the same handler, which
 * updates icons and progress views found by tag. nextStartId, pageIndex, loadMode and jsonResult
 * are shared between request code and handler.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BaseFragment;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialNativeAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialThemeAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ThemeRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MaterialThemeFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace, DownloadListener2, OnLoadMoreListener {
    /**
     * Created in onAttach; it is separate from messageHandler, which does all the UI updates in
     * this class.
     */
    public Handler handler;
    private MaterialThemeAdapter adapter;
    private SuperHeaderGridview materialGrid;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    /**
     * Full list built by message 10 and extended by message 11, possibly including one inserted ad
     * placeholder.
     */
    private ArrayList<Material> materials;
    /**
     * Only the most recently appended page, kept so message 11 can hand just the new items to the
     * adapter.
     */
    private ArrayList<Material> pageMaterials;

    /**
     * Raw body of the last successful reply; the handler parses it later, and the ad receiver
     * replays it to rebuild the list.
     */
    private String jsonResult;
    private Context context;
    private Activity activity;
    private VSCommunityRequest communityRequest;
    private ProgressWheelDialog loadingDialog;
    /**
     * Server-supplied cursor for the next page, reset to 0 on refresh, reload and first load, and
     * overwritten from each reply's nextStartId.
     */
    private int nextStartId = 0;
    private int themeId = 0;
    /**
     * 0 means the reply replaces the list (message 10); 1 means it is appended (message 11).
     */
    private int loadMode;
    /**
     * While true, setUserVisibleHint will not start another load; it is cleared in onAttach and
     * onDestroyView.
     */
    private boolean isLoading;
    private boolean downloadEnabled;

    private MaterialDao materialDao;

    public MaterialThemeFragment2() {
    }

    /**
     * ctx must be an Activity, because it is cast directly and any other Context throws
     * ClassCastException here.
     */
    public MaterialThemeFragment2(Context ctx, int themeId, Boolean downloadEnabled) {
        LogUtil2.logInfo("MaterialThemeFragment", themeId + "===>initFragment");
        context = ctx;
        activity = (Activity) context;
        isLoading = false;
        this.themeId = themeId;
        this.downloadEnabled = downloadEnabled;
    }

    private boolean isViewCreated = false;       //是否创建视图
    private boolean isUserVisible = false;       //是否对用户可见

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);
        // Falls back to the host activity, then to the application, so later view setup and
        // network checks have a non-null context.
        if (context == null) context = getActivity();
        if (context == null) context = VideoEditorApplication.getInstance();
        initViews(inflater, view);
        loadingDialog = ProgressWheelDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        isViewCreated = true;
        // Covers the case where the fragment was already marked visible before its view existed.
        tryLoad();
        return view;
    }

    // Loads the first page once the view exists and the fragment is visible
    private void tryLoad() {
        // Both flags are needed because the views used below exist only after onCreateView, and
        // loading is deferred until the tab is shown.
        if (isViewCreated && isUserVisible) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(RelativeLayout.GONE);
                // Loads only when nothing is shown yet, so returning to a tab that already has
                // data sends no new request.
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    isLoading = true;
                    loadPage(0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(RelativeLayout.VISIBLE);
                    adView.setVisibility(View.GONE);
                    TimedToast.showResourceText(R.string.network_bad);
                }
                dismissLoading();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        isLoading = false;
        context = this.activity;
        this.activity = activity;
        this.handler = new Handler();
        super.onAttach(activity);
        // The history DAO lets the handler mark materials already recorded in
        // "material_theme_history" as not new.
        materialDao = new MaterialDao(getActivity(), "material_theme_history");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab registers itself as the application's single download listener, so
        // progress callbacks reach the grid the user is looking at.
        if (isUserVisible) {
            VideoEditorApplication.getInstance().downloadListener = this;
            if (null != adapter) {
                // Refreshes rows so download states changed while paused are redrawn.
                adapter.notifyDataSetChanged();
            }
        }
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);

    }

    private View adView = null;

    // 初始化UI视图
    private void initViews(LayoutInflater inflater, View view) {
        materialGrid = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
        materialGrid.setRefreshListener(this);
        materialGrid.setRefreshingColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        materialGrid.setLoadMoreListener(this, 1);
        materialGrid.getList().setSelector(R.drawable.listview_select);
        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
        LinearLayout lnAdView = (LinearLayout) adView.findViewById(R.id.ln_ad_view);
        // The header is screen width minus 20dp wide and 50dp tall.
        int width = VideoEditorApplication.getScreenWidth(
                context, true) - DimensionUtils.dpToPx(context, 20.0F);
        LinearLayout.LayoutParams lnParams = new LinearLayout.LayoutParams(width, DimensionUtils.dpToPx(context, 50.0F));
        adView.setLayoutParams(lnParams);
        // The header is added only when incentive ads are enabled, an ad has loaded, the user is
        // not ad-free and has not yet watched one.
        if (VideoEditorApplication.isIncentiveAdEnabled()) {
            if (MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(context)) {
                if (!AppSettings.isIncentiveAdWatched(context)) {
                    materialGrid.getList().addHeaderView(adView);
                }
            }
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the ad type and clears the reward flag before opening the ad screen, so a
                // reward from an earlier ad is not reused.
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                startActivity(intent);
            }
        });
        adapter = new MaterialThemeAdapter(inflater, context, materialGrid, downloadEnabled, materialDao);
        materialGrid.setAdapter(adapter);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        try {
            // Wrapped in try because unregistering a receiver that is not registered throws
            // IllegalArgumentException; the failure is only logged.
            context.unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
        isLoading = false;
    }

    @Override
    public void onStart() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // The receiver listens for "ad_install_material" and "ad_up" from onStart until
        // onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        filter.addAction("ad_up");
        context.registerReceiver(adReceiver, filter);
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {                  //可见
            isUserVisible = true;
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {      //不可见
            isUserVisible = false;
        }

        // isLoading is set before tryLoad, so repeated visibility changes do not start parallel
        // first-page requests.
        if (isVisibleToUser && !isLoading && null != context) {
            isLoading = true;
            // Without an attached activity there is nothing to show dialogs on, so the load is
            // skipped and isLoading stays true.
            if (null == activity) {
                if (null == getActivity()) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            tryLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onVisibleChanged(boolean isLoading) {


    }

    private void loadPage(int button) {
        // Offline with an empty list shows the no-data panel, stops the swipe spinner and closes
        // the dialog; offline with data changes nothing.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(RelativeLayout.VISIBLE);
                adView.setVisibility(View.GONE);
                if (null != materialGrid){
                    materialGrid.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.showResourceText(R.string.network_bad);
                dismissLoading();
            }
        } else {
            try {
                // The request is cursor-based: startId carries nextStartId from the previous
                // reply, or 0 for a first page.
                ThemeRequestParam requestParam = new ThemeRequestParam();
                requestParam.setStartId(nextStartId);
                requestParam.setActionId("/themeClient/getThemes.htm");

                requestParam.setLang(VideoEditorApplication.currentLangCountry);
                requestParam.setMaterialType("5");
                requestParam.setOsType("1");
                requestParam.setPkgName(VideoEditorApplication.appPackageName);
                requestParam.setVersionCode(VideoEditorApplication.versionCode + "");
                requestParam.setVersionName(VideoEditorApplication.versionName);
                requestParam.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);

                communityRequest = VSCommunityRequest.getInstance();
                // Registers this fragment as the callback, so the result arrives in
                // VideoShowActionApiCallBake.
                communityRequest.putParam(requestParam, getActivity(), this);
                communityRequest.sendRequest("/themeClient/getThemes.htm");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building or sending only closes the loading dialog; no error
                // message is posted.
                dismissLoading();
            }

        }
    }

    @Override
    public void VideoShowActionApiCallBake(String actionId, int resultCode, String msg) {
        LogUtil2.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", resultCode, msg));
        // Replies for other actions, or with any result code other than 1, just close the loading
        // dialog.
        if (actionId.equals("/themeClient/getThemes.htm") && resultCode == 1) {
            try {
                JSONObject json = new JSONObject(msg);
                if (json.has("interface_url")) {
                    VideoEditorApplication.interfaceUrl = json.getString("interface_url");
                    // Any interface_url containing ".cloudfront" switches the app-wide CloudFront
                    // flag on; any other URL switches it off.
                    if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                        VideoEditorApplication.useCloudFront = true;
                    } else {
                        VideoEditorApplication.useCloudFront = false;
                    }
                }
                // A missing or non-integer nextStartId throws here, which falls to the catch and
                // posts message 2 instead of showing data.
                nextStartId = json.getInt("nextStartId");
                // Stored before posting, because the handler parses jsonResult rather than the
                // message.
                jsonResult = msg;
                if (resultCode == 1) {
                    LogUtil2.logError("MaterialThemeFragment", "result" + msg);
                    // loadMode picks the handler path: 0 from refresh or reload replaces the list,
                    // 1 from load-more appends.
                    if (loadMode == 0) {// 下拉刷新
                        messageHandler.sendEmptyMessage(10);
                    } else {// 加载更多
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    LogUtil2.logError("MaterialThemeFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            dismissLoading();
        }

    }

    @Override
    public void onStart2(Object obj) {
        SiteInfoBean info = (SiteInfoBean) obj;
        if (info != null) {
            // The reported progress is divided by 10, so 750 becomes 75; the handler caps the
            // value at 100 and ignores 0.
            int process = info.getProgress() / 10;
            Message message = messageHandler.obtainMessage();
            // materialID must be a numeric string, or parseInt throws NumberFormatException.
            message.getData().putInt("materialID", Integer.parseInt(info.materialID));
            message.getData().putInt("process", process);
            message.what = 5;
            messageHandler.sendMessage(message);
        }
    }

    //下载成功回调方法
    @Override
    public void onFinish(Object obj) {
        LogUtil2.logError("MaterialThemeFragment", "updateFinish");
        SiteInfoBean item = (SiteInfoBean) obj;
        LogUtil2.logError("MaterialThemeFragment", "materialID" + item.materialID);
        LogUtil2.logError("MaterialThemeFragment", "bean.sFileName" + item.sFileName);
        LogUtil2.logError("MaterialThemeFragment", "bean.sFilePath" + item.sFilePath);
        LogUtil2.logError("MaterialThemeFragment", "bean.materialOldVerCode" + item.materialOldVerCode);
        LogUtil2.logError("MaterialThemeFragment", "bean.materialVerCode" + item.materialVerCode);
        LogUtil2.logError("MaterialThemeFragment", "bean.fileSize" + item.fileSize);
        LogUtil2.logError("MaterialThemeFragment", "filePath" + item.sFilePath + File.separator + item.sFileName);

        String zipName = item.sFileName;
        String zipPath = item.sFilePath;
        // The zip path is only logged; no extraction or file access happens in this method.
        String filePath = zipPath + File.separator + zipName;
        String sizeFilePath = filePath + ".size";
        LogUtil2.logError("MaterialThemeFragment", "filePath" + filePath);
        LogUtil2.logError("MaterialThemeFragment", "zipPath" + zipPath);
        LogUtil2.logError("MaterialThemeFragment", "zipName" + zipName);
        LogUtil2.logError("MaterialThemeFragment", "解压完成状态");
        // Resets the download counter before message 4 tells the grid the item finished.
        item.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(item.materialID));
        Message msg = Message.obtain();
        msg.setData(b);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * callbacks from request or download code are moved onto that thread before touching views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissLoading();
                    // The no-data panel appears only when there is neither a stored reply nor any
                    // shown item; a failed refresh keeps the old list.
                    if ((jsonResult == null || jsonResult.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(RelativeLayout.VISIBLE);
                    }
                    TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // Message 3 carries the failed download item from onError2.
                    Bundle data2 = msg.getData();
                    SiteInfoBean item2 = (SiteInfoBean) data2.getSerializable("item");
                    if (item2 != null) {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (materialGrid != null) {
                            // Rows are found by tag "play" plus material ID, so only rows
                            // currently inflated are updated.
                            ImageView imgPlay = (ImageView) materialGrid.findViewWithTag("play" + item2.materialID);
                            if (imgPlay != null) {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgPlay.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        // Reports a full card when free bytes are below what remains: fileSize
                        // 10,000,000 with downloadLength 4,000,000 needs 6,000,000 free.
                        if (ServiceUtils.getExternalAvailableBytes() < (item2.fileSize - item2.downloadLength)) {
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);

                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                case 4:
                    // Message 4 comes from onFinish; the row's play icon switches to the add icon
                    // and the adapter redraws all rows.
                    data2 = msg.getData();
                    int id = data2.getInt("materialID");
                    if (materialGrid != null) {
                        ImageView imgPlay = (ImageView) materialGrid.findViewWithTag("play" + id);
                        if (imgPlay != null) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPlay.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        LogUtil2.logError("MaterialThemeFragment", "gv_album_list为空");
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil2.logError("MaterialThemeFragment",
                                "albumGridViewAdapter为空");
                    }
                    break;
                // Message 5 comes from onStart2; it updates the progress pie tagged "process" plus
                // material ID.
                case 5:
                    data2 = msg.getData();
                    int id2 = data2.getInt("materialID");
                    int process2 = data2.getInt("process");
                    if (process2 > 100) {
                        process2 = 100;
                    }
                    ProgressPieView pr = null;
                    // A progress of 0 is skipped, so the pie keeps its previous value.
                    if (materialGrid != null && process2 != 0) {
                        pr = (ProgressPieView) materialGrid
                                .findViewWithTag("process" + id2);
                        if (pr != null) {
                            pr.setProgress(process2);
                        }
                    }
                    break;
                case 10:
                    dismissLoading();
                    noDataLayout.setVisibility(RelativeLayout.GONE);
                    // Parses the stored reply again rather than reusing objects, so replaying
                    // message 10 from the ad receiver rebuilds the list from raw JSON.
                    MaterialResult bean = new Gson().fromJson(jsonResult, MaterialResult.class);
                    String materialTagPic2 = bean.getResource_url();
                    materials = new ArrayList<Material>();
                    materials = bean.getMateriallist();
                    // Each icon and picture path is prefixed with the reply's resource_url, and
                    // materials found in the history DAO are marked not new.
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(materialTagPic2 + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(materialTagPic2 + materials.get(i).getMaterial_pic());
                        if (null != materialDao.findByMaterialId(materials.get(i).getId())) {
                            materials.get(i).setIs_new(0);
                        }
                    }
                    ServiceUtils.updateMaterialStates(context, materials);

                    // Inserts one ad placeholder when a list ad has loaded, the user is not
                    // ad-free and there are at least two items.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(activity)
                            && materials.size() >= 2) {
                        int index = 0;
                        // The index is never 0, so the placeholder never comes first. With 2 items
                        // it is 1 or 2, where 2 appends at the end. With 10 items it is 1, 2 or 3.
                        if (materials.size() <= 3) {
                            index = (int) (Math.random() * (materials.size())) + 1;
                        } else {
                            index = (int) (Math.random() * 3) + 1;
                        }
                        Material material = new Material();
                        material.setAdType(1);
                        materials.add(index, material);
                    }
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // Refresh resets paging to page 1 and clears the adapter before setting the
                    // new list.
                    pageIndex = 1;
                    adapter.clearMaterials();
                    adapter.setMaterials(materials, true);
                    materialGrid.hideLoadMoreProgress();
                    break;
                case 11:
                    dismissLoading();
                    noDataLayout.setVisibility(RelativeLayout.GONE);
                    // Same URL prefixing and is-new marking as message 10, but applied only to the
                    // new page, which is then added to materials and handed to the adapter.
                    bean = new Gson().fromJson(jsonResult, MaterialResult.class);
                    materialTagPic2 = bean.getResource_url();
                    pageMaterials = new ArrayList<Material>();
                    pageMaterials = bean.getMateriallist();
                    for (int i = 0; i < pageMaterials.size(); i++) {
                        pageMaterials.get(i).setMaterial_icon(materialTagPic2 + pageMaterials.get(i).getMaterial_icon());
                        pageMaterials.get(i).setMaterial_pic(materialTagPic2 + pageMaterials.get(i).getMaterial_pic());
                        if (null != materialDao.findByMaterialId(pageMaterials.get(i).getId())) {
                            pageMaterials.get(i).setIs_new(0);
                        }
                    }
                    ServiceUtils.updateMaterialStates(context, pageMaterials);
                    materials.addAll(pageMaterials);
                    adapter.setMaterials(pageMaterials, true);
                    materialGrid.hideLoadMoreProgress();
                    break;

                default:

                    break;
            }
        }
    };
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("test", "Shareactity has reached ");
            String action = intent.getAction();
            // When the application asks for a refresh, "ad_up" replays message 10 from the cached
            // reply, but only if a reply has already arrived.
            if (VideoEditorApplication.getInstance().shouldRefreshMaterialList()) {
                if (action.equals("ad_up") && jsonResult != null) {
                    messageHandler.sendEmptyMessage(10);
                }
            } else {
                // Otherwise "ad_install_material" tells the adapter to remove pro items and
                // removes the ad header from the list.
                if (action.equals("ad_install_material")) {
                    adapter.onRemoveProSuccess();
                    if (null != adView) materialGrid.getList().removeHeaderView(adView);
                }
            }

        }
    };

    private void dismissLoading() {
        // Dismissing a dialog whose activity is finishing or destroyed can throw, so it is
        // dismissed only while it is showing and its activity is alive.
        if (null != loadingDialog && loadingDialog.isShowing() && null != activity &&
                !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Reload is a full first-page load: cursor 0, page 1 and replace mode.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadPage(0);
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object obj) {
        LogUtil2.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil2.logError("MaterialThemeFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) obj;
        if (bean != null) {
            LogUtil2.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
            LogUtil2.logError("MaterialThemeFragment", "bean.state为" + bean.state);
            bean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", bean);
            Message msgd = Message.obtain();
            msgd.setData(b);
            msgd.what = 3;
            messageHandler.sendMessage(msgd);
        }
    }

    /**
     * pageIndex counts pages requested; pageSize 50 is the page size assumed by onLoadMore.
     */
    private int pageIndex = 1;
    private int pageSize = 50;

    @Override
    public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more only if the shown items fill every requested page. 50 items on page 1 gives
        // 50/50 = 1 ≥ 1, so page 2 is requested. 80 items on page 2 gives 1 < 2, so the spinner is
        // hidden.
        if (totalItemCount / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                materialGrid.showLoadMoreProgress();
                loadMode = 1;
                // Append mode makes the reply go to message 11, which adds the page to the
                // existing list.
                loadPage(loadMode);
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                materialGrid.hideLoadMoreProgress();
            }
        } else {
            materialGrid.hideLoadMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets the cursor and paging so the reply replaces the whole list through
        // message 10.
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex = 1;
            nextStartId = 0;
            loadMode = 0;
            loadPage(0);
        } else {
            // Offline, the swipe spinner is stopped and the current list is kept.
            if (null != materialGrid){
                materialGrid.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

}
