/*
 * Shows a grid of Giphy stickers, either trending or matching a search, and shows the download
 * state of each item. Requests go through requestGiphy, whose callbacks merge each page into the
 * shared giphyResult and post a what code to uiHandler. uiHandler then passes that data, the saved
 * download map and the progress values into the adapter and the grid views. After each success,
 * offset is set to the number of items held, while page and loadMode tell a refresh (replace) from
 * a load-more (append). The first load waits until the view exists and the fragment is visible,
 * and a typed search is first sent to a translation endpoint before Giphy is queried.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BaseFragment;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialGiphyAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.GifTranslateResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.GiphyResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util2;

/**
 * 素材商店的gif fragment, 用Giphy API
 */
@SuppressLint("ValidFragment")
public class MaterialGiphyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener , VSApiInterFace, DownloadListener2, OnLoadMoreListener {

    /**
     * Created in onAttach; within this class every message is posted through uiHandler instead.
     */
    public Handler handler;

    private SuperHeaderGridview gridView;

    private RelativeLayout emptyView;
    private Button reloadButton;

    private MaterialGiphyAdapter adapter;
    private String responseBody;//接口返回结果
    private Activity activity;
    private Context context;

    /**
     * Set only by the getThemes.htm callback and reset to 0 before fresh loads; Giphy paging uses
     * offset instead.
     */
    private int nextStartId = 0;//下一个首位

    /**
     * Limits setUserVisibleHint to starting loadIfReady once. It is set true there and in
     * loadIfReady, and back to false in the constructor, onAttach and onDestroyView.
     */
    private boolean loading;

    //声明Dialog-转圈圈
    private ProgressWheelDialog loadingDialog;

    private int gifMode;// 1 = 从gif那边过来的
    /**
     * viewCreated and visibleToUser must both be true before loadIfReady requests anything.
     * onCreateView sets the first and setUserVisibleHint the second, so whichever arrives last
     * starts the first load.
     */
    private boolean viewCreated = false;
    private boolean selectMode;
    private boolean visibleToUser = false;

    // 商店界面管理器-增删改查
    private MaterialDao downloadManager;

    // 保存已下载的素材数据
    private Hashtable<String, SiteInfoBean> siteInfoMap;

    /**
     * Starts at 1. onLoadMore raises it before each append and the failure handler lowers it
     * again, so it counts the pages that loaded.
     */
    private int page = 1;//当前所在的页数
    /**
     * Used as the Giphy limit and as the divisor in onLoadMore.
     */
    private int pageSize = 25;//每一页展示多少条目
    private int loadMode;// 0 = refresh, 1=load more 加载模式

    /**
     * Created from the first successful response and then reused; later pages are merged into its
     * data list rather than replacing the object.
     */
    private GiphyResult giphyResult = null; // giphy 数据集


    public MaterialGiphyFragment() {
    }

    //构造函数
    public MaterialGiphyFragment(Context con, int mode, Boolean select, Handler handler) {
        LogUtil2.logInfo("MaterialGiphyFragment", mode + "===>initFragment");
        context = con;
        // The cast requires con to be an Activity; any other Context throws ClassCastException
        // here.
        activity = (Activity) con;
        loading = false;
        gifMode = mode;
        selectMode = select;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View itemView = inflater.inflate(R.layout.fragment_material_giphy, container, false);
        //当context为空的时候转移作用域,去获取Activity 下面都刷新 保证不为空
        if (context == null) {
            // Falls back first to the host activity and then to the application, so the dialog,
            // adapter and network checks below always get a context.
            context = getActivity();
        }
        //当context为空的时候转移作用域,去获取Application 下面都刷新 保证不为空
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        //初始化加载的视图
        initViews(inflater, itemView);
        //初始化Dialog
        loadingDialog = ProgressWheelDialog.create(context);
        // 设置为可取消
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        // Must come after initViews and the dialog creation, because loadIfReady uses emptyView
        // and shows loadingDialog.
        loadIfReady();
        return itemView;
    }


