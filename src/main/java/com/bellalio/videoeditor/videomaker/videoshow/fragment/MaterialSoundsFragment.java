/*
 * Shows a grid of sound material categories fetched from a server in pages, and opens a category's
 * screen when one is tapped. newInstance stores the arguments, onAttach creates the category
 * store, and onCreateView binds the views, listeners and adapter, then marks the view ready. The
 * first load runs only once the view is ready and the fragment is visible to the user, and only
 * while the adapter is empty. requestData posts the request on a background thread and sends the
 * reply to the handler, which parses it, sets each category's stored code, and replaces or appends
 * the adapter's list. Reload, pull-to-refresh and load-more share the paging fields nextStartId
 * and pageIndex.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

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
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialCategoryAdapter2;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ActivityLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialSoundsCategoryResult;
import com.bellalio.videoeditor.videomaker.videoshow.listener.CategoryRecordStore;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSoundsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {

    /**
     * Set in newInstance and set again in onAttach, so after attachment both fields refer to the
     * attached activity.
     */
    private Context context;
    private Activity activity;
    private SuperHeaderGridview gridView;
    private ProgressWheelDialog loadingDialog;
    private MaterialCategoryAdapter2 adapter;
    private View noDataView;
    private boolean pushOpen;
    private Button reloadButton;
    /**
     * Holds each category's last seen code under the name "sound_category"; the adapter,
     * onItemClick and the handler all read or write it.
     */
    private CategoryRecordStore dbHelper;
    /**
     * When 1, a tapped category opens for a result; the value also goes to the adapter and into
     * the "is_show_add_icon" extra.
     */
    private int categoryType;

    /**
     * Read only in log messages.
     */
    private int type;
    /**
     * Loading needs both flags to be true: viewReady is set at the end of setupAdapter, and
     * userVisible follows setUserVisibleHint.
     */
    private boolean viewReady = false;
    private boolean userVisible = false;

    /**
     * The context is cast to Activity, so it must be one. pushOpen is unboxed into the Bundle and
     * must not be null. The fields are read back from the arguments so they match what was stored.
     */
    public static MaterialSoundsFragment newInstance(Context context, int type, Boolean pushOpen, int category_type) {
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>initFragment");
        MaterialSoundsFragment f = new MaterialSoundsFragment();
        f.context = context;
        f.activity = (Activity)context;
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("categoryType", category_type);
        f.setArguments(b);
        f.type = f.getTypeArg();
        f.pushOpen = f.getPushOpenArg();
        f.categoryType=f.getCategoryTypeArg();
        return f;
    }

    /**
     * Each argument getter falls back to 0 or false when the fragment has no arguments.
     */
    private int getTypeArg() {
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    private boolean getPushOpenArg() {
        return getArguments() != null ? getArguments().getBoolean("pushOpen", false) : false;
    }
    private int getCategoryTypeArg(){
        return getArguments() != null ? getArguments().getInt("categoryType", 0) : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        super.onAttach(activity);
        // Created here, before onCreateView, because setupAdapter passes it to the adapter.
        dbHelper=new CategoryRecordStore(getActivity(), "sound_category");



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onCreateView");

        View view = inflater.inflate(R.layout.fragment_material_sounds, container, false);

        // Order matters: bindListeners and setupAdapter use the views that bindViews finds.
        bindViews(view);
        bindListeners();
        setupAdapter();

        return view;
    }

    private void bindViews(View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.material_music_listview);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloading starts again from the first page with startId 0 and mode 0, so the
                // reply replaces the list. The loading dialog already exists because setupAdapter
                // ran when the view was created.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    requestData(0);
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                }
            }
        });
    }

    private void setupAdapter() {
        // 设置下拉刷新的按钮的颜色
        gridView.setRefreshingColors(getResources().getColor(R.color.orange), getResources()
                        .getColor(R.color.blue), getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        gridView.setLoadMoreListener(this, 1);

        loadingDialog = ProgressWheelDialog.create(getActivity());
        // The dialog can be closed with back but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        adapter = new MaterialCategoryAdapter2(getActivity(), pushOpen, categoryType,dbHelper);
        gridView.setAdapter(adapter);

        // Set only after the dialog and adapter exist, because loadIfVisible uses both.
        viewReady = true;
        loadIfVisible();
    }

    /**
     * Requests only when the adapter is empty, so returning to a tab that already has data does
     * not fetch again. When offline, the no-data view is shown only if there is nothing to
     * display.
     */
    private void loadIfVisible() {
        if (viewReady && userVisible) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    requestData(0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    TimedToast.showResourceText(R.string.network_bad);
                }
                hideLoading();
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The dismiss is skipped when the activity is finishing or destroyed. The load-more
            // progress is hidden in every case.
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
        gridView.hideLoadMoreProgress();
    }

    /**
     * The startId sent with the next request. A fresh load resets it to 0, and the handler
     * replaces it with the server's nextStartId only when that value is positive.
     */
    private int nextStartId;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //get category item by position
        MaterialCategory s = adapter.getCategory(position);
        // A differing version code means the category changed since it was last opened. For
        // example, ver 3 and old 2: 3 is saved to the store, old becomes 3, and the grid redraws.
        if(s.getVer_code()!=s.getOld_code()){
            dbHelper.saveCategory(s);
            s.setOld_code(s.getVer_code());
            adapter.notifyDataSetChanged();
        }

        Bundle b=new Bundle();
        b.putInt("category_type", s.getId());
        b.putString("categoryTitle", s.getName());
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("is_show_add_icon", categoryType);
        // Category type 1 opens the screen for a result with request code 0; onActivityResult here
        // only calls super.
        if(categoryType==1){
            ActivityLauncher.openSoundCategoryForResult(getActivity(), b, 0);
        }else {
            ActivityLauncher.openSoundCategory(getActivity(), b);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);

        // This can arrive before onCreateView. Then viewReady is still false, and setupAdapter's
        // own call to loadIfVisible performs the deferred load.
        if (isVisibleToUser) {
            // Records visibility and loads if the view has already finished setup.
            userVisible = true;
            loadIfVisible();
        } else {
            userVisible = false;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume and pause are reported for the host activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page in replace mode. When offline, the spinner is
        // stopped here because no request will reply.
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex = 1;
            nextStartId = 0;
            loadMode = 0;
            requestData(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.showResourceAt(R.string.network_bad, -1, 0);
        }
    }

    /**
     * Counts the pages requested so far; onLoadMore uses it only to decide whether another page is
     * due.
     */
    private int pageIndex = 1;                                            //加载到第几页
    private int pageSize = 50;
    private int loadMode;

    @Override
    public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with pageSize 50 and pageIndex 1: firstVisibleItem 49 gives 0, which is below 1,
        // so the progress is hidden. firstVisibleItem 50 gives 1, so pageIndex becomes 2 and mode
        // 1 is requested; the next page then needs firstVisibleItem of at least 100.
        if ((firstVisibleItem / pageSize) >= pageIndex) {//未加载完第pageIndex页
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                gridView.showLoadMoreProgress();
                // The mode passed to requestData travels with the reply, and the handler reads it
                // to choose between appending and replacing.
                loadMode = 1;
                // The next page is selected by nextStartId from the previous reply, not by
                // pageIndex.
                requestData(1);
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                gridView.hideLoadMoreProgress();
            }
        } else {
            gridView.hideLoadMoreProgress();
        }
    }


    /**
     * @param loadMode : 0---表示下拉刷新,1---表示加载下一页
     */
    private void requestData(final int loadMode) {
        // When offline with data already shown, nothing happens and the current list stays.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.showResourceText(R.string.network_bad);
                hideLoading();
            }
        } else {

            // The request runs off the main thread. Its result goes through the handler so the
            // views are updated on the thread that created the handler. If an exception is thrown,
            // an empty message is sent.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // nextStartId is read here on the background thread, at the moment the
                        // request is built.
                        JSONObject jsonObj_1 = new JSONObject();
                        jsonObj_1.put("startId", nextStartId);//下一级起始ID
                        jsonObj_1.put("lang", VideoEditorApplication.currentLangCountry);//语言
                        jsonObj_1.put("versionCode", VideoEditorApplication.versionCode);
                        jsonObj_1.put("versionName", VideoEditorApplication.versionName);//版本名字
                        jsonObj_1.put("actionId", "/soundClient/getSoundTypeList.htm?");//服务类标识
                        jsonObj_1.put("osType", 1);//手机系统
                        jsonObj_1.put("pkgName", VideoEditorApplication.appPackageName);
                        String request_data = ApiClient.postRequest("/soundClient/getSoundTypeList.htm?", jsonObj_1.toString());

                        // A null reply throws here when toString is called; the catch below turns
                        // that into an empty message.
                        LogUtil2.logError("MaterialSoundsCategortFragment", request_data.toString());

                        // what 1 selects the handler's only case, and arg1 carries the load mode
                        // so the handler knows whether to replace or append.
                        Message m = new Message();
                        m.what = 1;
                        m.arg1 = loadMode;
                        Bundle code = new Bundle();
                        code.putString("request_data", request_data);
                        m.setData(code);
                        handler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty message has arg1 0 and no "request_data", so the handler treats
                        // it as a failed reply.
                        handler.sendEmptyMessage(1);
                    }

                }
            }).start();
        }
    }

    /**
     * 线程间传递数据
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The loading indicators are hidden first, whether the reply succeeds or
                    // fails.
                    hideLoading();
                    Bundle bundle = msg.getData();
                    String request_data = bundle.getString("request_data");

                    // A failed or empty reply leaves the list unchanged; the warning and the
                    // no-data view appear only when the list is empty.
                    if (request_data == null || request_data.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            TimedToast.showResourceText(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The no-data view is hidden before parsing, even if retCode later reports
                        // failure.
                        noDataView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonobj = new JSONObject(request_data);
                            int ret = -1;
                            int nextStartId_1 = 0;
                            // A missing "nextStartId" or "retCode" throws JSONException, which is
                            // caught below and leaves the adapter unchanged. A value of 0 keeps
                            // the previous startId.
                            nextStartId_1 = jsonobj.getInt("nextStartId");
                            if (nextStartId_1 > 0) {
                                nextStartId = nextStartId_1;    //获得下一个层次的列表
                            }
                            ret = jsonobj.getInt("retCode");
                            // Only retCode 1 is treated as success; any other code shows the
                            // network warning and keeps the current list.
                            if (ret != 1) {
                                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                            } else {
                                // Gson maps the whole reply, and the category list is taken from
                                // its sound type list.
                                MaterialSoundsCategoryResult result = new Gson()
                                        .fromJson(request_data, MaterialSoundsCategoryResult.class);
                                List<MaterialCategory> categoryList = result.getSoundTypelist();

                                //设置旧code
                                for(int i=0;i<categoryList.size();i++){
                                    MaterialCategory s=categoryList.get(i);
                                    s.setOld_code(dbHelper.getCategoryCode(s.getId()));
                                }

                                // Mode 0 (first page, reload or refresh) replaces the list; mode 1
                                // (load more) appends to it.
                                if (msg.arg1 == 0) {
                                    adapter.setCategories(categoryList);
                                } else {
                                    adapter.appendCategories(categoryList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The destroy and detach callbacks only log, with type as the tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialSoundsCategortFragment", type + "===>onDetach");
    }
}
