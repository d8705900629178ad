/*
 * Shows music categories in a header grid with a horizontal tag strip on top. The categories come
 * page by page from the server's music-type endpoint or, on a first load, from a cached copy of
 * the response. Loading starts only once both the view exists and the fragment is visible, via
 * loadIfReady; loadCategories then either replays the cache or sends the request on a worker
 * thread, and each load that proceeds reports back to the handler as a what-1 message. When a
 * result replaces the list, the handler stores the response and its version in AppSettings,
 * rebuilds the tags behind a leading all-tags entry, and marks each category with the code
 * remembered in the local record store. Clicks on tags or categories open further screens, for a
 * result when showAddIcon is 1.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ActivityLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialMusicAllTagActivity;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MusicCategoryAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MusicTagAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ConfigConstants;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialMusicCategoryResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicTag;
import com.bellalio.videoeditor.videomaker.videoshow.listener.CategoryRecordStore;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener, OnLoadMoreListener {

    /**
     * Created in onAttach under the "music_category" key; it supplies the code each category had
     * when last opened and records a category again when it is opened with a new code.
     */
    private  CategoryRecordStore localStore;
	private int materialType;
	private Context context;
	private Activity activity;
	private SuperHeaderGridview gridView;
	private MusicCategoryAdapter categoryAdapter;
	private View tagHeaderView;
    private MusicTagAdapter tagAdapter;
    private View noDataView;
	private Button reloadButton;

	/**
	 * Sent as startId with each request; it is reset to 0 for a fresh load and advanced by the
	 * handler only when the server returns a positive value.
	 */
	private int nextStartId;
    private ProgressWheelDialog loadingDialog;
    private boolean pushOpen;
    private int showAddIcon;
    /**
     * Both flags must be true before loadIfReady fetches anything, because the visibility hint can
     * arrive before or after onCreateView.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    /**
     * pageIndex counts the pages requested so far; onLoadMore compares it with how many full pages
     * of pageSize the list already holds.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    /**
     * 0 replaces the list, tags and cache; 1 appends to the list.
     */
    private int loadMode = 0;
    /**
     * Holds the cached response replayed by loadCategories; the handler reads its own copy from
     * the message bundle.
     */
    private String requestData;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cache replays, server responses and failed requests all arrive here, so the
                // dialog and the load-more footer are cleared first.
                case 1:

                    finishLoading();
                    String requestData = msg.getData().getString("request_data");
                    // An empty or missing payload, as sent after a request throws, shows the
                    // no-data view and toast only when nothing is listed yet.
                    if (requestData != null && !requestData.equals("")) {
                        noDataView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(requestData);
                            int nextStartId = jsonObject.getInt("nextStartId");
                            // A value of 0 or less leaves the cursor unchanged, so the next page
                            // request reuses the last positive startId.
                            if (nextStartId > 0)
                                MaterialMusicCategoryFragment.this.nextStartId = nextStartId;

                            // Any retCode other than 1 leaves the lists as they are and shows the
                            // network error toast; parse errors are printed and otherwise ignored.
                            if (jsonObject.getInt("retCode") == 1) {
                                MaterialMusicCategoryResult result = new Gson().fromJson(requestData, MaterialMusicCategoryResult.class);
                                List<MaterialCategory> categories = result.getMusicTypelist();

                                for (int i = 0; i < categories.size(); i++) {
                                    MaterialCategory category = categories.get(i);
                                    // old_code is the code saved in the local store when the
                                    // category was last opened; onItemClick compares it with
                                    // ver_code.
                                    category.setOld_code(localStore.getCategoryCode(category.getId()));
                                }

                                // arg1 is 2 only for next-page requests; a cache replay leaves
                                // arg1 at 0 and a refresh sends 1, and both of those replace the
                                // list.
                                if (msg.arg1 != 2) {
                                    AppSettings.setMusicCategoryCache(activity,requestData);
                                    categoryAdapter.setCategories(categories);
                                    // The tag strip always begins with a synthetic entry of id 0,
                                    // which the tag click listener treats as the entry that opens
                                    // the all-tags screen.
                                    List<MusicTag> tags = new ArrayList<MusicTag>();
                                    MusicTag allTag = new MusicTag();
                                    allTag.setId(0);
                                    allTag.setName(getString(R.string.all_tags));
                                    tags.add(allTag);
                                    if (result.getMusicTaglist() != null && result.getMusicTaglist().size() > 0) {
                                        tags.addAll(result.getMusicTaglist());
                                    }
                                    // The header was added hidden in onCreateView and becomes
                                    // visible only here, once a replacing result has arrived.
                                    tagHeaderView.setVisibility(View.VISIBLE);
                                    tagAdapter.setTags(tags);
                                    // Recording the current version lets the next first load
                                    // replay this cached response instead of contacting the
                                    // server.
                                    AppSettings.setMusicCategoryCacheVersion(activity,ConfigConstants.musicCategoryVersion);
                                } else {
                                    categoryAdapter.appendCategories(categories);
                                }
                            } else {
                                TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                        TimedToast.showResourceText(R.string.network_bad);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
	
	/**
	 * The arguments are put into a bundle and immediately read back into fields; the context must
	 * be an Activity because of the cast.
	 */
	public static MaterialMusicCategoryFragment newInstance(Context context,int type,Boolean pushOpen,int is_show_add_icon){
		LogUtil2.logInfo("MaterialMusicCategoryFragment",type+"===>initFragment");
		MaterialMusicCategoryFragment pageFragment = new MaterialMusicCategoryFragment();
		pageFragment.context = context;
        pageFragment.activity = (Activity)context;
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("is_show_add_icon", is_show_add_icon);
		pageFragment.setArguments(bundle);
        pageFragment.materialType = pageFragment.getMaterialType();
        pageFragment.pushOpen = pageFragment.getPushOpen();
        pageFragment.showAddIcon = pageFragment.getShowAddIcon();
		return pageFragment;
	}
	
	/**
	 * Each getter returns its default when no arguments are set: type 0, pushOpen false and
	 * is_show_add_icon 0.
	 */
	private int getMaterialType(){
	    Bundle args = getArguments();
	    return args != null ? args.getInt("type", 0) : 0;
	}

    private boolean getPushOpen(){
        Bundle args = getArguments();
        return args != null ? args.getBoolean("pushOpen", false) : false;
    }

    private int getShowAddIcon(){
        Bundle args = getArguments();
        return args != null ? args.getInt("is_show_add_icon", 0) : 0;
    }
	
	@Override
	public void onAttach(Activity a) {
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onAttach");
		this.activity = a;
		this.context = this.activity;
		super.onAttach(a);

        // Built after super.onAttach, so getActivity() already returns the host.
        localStore = new CategoryRecordStore(getActivity(), "music_category");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onDetach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onCreateView");
		View view = inflater.inflate(R.layout.fragment_material_music, container, false);
        gridView = (SuperHeaderGridview) view.findViewById(R.id.gv_material_music_category);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red)
        );
        gridView.setLoadMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        // The header is inflated without a parent and added hidden above the grid rows.
        tagHeaderView = LayoutInflater.from(activity).inflate(R.layout.layout_tag_header, null);
        gridView.getList().addHeaderView(tagHeaderView);
        tagHeaderView.setVisibility(View.INVISIBLE);
        RecyclerView hlvMusicTag = (RecyclerView) tagHeaderView.findViewById(R.id.hlv_music_tag);
        tagAdapter = new MusicTagAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hlvMusicTag.setLayoutManager(layoutManager);
        hlvMusicTag.setAdapter(tagAdapter);
        tagAdapter.setOnTagClickListener(new MusicTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // Position 0 is the synthetic all-tags entry built in the handler; any other
                // position reads the MusicTag stored on the clicked holder's layout.
                if (position == 0) {
                    MobclickAgent.onEvent(context, "ALL_TAG_CLICK");
                    Intent allTagIntent = new Intent(context, MaterialMusicAllTagActivity.class);

                    Bundle allTagBundle = new Bundle();
                    allTagBundle.putBoolean("pushOpen", pushOpen);
                    allTagBundle.putInt("is_show_add_icon",showAddIcon);
                    allTagIntent.putExtras(allTagBundle);
                    // With showAddIcon 1 the screen is opened for a result, with request code 0,
                    // from the host activity; otherwise it is started normally.
                    if(showAddIcon == 1){
                        ((Activity) context).startActivityForResult(allTagIntent,0);
                    }else {
                        context.startActivity(allTagIntent);
                    }
                } else {
                    MusicTagAdapter.MusicTagHolder holder = (MusicTagAdapter.MusicTagHolder) view.getTag();
                    MusicTag tag = (MusicTag) holder.tagLayout.getTag();
                    MobclickAgent.onEvent(context, "TAG_CLICK", tag.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
                    bundle.putInt("category_type", tag.getId());
                    // The tag name gets a leading '#', so a tag named Piano opens a screen titled
                    // #Piano.
                    bundle.putString("categoryTitle", "#" + tag.getName());
                    bundle.putString("tag_name", tag.getName());
                    bundle.putBoolean("pushOpen", pushOpen);
                    bundle.putInt("is_show_add_icon", showAddIcon);

                    if(showAddIcon == 1){
                        ActivityLauncher.openMusicCategoryForResult(context, bundle, 0);
                    }else{
                        ActivityLauncher.openMusicCategory(context, bundle);
                    }
                }
            }
        });
        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

        loadingDialog = ProgressWheelDialog.create(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reload resets the cursor and page count and passes 1, so the result replaces the
                // list, tags and cache.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadCategories(1);
                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
        });
        // The adapter is created after the views and the dialog, so loadIfReady below can check
        // its count and show the dialog.
        categoryAdapter = new MusicCategoryAdapter(getActivity(), pushOpen, showAddIcon,localStore);
        gridView.setAdapter(categoryAdapter);



        // Marking the view as created and trying to load here covers the case where the visibility
        // hint arrived before the view existed.
        viewCreated = true;
        loadIfReady();
		return view;
	}
	
    private void loadIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                // Only an empty list triggers a load, so returning to a filled page fetches
                // nothing; passing 0 lets loadCategories use the cache.
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    loadCategories(0);
                }
            } else {
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    TimedToast.showResourceText(R.string.network_bad);
                }
                // Offline, the indicators are cleared even when the list already has content.
                finishLoading();
            }
        }
    }

    /**
     * The loadMode argument only decides whether the cache may be used: 0 allows it, while 1
     * (refresh or reload) and 2 (next page) always go to the server. It travels with the result
     * as arg1, and only 2 appends.
     */
    private void loadCategories(final int loadMode) {
        // on a first load, use the cached category list while its version is current
        if(loadMode == 0 && ConfigConstants.musicCategoryVersion == AppSettings.getMusicCategoryCacheVersion(activity) && nextStartId == 0
                && (!AppSettings.getMusicCategoryCache(activity).isEmpty())){
            requestData = AppSettings.getMusicCategoryCache(activity);
            LogUtil2.logError("MaterialMusicCategoryFragment", requestData.toString());
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("request_data", requestData);
            message.setData(bundle);
            handler.sendMessage(message);

        }else {
            // The version is recorded by the handler once a first page arrives.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                // Offline with categories already listed, nothing is shown and the refresh spinner
                // is left as it is.
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    if (gridView != null) {
                        gridView.getSwipeToRefresh().setRefreshing(false);
                    }
                    TimedToast.showResourceText(R.string.network_bad);
                    finishLoading();
                }
            }else {
                // The request runs off the main thread and its result reaches the views through
                // the handler. If the request throws, an empty message is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject requestObject = new JSONObject();
                            // nextStartId is read on this worker thread at the moment the request
                            // is built.
                            requestObject.put("startId", nextStartId);
                            requestObject.put("lang", VideoEditorApplication.currentLangCountry);
                            requestObject.put("versionCode", VideoEditorApplication.versionCode);
                            requestObject.put("versionName", VideoEditorApplication.versionName);
                            requestObject.put("actionId", "/musicClient/getMusicTypeList.htm?");
                            requestObject.put("osType", 1);
                            requestObject.put("pkgName", VideoEditorApplication.appPackageName);

                            String content = requestObject.toString();
                            String requestData = ApiClient.postRequest("/musicClient/getMusicTypeList.htm?", content);
                            LogUtil2.logError("MaterialMusicCategoryFragment", requestData.toString());
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = loadMode;
                            Bundle bundle = new Bundle();
                            bundle.putString("request_data", requestData);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }
        }
    }
	
	/**
	 * Dismisses the dialog only while the host activity is alive, but always hides the load-more
	 * footer, so gridView must already exist.
	 */
	private void finishLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			if(activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
				loadingDialog.dismiss();
			}
        }
        gridView.hideLoadMoreProgress();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted by 2 before the lookup, so position 2 maps to the adapter's
        // first category.
        MaterialCategory category = categoryAdapter.getCategory(position - 2);
        // When the version code differs from the one last saved, the category is saved again and
        // redrawn with its stored code set to the current one.
        if (category.getVer_code() != category.getOld_code()) {
            localStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            categoryAdapter.notifyDataSetChanged();
        }
		MobclickAgent.onEvent(context, "CATEGORY_CLICK", category.getName());
		Bundle bundle = new Bundle();
		bundle.putString("material_music_tag_from", "materialMusicCategory");
		bundle.putInt("category_type", category.getId());
		bundle.putString("categoryTitle", category.getName());
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("is_show_add_icon", showAddIcon);
        if(showAddIcon == 1){
            ActivityLauncher.openMusicCategoryForResult(getActivity(), bundle, 0);
        }else {
            ActivityLauncher.openMusicCategory(getActivity(), bundle);
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil2.logInfo("MaterialMusicCategoryFragment",materialType+"===>" + "setUserVisibleHint="+isVisibleToUser);
		if(isVisibleToUser){
		    visibleToUser = true;
		}else{
		    visibleToUser = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
		// Calling loadIfReady on every hint starts the first load once the fragment becomes
		// visible with its view already created.
		loadIfReady();
	}

	@Override
    public void onResume() {
        super.onResume();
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
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Resets the cursor and the page count before loading, so the refreshed list starts
			// again from the first page.
			pageIndex = 1;
			nextStartId = 0;
			loadMode = 0;
			loadCategories(1);
		} else {
			// Offline, the pull-to-refresh spinner is stopped here because no result message will
			// arrive.
			if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
    }

    @Override
    public void onLoadMore(int itemCount, int lastVisiblePosition, int maxLastVisiblePosition) {
        // Example with pageSize 50 and pageIndex 1: 50 items give 50 / 50 = 1, which is at least
        // 1, so page 2 is requested; 49 items give 0, so only the footer is hidden.
        if (itemCount / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                gridView.showLoadMoreProgress();
                loadMode = 1;
                // Passing 2 makes the handler append the returned categories to the list instead
                // of replacing it.
                loadCategories(2);
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                gridView.hideLoadMoreProgress();
            }
        } else {
            gridView.hideLoadMoreProgress();
        }
    }
}