    /**
     * 加载内容
     * loadMode:0 = refresh, 1=load more 加载模式
     */
    private void loadIfReady() {
        // With no network, it shows the empty view only when nothing is listed yet.
        if (viewCreated && visibleToUser) {
            boolean isNetOn = NetworkUtil.isNetworkAvailable(context);
            if (isNetOn) {
                emptyView.setVisibility(View.GONE);
                //当列表为null的时候才去提交请求
                if (adapter == null || adapter.getCount() == 0) {
                    // A request is sent only when the grid is empty, so becoming visible again
                    // with items on screen sends nothing. Page 1 with loadMode 0 marks the load as
                    // a refresh, and the current offset is reused.
                    nextStartId = 0;
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    loading = true;
                    // An empty search text selects the trending endpoint. Otherwise the search
                    // endpoint is used, with the text encoded by Uri.encode. Both take pageSize as
                    // the limit and offset as the first item.
                    if (TextUtils.isEmpty(searchText)) { // giphy 热门
                        requestGiphy(VSCommunityConfig.getserveurlByActionID("/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset);
                    } else { // giphy 搜索
                        String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                        requestGiphy(path);
                    }
                }
            }
            //当网络不通的时候
            else {
                //设置空视图,准备加载
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    TimedToast.showResourceText(R.string.network_bad);
                }
                // Closes any loading dialog left from an earlier attempt.
                dismissProgress();
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        loading = false;
        // context takes the Activity stored by the constructor before this.activity is replaced by
        // the attached one.
        context = this.activity;
        this.activity = activity;
        handler = new Handler();
        super.onAttach(activity);
        // Created here so it exists before onCreateView, where initViews passes it to the adapter.
        downloadManager = new MaterialDao(getActivity(), null);

    }

    @Override
    public void onResume() {
        super.onResume();
        //读取Application的存储数据
        siteInfoMap = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfoMap();
        if (visibleToUser) {
            // Only the visible fragment registers as the application's download listener, so
            // progress and finish callbacks reach this grid.
            VideoEditorApplication.getInstance().downloadListener = this;
            if (adapter != null) {
                if (giphyResult != null && siteInfoMap != null) {
                    adapter.setData(giphyResult, siteInfoMap, true);
                }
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

    /**
     * Set after each success to the size of giphyResult's data, for example 25 after the first
     * page and 50 after one load-more. onRefresh and a new search reset it to 0.
     */
    private int offset = 0; // giphy 分页的偏移

    private void initViews(LayoutInflater inflater, View v) {
        gridView = (SuperHeaderGridview) v.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        gridView.setLoadMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        // downloadManager was created in onAttach, which runs before onCreateView.
        adapter = new MaterialGiphyAdapter(inflater, context, gifMode, gridView, selectMode, downloadManager);
        gridView.setAdapter(adapter);

        emptyView = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);

        //搜索框的发布,输入,监听等事件
        searchEdit = (EditText) v.findViewById(R.id.edt_toolbar_search);
        // Limits the query to 200 characters; see searchWatcher.
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for soft keyboard actions, and requiring ACTION_DOWN for hardware
                // keys stops the key-up from starting a second search. IME_NULL covers the Enter
                // key.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle data = new Bundle();
                    data.putString("editsext_search", v.getText().toString());
                    message.setData(data);
                    // The search itself runs in uiHandler case 0, which reads the text back under
                    // the same bundle key.
                    uiHandler.sendMessage(message);
                    // The analytics event name depends on gifMode, where 1 means the screen was
                    // opened from the gif side.
                    if (gifMode == 1) {
                        MobclickAgent.onEvent(activity, "GIF_GIPHY_SEARCH");
                    } else {
                        MobclickAgent.onEvent(activity, "MATERIAL_GIPHY_SEARCH");
                    }

                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 监听文本的变化
     */
    private String searchText = "";//搜索文本内容
    private EditText searchEdit;// 搜索输入框
    /**
     * Last text of 200 characters or fewer; it is put back when an edit goes over the limit.
     */
    private String typedText = "";

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Putting typedText back fires this callback again with the shorter text, which then
            // only stores the same value. The cursor is moved to the end so typing continues
            // there.
            if (s.length() > 200) {
                searchEdit.setText(typedText);
                searchEdit.setSelection(searchEdit.length());
                TimedToast.showText(getString(R.string.gif_search_text_over));
            } else {
                typedText = s.toString();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets setUserVisibleHint start a load again once a new view is created.
        loading = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            // Registering here as well as in onResume means download callbacks follow whichever
            // page became visible last.
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {
            visibleToUser = false;
        }
        // context is null until the constructor or onCreateView sets it; in that case the load is
        // left to the loadIfReady call in onCreateView. loading is set before the activity check,
        // so a return there also blocks later attempts until loading is reset.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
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

    /**
     * Built with the looper of the thread that creates the fragment. Messages arrive by what code:
     * 0 search, 2 request failed, 3 download error, 4 download done, 5 progress, 10 refresh done,
     * 11 load-more done.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 加载失败
                case 2:
                    dismissProgress();
                    if (loadMode == 1) {
                        // A failed load-more undoes the page++ done in onLoadMore, so the next
                        // scroll asks for the same page again.
                        page--;
                    }
                    //如果请求失败,没数据,适配器中也没数据,才去显示空布局
                    if (responseBody == null || responseBody.equals("")) {
                        // responseBody is set only by the getThemes.htm callback, so the empty
                        // view appears only when that is empty and the grid holds nothing.
                        if (adapter == null || adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                    break;
                // 下载失败
                case 3:
                    // The SiteInfoBean sent by onError2, already marked with state 6.
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");

                    if (null != item) {

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (gridView != null) {
                            // The play icon is found by the tag "play" plus the item id and
                            // switched to the paused image.
                            ImageView ivPlay = (ImageView) gridView.findViewWithTag("play" + item.materialGiphyId);
                            if (ivPlay != null) {
                                ivPlay.setVisibility(View.VISIBLE);
                                ivPlay.setImageResource(R.drawable.ic_store_pause);
                            }
                        }

                        //计算手机剩余内容空间
                        long usableSpace = ServiceUtils.getExternalAvailableBytes();
                        //计算要下载的包的大小长度
                        long itemSize = item.fileSize - item.downloadLength;
                        //比较是否需要提示
                        if (usableSpace < itemSize) {
                            //提示
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
                            // Example: fileSize 5,000,000 and downloadLength 1,000,000 leave
                            // 4,000,000 bytes to fetch. With less free space than that, it shows
                            // the storage toast and returns before the network check.
                            return;
                        }
                        boolean netAvaiable = NetworkUtil.isNetworkAvailable(context);
                        if (!netAvaiable) {
                            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                        }

                    }
                    break;
                //下载成功之后刷新列表,显示已经下载
                case 4:

                    MobclickAgent.onEvent(context, "GIF_GIPHY_DOWNLOAD_SUCCESS");

                    if (adapter != null) {
                        // The finished item's id is not read. The whole download map is re-read
                        // and rebound so the adapter can mark the item as downloaded.
                        siteInfoMap = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfoMap();
                        adapter.setData(giphyResult, siteInfoMap, true);
                    } else {
                        LogUtil2.logError("MaterialGiphyFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    String materialID = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");
                    // onStart2 has already divided the progress by 10; this caps it at 100, so
                    // 1050 becomes 105 and then 100. Zero is skipped, so the pie is not redrawn
                    // empty.
                    if (process > 100) {
                        process = 100;
                    }
                    //更新进度
                    if (gridView != null && process != 0) {
                        // The pie view is found by the tag "process" plus the material id.
                        ProgressPieView ppv = (ProgressPieView) gridView.findViewWithTag("process" + materialID);
                        if (ppv != null) {
                            ppv.setProgress(process);
                        }
                    }
                    break;
                // A refresh hides the empty view, resets page to 1 and replaces the adapter data.
                // Case 11 below does the same for a load-more without those first two steps.
                case 10:
                    dismissProgress();
                    //当原数据为空的时候才去隐藏空提示布局
                    emptyView.setVisibility(View.GONE);
                    siteInfoMap = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfoMap();
                    //重新计算
                    page = 1;
                    if (adapter != null) {
                        //提交数据
                        adapter.setData(giphyResult, siteInfoMap, true);
                    }
                    //停止刷新
                    gridView.hideLoadMoreProgress();
                    break;
                case 11:
                    dismissProgress();
                    siteInfoMap = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfoMap();
                    if (adapter != null) {
                        adapter.setData(giphyResult, siteInfoMap, true);
                    }
                    gridView.hideLoadMoreProgress();
                    break;
                case 0: {
                    //获取搜索内容
                    searchText = msg.getData().getString("editsext_search");
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    // 新的搜索从头开始
                    offset = 0;
                    // A blank query returns to trending. Otherwise translateAndSearch searches
                    // with the English text, or with the original text if translation fails.
                    if (TextUtils.isEmpty(searchText)) {
                        requestGiphy(VSCommunityConfig.getserveurlByActionID("/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset);
                    } else {
                        // 翻译后再搜索
                        translateAndSearch();
                    }

                }
                break;
            }
        }
    };

    // giphy 请求内容数据解析处理
    private void requestGiphy(String path) {

        // With no network nothing is sent and the swipe spinner is stopped. The empty view and
        // toast appear only when the grid is empty.
        boolean isNetOn = NetworkUtil.isNetworkAvailable(context);
        if (!isNetOn) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }

                TimedToast.showResourceText(R.string.network_bad);
            }
            dismissProgress();
            return;
        }
        LogUtil2.logDebug("MaterialGiphyFragment", "path ==" + path);
        // giphy 数据请求
        ApiClient.loadGiphyData(path, new ImageLoader.DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {

                    // The first response becomes giphyResult. Later responses are parsed
                    // separately and merged into it.
                    if (giphyResult == null) {
                        giphyResult = new Gson().fromJson(obj.toString(), GiphyResult.class);
                    } else {
                        GiphyResult repeat = new Gson().fromJson(obj.toString(), GiphyResult.class);

                        // Only a search with zero hits shows the no-result toast. The current list
                        // then stays on screen, because nothing is cleared for an empty page.
                        if (!TextUtils.isEmpty(searchText) && repeat.getData().size() == 0) {
                            TimedToast.showText(getString(R.string.giphy_noresult));
                        }
                        //刷新的时候需要初始化数据
                        if (page == 1 && repeat.getData().size() > 0) {
                            // page is 1 for a refresh, a new search and a reload, so their results
                            // replace the list. A load-more runs with page 2 or more and appends.
                            giphyResult.getData().clear();
                        }
                        // giphy repeat add
                        if (repeat.getData().size() > 0) {
                            // After the merge, offset is set to the total item count, so the next
                            // load-more starts right after the last item shown.
                            giphyResult.getData().addAll(repeat.getData());
                        }
                    }
                    //下次请求的偏移
                    offset = giphyResult.getData().size();
                    // The result goes to uiHandler as code 10 after a refresh or code 11 after a
                    // load-more.
                    LogUtil2.logDebug("MaterialGiphyFragment", giphyResult.toString());

                    //刷新模式
                    if (loadMode == 0) {
                        //成功, 把msg信息传给handle
                        uiHandler.sendEmptyMessage(10);
                    }
                    //加载模式
                    else {
                        uiHandler.sendEmptyMessage(11);
                    }
                    if (TextUtils.isEmpty(searchText)) {
                        MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SUCCESS");
                    }
                } catch (Exception e) {
                    // A body that Gson cannot map to GiphyResult is reported like a network
                    // failure, with code 2.
                    e.printStackTrace();
                    //失败
                    uiHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed request posts code 2; the analytics event is logged only for trending
                // loads.
                LogUtil2.logDebug("MaterialGiphyFragment", error);
                //失败, 把msg信息传给handle
                uiHandler.sendEmptyMessage(2);
                if (TextUtils.isEmpty(searchText)) {
                    MobclickAgent.onEvent(context, "MATERIAL_GIPHY_FAILED");
                }
            }
        });
    }

    // 把搜索文本翻译成英文后再搜索giphy
    private void translateAndSearch() {
        // Same offline handling as requestGiphy, except the swipe spinner is left as it is.
        boolean isNetOn = NetworkUtil.isNetworkAvailable(context);
        if (!isNetOn) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);

                TimedToast.showResourceText(R.string.network_bad);
            }
            dismissProgress();
            return;
        }

        String q = searchText;// 源文本
        // The source language comes from the device setting; the target is always English.
        final String from = DeviceInfo.getLanguageKey();// 源语言
        final String to = "en";// 译文语言
        final String appId = "YOUR_BAIDU_APP_ID";// APP ID
        // salt is the current time in milliseconds, so each request carries a different signature.
        final String salt = String.valueOf(System.currentTimeMillis());// 时间戳作为salt
        final String token = "YOUR_BAIDU_APP_KEY";// 调取key

        // The MD5 signature covers the app id, the raw text, the salt and the key. It is taken
        // before q is URL-encoded below, so it signs the text as typed.
        String str = Md5Util2.md5(appId + q + salt + token, "UTF-8");

        try {
            // If encoding throws, q stays as typed and is sent unencoded.
            q = URLEncoder.encode(q, "UTF-8");
            LogUtil2.logDebug("MaterialGiphyFragment", "Translate =q=" + q);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String TranslatePath = VSCommunityConfig.getserveurlByActionID("/api/trans/vip/translate?q=") + q + "&from=" + from + "&to=" + to + "&salt=" + salt + "&appid=" + appId + "&sign=" + str;
        LogUtil2.logDebug("MaterialGiphyFragment", "TranslatePath ==" + TranslatePath);
        ApiClient.loadTranslation(TranslatePath, new ImageLoader.DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                LogUtil2.logDebug("MaterialGiphyFragment", "TranslatePath ==" + obj.toString());
                try {

                    GifTranslateResult qResultBean = new Gson().fromJson(obj.toString(), GifTranslateResult.class);

                    // Only the first translated segment is kept, and it replaces searchText, so
                    // later load-mores and refreshes search the English text.
                    searchText = qResultBean.getTrans_result().get(0).getDst();

                    page = 1;
                    // Case 0 reset offset to 0 before calling translateAndSearch, so this search
                    // starts at the first item.
                    String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                    requestGiphy(path);

                } catch (Exception e) {
                    // If the body cannot be parsed or has no segments, searchText still holds the
                    // original text, which is searched as typed.
                    e.printStackTrace();
                    page = 1;
                    String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                    requestGiphy(path);
                }
            }

            @Override
            public void onFailed(String error) {
                // When the translation request fails, the untranslated text is searched the same
                // way.
                page = 1;
                String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                requestGiphy(path);
            }
        });
    }

    /**
     * 接口请求的回调
     */
    @Override
    public void VideoShowActionApiCallBake(String action, int actionID, String msg) {
        LogUtil2.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        // Handles only the getThemes.htm action with actionID 1; any other call just closes the
        // loading dialog.
        if (action.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                JSONObject json = new JSONObject(msg);
                // A missing nextStartId key makes getInt throw, which is reported as failure code
                // 2.
                nextStartId = json.getInt("nextStartId");
                responseBody = msg;
                if (actionID == 1) {
                    LogUtil2.logError("MaterialGiphyFragment", "result" + msg);
                    //成功, 把msg信息传给handle
                    if (loadMode == 0) {
                        uiHandler.sendEmptyMessage(10);
                    }
                    //加载模式
                    else {
                        uiHandler.sendEmptyMessage(11);
                    }
                } else {
                    LogUtil2.logError("MaterialGiphyFragment", "获取失败,没有更新......");
                    //失败, 把msg信息传给handle
                    uiHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                //失败, 把msg信息传给handle
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            //请求失败取消显示dialog
            dismissProgress();
        }
    }


    /**
     * 下载进度更新
     **/
    @Override
    public void onStart2(Object smInfo) {

        SiteInfoBean temp = (SiteInfoBean) smInfo;

        if (null != temp) {

            // Incoming progress is divided by 10 with integer division, so 655 becomes 65; case 5
            // caps anything over 100.
            int process = temp.getProgress() / 10;

            // Posted to uiHandler rather than touching views here, so the pie view is updated on
            // the thread that owns uiHandler.
            Message message = uiHandler.obtainMessage();

            Bundle bundle = message.getData();

            bundle.putString("materialGiphyId", temp.materialGiphyId);
            bundle.putInt("process", process);
            LogUtil2.logError("MaterialGiphyFragment", "updateProcess==" + process);
            message.what = 5;
            uiHandler.sendMessage(message);
        }

    }

    /**
     * 下载错误提示
     **/
    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        // 将下载状态置为下载失败
        LogUtil2.logError("MaterialGiphyFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil2.logError("MaterialGiphyFragment", "msg为" + msg);
        SiteInfoBean temp = (SiteInfoBean) object;
        if (null != temp) {
            LogUtil2.logError("MaterialGiphyFragment", "bean.materialID为" + temp.materialGiphyId);
            LogUtil2.logError("MaterialGiphyFragment", "bean.state为" + temp.state);
            // State 6 marks the item as failed before it is handed to case 3.
            temp.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            // The bean is stored as a Serializable so that case 3 can read fileSize and
            // downloadLength from it.
            bundle.putSerializable("item", temp);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 下载完成
     **/
    @Override
    public void onFinish(Object object) {
        LogUtil2.logError("MaterialGiphyFragment", "updateFinish");
        SiteInfoBean temp = (SiteInfoBean) object;
        Bundle bundle = new Bundle();
        // Case 4 does not read this id; it rebinds the whole list.
        bundle.putString("materialGiphyId", temp.materialGiphyId);
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        uiHandler.sendMessage(message);
    }

    // view的监听事件
    @Override
    public void onClick(View v) {
        boolean netAvaiable;
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Reload starts again as a refresh at page 1, keeping the current offset and
                // searchText.
                netAvaiable = NetworkUtil.isNetworkAvailable(context);
                if (netAvaiable) {
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    if (TextUtils.isEmpty(searchText)) {
                        requestGiphy(VSCommunityConfig.getserveurlByActionID("/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset);
                    } else {
                        String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                        requestGiphy(path);
                    }
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    //取消加载进度
    private void dismissProgress() {
        // The dialog is dismissed only while the activity is alive, since dismissing a dialog
        // after its window is gone can throw.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    //滑动到底部加载更多
    @Override
    public void onLoadMore(int count, int page, int total) {
        // count is the number of items loaded, and integer division by pageSize gives the number
        // of full pages. For example, 50 items at page 2 gives 2 >= 2 and loads page 3. 40 items
        // gives 1 < 2 and stops, because the last page came back short.
        if (count / pageSize >= this.page) {
            boolean netAvaiable = NetworkUtil.isNetworkAvailable(context);
            if (netAvaiable) {
                // page rises before the request; case 2 lowers it again if the request fails.
                this.page++;
                //加载中
                gridView.showLoadMoreProgress();
                // loadMode 1 makes the success path post code 11, and the page above 1 makes
                // requestGiphy append rather than replace.
                loadMode = 1;
                if (TextUtils.isEmpty(searchText)) { // giphy获取列表
                    requestGiphy(VSCommunityConfig.getserveurlByActionID("/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset);
                } else {
                    //giphy 搜索
                    String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                    requestGiphy(path);
                }
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                gridView.hideLoadMoreProgress();
            }
        } else {
            gridView.hideLoadMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        boolean netAvaiable = NetworkUtil.isNetworkAvailable(context);
        if (netAvaiable) {
            this.page = 1;
            nextStartId = 0;
            loadMode = 0;
            // Resetting offset to 0 makes the request start at the first item, and page 1 makes
            // the result replace the list.
            offset = 0;
            if (TextUtils.isEmpty(searchText)) {
                requestGiphy(VSCommunityConfig.getserveurlByActionID("/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset);
            } else {
                //giphy 搜索
                String path = VSCommunityConfig.getserveurlByActionID("/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=") + pageSize + "&offset=" + offset + "&q=" + Uri.encode(searchText);
                requestGiphy(path);
            }
        } else {
            if (gridView != null) {
                // Stops the pull-to-refresh spinner, since no request will finish it.
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
        }

    }

    @Override
    public void onVisibleChanged(boolean b) {

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Uses activity, which onAttach sets before the view, and so the search box, exists.
        searchEdit.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
