/*
 * Shows a paged grid of downloadable materials fetched from a server, with an optional ad header
 * above the grid and an ad placeholder item mixed into the first page. A load starts only once the
 * view exists and the page is visible. fetchMaterialList then runs the request on a worker thread
 * and posts the body to handler, whose messages 10, 11 and 2 fill, extend or fail the adapter on
 * the handler's thread. While the fragment is visible it is registered as the application's
 * download listener, and its download callbacks post messages 3, 4 and 5 to the same handler. The
 * fields page, loadStarted, viewCreated, userVisible and responseJson are shared across lifecycle
 * calls, the worker thread and the handler.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialNativeAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialListAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.AppUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Suppresses the lint check on the argument constructor. When the system recreates the fragment it
 * uses the no-argument constructor, so type stays 0 and context and activity stay null until
 * onAttach or onCreateView fills them.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DownloadListener2, OnLoadMoreListener {
    
    
    private SuperHeaderGridview gridView;
    private MaterialListAdapter adapter = null;
    /**
     * Set once initViews has run. A load needs both this flag and userVisible, which can become
     * true in either order.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    private Button reloadButton;
    private RelativeLayout noDataLayout;
    private ProgressWheelDialog loadingDialog;
    /**
     * The next page to request, 1-based. onLoadMore advances it before fetching, and a failed
     * load-more moves it back.
     */
    private int page = 1;
    /**
     * Used both as the item count per request and as the divisor in onLoadMore that decides
     * whether a further page is due.
     */
    private int pageSize = 50;
    private ArrayList<Material> materials;
    
    private ArrayList<Material> moreMaterials;
    private View adView = null;
    private boolean proMode;
    /**
     * Written on the worker thread whenever a 200 response body is read, even when ret is not 1.
     * Message 2 reads it to decide whether to show the empty layout.
     */
    private String responseJson;
    
    public MaterialStickerFragment3() {}
    
    private int type;
    private Activity activity;
    /**
     * Guards setUserVisibleHint so only the first visible hint triggers loadIfReady. onAttach and
     * onDestroyView reset it so a recreated view loads again.
     */
    private boolean loadStarted;
    private Context context;
    private int layoutType;
    
    /**
     * context must be an Activity, or the cast throws ClassCastException. proMode is unboxed, so a
     * null Boolean throws NullPointerException.
     */
    public MaterialStickerFragment3(Context context, int type, Boolean proMode, int layoutType) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
        this.proMode = proMode;
        this.layoutType = layoutType;
    }
    
    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        // Resetting here lets the next visible hint start a load after a re-attach.
        loadStarted = false;
        super.onAttach(activity);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroy");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroyView");
        loadStarted = false;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDetach");
    }
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onCreateView");
        View layout = layoutInflater.inflate(R.layout.fragment_material_sticker, container, false);
        // After recreation through the no-argument constructor, context can still be null here. It
        // falls back to the activity and then to the application instance.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(layoutInflater, layout);
        loadingDialog = ProgressWheelDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        // Covers the case where the visible hint arrived before the view existed. In that case the
        // hint set userVisible, but loadIfReady did nothing because viewCreated was false.
        loadIfReady();
        return layout;
    }
    
    /**
     * Fetches the first page only when the adapter is null or empty, so revisiting the page keeps
     * the list already shown. Offline, with an empty list, it shows the empty layout, hides the ad
     * header and shows a toast.
     */
    private void loadIfReady() {
        if (this.viewCreated && this.userVisible) {
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
            if (networkAvailable) {
                noDataLayout.setVisibility(View.GONE);
                if (this.adapter == null || this.adapter.getCount() == 0) {
                    loadingDialog.show();
                    page = 1;
                    loadStarted = true;
                    // loadMode 0 makes the result arrive as message 10, which replaces the adapter
                    // contents.
                    fetchMaterialList(page, pageSize, 1,0);
                }
            }else {
                if (this.adapter == null || this.adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    // adView is set by initViews, which has run whenever viewCreated is true.
                    adView.setVisibility(View.GONE);
                    TimedToast.showResourceText(R.string.network_bad);
                }
                dismissLoadingDialog();
            }
        }
    }
    
    /**
     * Dismisses only while the dialog is showing and the host activity is neither finishing nor
     * destroyed, since dismissing a dialog whose window has gone can throw.
     */
    private void dismissLoadingDialog(){
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(activity)) {
                this.loadingDialog.dismiss();
            }
        }
    }

    public void initViews(LayoutInflater inflater, View layout){
        gridView = (SuperHeaderGridview) layout.findViewById(R.id.lv_emoji_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        gridView.setLoadMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) layout.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) layout.findViewById(R.id.btn_reload_material_list);

        // Inflated with no parent, so its layout params are set explicitly below.
        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);

        // Screen width minus a 20dp margin. For example, a 1080px screen at density 3 gives 1080 -
        // 60 = 1020px wide, and the height is 50dp, which is 150px.
        int width= VideoEditorApplication.getScreenWidth(context,true) - DimensionUtils.dpToPx(context,20.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, DimensionUtils.dpToPx(context,50.0F));
        adView.setLayoutParams(layoutParams);
        // The header is added only when ads are supported, an incentive ad loaded successfully,
        // and the user is neither pro nor ad-free. onResume removes it again if any of these later
        // changes.
        if (VideoEditorApplication.isAdsSupported() && MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !AppSettings.isProPurchased(context) && !AppSettings.isAdFree(context)) {
            gridView.getList().addHeaderView(adView);
        }

        // Sets the shared incentive-ad type and clears the rewarded flag before opening the ad
        // screen, so a reward from an earlier ad is not counted.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                Intent mIntent = new Intent(context, MaterialNativeAdActivity.class);
                startActivity(mIntent);
            }
        });
        adapter = new MaterialListAdapter(inflater, context, gridView, proMode, layoutType);
        gridView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    /**
     * The reload button restarts from page 1 in replace mode. On success, message 10 hides the
     * empty layout again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    fetchMaterialList(page, pageSize, 1, 0);
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * May be called before onCreateView or after the view is gone. Registering as the download
     * listener on every visible hint makes the visible page the one that receives download
     * callbacks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialStickerFragment", this.type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            userVisible = true;
        } else {
            userVisible = false;
        }
        // The load path needs a context and an activity. If both activity and getActivity() are
        // null, it returns early without calling the superclass, while loadStarted stays true.
        if (isVisibleToUser && !loadStarted && context != null) {
            loadStarted = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            VideoEditorApplication.getInstance().downloadListener = this;
        }
        MobclickAgent.onResume(activity);
        // Removes the ad header once the user is pro or ad-free, or incentive ads are off. This
        // runs on every resume, so it takes effect after a purchase made elsewhere.
        if (AppSettings.isProPurchased(context) || AppSettings.isAdFree(context) || (!VideoEditorApplication.getInstance().isIncentiveAdEnabled())) {
            gridView.getList().removeHeaderView(adView);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }
    
    /**
     * Refreshes rows on each start so that download states changed while the fragment was stopped
     * are redrawn.
     */
    @Override
    public void onStart() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        super.onStart();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Runs the request on a new thread and passes the body to the handler in the message. Message
     * 10 replaces the list (loadMode 0), 11 appends a page (loadMode 1), and 2 reports failure or
     * a ret other than 1.
     */
    private void fetchMaterialList(final int page, final int item, final int materialType, final int loadMode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is made per request and its connection manager is shut down in
                // finally, so no connections outlive the call.
                HttpClient client = new DefaultHttpClient();
                try {
                    String url = ConfigServer.getMaterialUrl(true);
                    url += "getMaterialList";
                    url = url + "&pkgname=" + VideoEditorApplication.appPackageName + "&page=" + page + "&item=" + item + "&lang=" + VideoEditorApplication.currentLangCountry
                            + "&osType=1" + "&materialType=" + materialType + "&versionCode=" + VideoEditorApplication.versionCode
                            + "&versionName=" + AppUtils.formatVersionName(VideoEditorApplication.versionName)+"&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight;
                    // Sets a 15-second connection timeout. A timeout reaches the catch block and
                    // is reported as message 2.
                    client.getParams().setParameter("http.connection.timeout", 15000);
                    HttpResponse httpResponse = client.execute(new HttpGet(url));
                    // Only a 200 status with a body continues. Any other status, or a missing
                    // entity, is reported as message 2 with loadMode in arg1.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            final String json = EntityUtils.toString(entity);//将服务器返回的json格式字符串转换成字符串
                            responseJson = json;
                            JSONObject obj = new JSONObject(json);
                            // When present, the server's interface_url replaces the
                            // application-wide value. useCloudFront is set by a plain substring
                            // check on that URL.
                            if (obj.has("interface_url")) {
                                VideoEditorApplication.interfaceUrl = obj.getString("interface_url");
                                if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                                    VideoEditorApplication.useCloudFront = true;
                                }else{
                                    VideoEditorApplication.useCloudFront = false;
                                }
                            }
                            // A JSON parse error, including a missing ret key, throws and is
                            // reported as message 2 through the catch block.
                            if (obj.getInt("ret") == 1) {
                                if (loadMode == 0) {
                                    handler.obtainMessage(10, json).sendToTarget();
                                } else {
                                    handler.obtainMessage(11, json).sendToTarget();
                                }
                            } else {
                                LogUtil2.logInfo("MaterialStickerFragment", "获取失败,没有更新......");
                                handler.obtainMessage(2, loadMode, 0).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(2, loadMode, 0).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(2, loadMode, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.logInfo("MaterialStickerFragment", "连接服务器失败.....");
                    handler.obtainMessage(2, loadMode, 0).sendToTarget();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. The fetch thread and the download callbacks reach the views only
     * through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure path for both load modes. It stops the dialog and the pull-to-refresh
                // spinner, then shows the network toast in every case.
                case 2:
                    dismissLoadingDialog();
                    if (gridView != null) {
                        gridView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // A failed load-more gives back the page it advanced.
                    if (msg.arg1 == 1 && page > 1) {
                        page--;
                    }
                    // The empty layout appears only if no body was ever read and the list is
                    // empty. A reply with a ret other than 1 still set responseJson, so it leaves
                    // the empty layout hidden.
                    if (MaterialStickerFragment3.this.responseJson == null || MaterialStickerFragment3.this.responseJson.equals("")) {
                        if (MaterialStickerFragment3.this.adapter == null || MaterialStickerFragment3.this.adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                    break;
                
                // Page-1 result. It replaces the whole list and resets page to 1, which also
                // serves pull-to-refresh.
                case 10:
                    dismissLoadingDialog();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult pojo = gson.fromJson((String) msg.obj, MaterialResult.class);
                    String fileHttp = pojo.getResource_url();
                    materials = new ArrayList<>();
                    materials = pojo.getMateriallist();
                    // Icon and picture paths are relative, so resource_url is prefixed with no
                    // separator added. For example, base B and path a.png give Ba.png.
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(fileHttp + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(fileHttp + materials.get(i).getMaterial_pic());
                    }
                    // Runs before the ad placeholder is inserted, so only real materials are
                    // passed to updateMaterialStates.
                    ServiceUtils.updateMaterialStates(context, materials);
                    // insert one list ad at a random position among the first items
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(activity) && materials.size() >= 2) {
                        // The position is never 0, so the ad never comes first. With 2 items,
                        // random*2 gives 0 or 1, and adding 1 gives index 1 or 2, where 2 appends
                        // at the end. With 10 items, random*4 gives 0 to 3, and adding 1 gives
                        // index 1 to 4.
                        int adSortNum = materials.size() <= 3 ? (int) (Math.random() * materials.size()) + 1 : (int) (Math.random() * 4) + 1;
                        Material material = new Material();
                        material.setAdType(1);
                        materials.add(adSortNum, material);
                    }
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // Counts the ad placeholder, so a list that is empty apart from it still shows
                    // the header.
                    page = 1;
                    adapter.clear();
                    adapter.addMaterials(materials, true);
                    gridView.hideLoadMoreProgress();
                    break;
                
                // Load-more result. It appends without any ad placeholder, and it relies on
                // materials having been set by an earlier page-1 load.
                case 11:
                    dismissLoadingDialog();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gsons = new Gson();
                    MaterialResult pojos = gsons.fromJson((String) msg.obj, MaterialResult.class);
                    String newfileHttp = pojos.getResource_url();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = pojos.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(newfileHttp + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(newfileHttp + moreMaterials.get(i).getMaterial_pic());
                    }
                    ServiceUtils.updateMaterialStates(context, moreMaterials);
                    // Keeps materials as the full list across pages, in step with what the adapter
                    // holds.
                    materials.addAll(moreMaterials);
                    adapter.addMaterials(moreMaterials, true);
                    gridView.hideLoadMoreProgress();
                    break;
                
                // Sent by onError2. It redraws rows for the failed state, then gives one reason:
                // storage if that is short, otherwise the network if it is offline.
                case 3:
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        long usableSpace = ServiceUtils.getExternalAvailableBytes();
                        // Bytes still to download. For example, with fileSize 10,000,000 and
                        // downloadLength 4,000,000, it needs 6,000,000 free bytes, and with fewer
                        // it shows the storage-full toast and returns.
                        long size = bean.fileSize - bean.downloadLength;
                        if (usableSpace < size) {
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
                            return;
                        }
                        boolean itIsOpen = NetworkUtil.isNetworkAvailable(context);//获取网络状态，判断网速是否可用
                        if (!itIsOpen) {
                            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                
                // Sent by onFinish. For material 123, it looks up the view tagged play123 and
                // shows the add icon on it, then redraws all rows.
                case 4:
                    int materialID1 = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        final ImageView imgBtn = (ImageView) gridView.findViewWithTag("play" + materialID1);
                        if (imgBtn != null) {
                            imgBtn.setVisibility(View.VISIBLE);
                            imgBtn.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        LogUtil2.logInfo("MaterialStickerFragment", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }else {
                        LogUtil2.logInfo("MaterialStickerFragment", "albumGridViewAdapter为空");
                    }
                    break;
                
                case 5:
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
    
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    
    /**
     * Called by the download service as a download starts. It moves the work to the handler's
     * thread as message 5, and divides progress by ten, so 730 is sent as 73.
     */
    @Override
    public void onStart2(Object obj) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        if (siteInfoBean != null) {
            int progress = siteInfoBean.getProgress();
            Message msg = handler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", progress / 10);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * synchronized, so concurrent error callbacks post one at a time. It changes the caller's bean
     * state before sending it as message 3, and does nothing for a null bean.
     */
    @Override
    public synchronized void onError2(Exception e, String msg, Object obj) {
        LogUtil2.logInfo("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil2.logInfo("MaterialStickerFragment", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        if (siteInfoBean != null) {
            LogUtil2.logInfo("MaterialStickerFragment", "bean.materialID为" + siteInfoBean.materialID);
            LogUtil2.logInfo("MaterialStickerFragment", "bean.state为" + siteInfoBean.state);
            siteInfoBean.state = 6;//下载失败
            Bundle mBundle = new Bundle();
            mBundle.putString("msg", msg);
            mBundle.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(mBundle);
            message.what = 3;//更新状态
            handler.sendMessage(message);
        }
    }
    
    /**
     * materialID must parse as an int, or parseInt throws NumberFormatException before message 4
     * is sent. downloadLength is reset so the bean reads as not partly downloaded.
     */
    @Override
    public void onFinish(Object obj) {
        LogUtil2.logInfo("MaterialStickerFragment", "updateFinish");
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        LogUtil2.logInfo("MaterialStickerFragment", "materialID" + siteInfoBean.materialID);
        LogUtil2.logInfo("MaterialStickerFragment", "bean.sFileName" + siteInfoBean.sFileName);
        LogUtil2.logInfo("MaterialStickerFragment", "bean.sFilePath" + siteInfoBean.sFilePath);
        LogUtil2.logInfo("MaterialStickerFragment", "bean.materialOldVerCode" + siteInfoBean.materialOldVerCode);
        LogUtil2.logInfo("MaterialStickerFragment", "bean.materialVerCode" + siteInfoBean.materialVerCode);
        LogUtil2.logInfo("MaterialStickerFragment", "bean.fileSize" + siteInfoBean.fileSize);
        LogUtil2.logInfo("MaterialStickerFragment", "filePath" + siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
        String zipName = siteInfoBean.sFileName;
        String zipPath = siteInfoBean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String zipSizePath = filePath + ".size";
        LogUtil2.logInfo("MaterialStickerFragment", "filePath" + filePath);
        LogUtil2.logInfo("MaterialStickerFragment", "zipPath" + zipPath);
        LogUtil2.logInfo("MaterialStickerFragment", "zipName" + zipName);
        LogUtil2.logInfo("MaterialStickerFragment", "解压完成状态");
        siteInfoBean.downloadLength = 0;
        
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;//刷新状态
        handler.sendMessage(message);
        
    }
    
    /**
     * Fetches the next page only when lastOne / pageSize reaches the current page. With pageSize
     * 50 and page 1, a lastOne of 50 gives 1, so page 2 is requested, while 37 gives 0 and only
     * hides the progress.
     */
    @Override
    public void onLoadMore(int lastOne, int lastTwo, int total) {
        int count = lastOne / pageSize;
        if (count >= page) {
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
            if (networkAvailable) {
                page++;
                gridView.showLoadMoreProgress();
                fetchMaterialList(page, pageSize, 1, 1);
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                gridView.hideLoadMoreProgress();
            }
        } else {
            gridView.hideLoadMoreProgress();
        }
    }
    
    /**
     * Pull-to-refresh restarts at page 1 in replace mode. Offline, it stops the spinner itself,
     * because no message will arrive to do it.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            fetchMaterialList(page, pageSize, 1, 0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
        }
    }
}
