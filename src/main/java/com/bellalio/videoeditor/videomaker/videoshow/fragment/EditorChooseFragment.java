/*
 * Lists media folders (videos, images or both) for the user to pick from, and lets the user open
 * another app's content picker instead. Arguments from newInstance are read when the fragment
 * attaches. onCreateView binds the list and calls loadData. That either reuses a folder list
 * cached in static fields of MainActivity, or queries, sorts and caches folders on a worker thread
 * and hands them to the adapter through the main-thread handler. Two flags, dataLoaded and
 * viewCreated, let setUserVisibleHint start loading when a page becomes visible after its view
 * exists. Item clicks are published on MessageBus, and picker results go to the host activity.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EditListAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaQuery;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ImageDetailInfo;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MediaFolder;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host must be an EditorChooseActivityTab: readArguments and onCreateView cast to it, and
 * progress, analytics and picker results all go through it.
 */
public class EditorChooseFragment extends Fragment implements AdapterView.OnItemClickListener {
    private EditorChooseActivityTab activity;


    /**
     * Its onMessage only reads the topic, and no call in this class subscribes it to a bus.
     */
    private RefreshListener refreshListener = new RefreshListener();
    private EditListAdapter adapter;
    /**
     * Holds the folders behind the adapter. On a cache hit it is the very list held by
     * MainActivity, so refreshAdapter's removals also change that cache.
     */
    List<MediaFolder> mediaList;
    /**
     * True once loading has started, not when items arrive; loadData sets it right after launching
     * the asynchronous query.
     */
    private boolean dataLoaded;
    /**
     * These defaults hold until readArguments overwrites them, so the filterType logged at the
     * start of onAttach is still 1.
     */
    private String loadType = "video";
    private int filterType = 1;
    private ProgressWheelDialog helper;

    private boolean recordResult;

    private String bottomShow = "false";
    private String editorType = "editor_all";

    /**
     * Bound to the Looper of the thread that constructs the fragment. The worker threads post
     * through it so that adapter and view changes run on that thread.
     */
    private Handler handler = new Handler();
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).cacheOnDisk(false).considerExifParams(false)
            .build();
    private boolean viewCreated = false;
    private ViewGroup footerView;

    /**
     * The bundle keys written here must match the ones readArguments reads back; a mismatch leaves
     * the defaults in place.
     */
    public static EditorChooseFragment newInstance(String loadType, int filterType, String editorType, String bottomShow, Boolean recordResult) {
        EditorChooseFragment fragment = new EditorChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("load_type", loadType);
        bundle.putInt("filterType", filterType);
        bundle.putString("editor_type", editorType);
        bundle.putString("bottom_show", bottomShow);
        bundle.putBoolean("isRecordResult", recordResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil2.logInfo("EditorChooseFragment", filterType + "onAttach context");
        // The Context overload reads arguments on every call, while the Activity overload below
        // does so only below API 23.
        readArguments((Activity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            LogUtil2.logInfo("EditorChooseFragment", filterType + "onAttach activity");
            readArguments(activity);
        }

    }

    /**
     * Casting the host to EditorChooseActivityTab throws ClassCastException under any other
     * activity. Resetting dataLoaded makes a fresh attach load again.
     */
    private void readArguments(Activity activity) {
        this.activity = (EditorChooseActivityTab) activity;
        if (getArguments() != null) {
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            recordResult = getArguments().getBoolean("isRecordResult");
        }
        dataLoaded = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        // adapter is null if no view was ever created, hence the check.
        if (adapter != null) adapter.clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list view is gone, so the next view creation must rebuild it.
        dataLoaded = false;
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("EditorChooseFragment", filterType + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("EditorChooseFragment", filterType + "onCreateView");
        prepare();
        helper = ProgressWheelDialog.create(activity);
        View view = inflater.inflate(R.layout.fragment_editor_choose, container, false);
        bindViews(view);
        viewCreated = true;
        // Fallback for when no attach callback has stored the host yet; loadData and the adapter
        // need it.
        if (activity == null)
            activity = (EditorChooseActivityTab) getActivity();

        // Runs on every view creation, so a recreated view always gets a new footer and adapter.
        loadData();
        return view;
    }

    private ListView listView;

    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.editor_list);
        listView.setOnItemClickListener(EditorChooseFragment.this);
    }

    /**
     * A cache hit needs three things: a non-empty MainActivity.pendingText, a loadType equal to
     * that branch's type, and a non-empty cached list for the type. For example, loadType "video"
     * with secondaryItems holding 5 folders reuses them without a query. Any other loadType, or an
     * empty cache, falls through to loadClips.
     */
    public void loadData() {
        LogUtil2.logInfo("EditorChooseFragment", filterType + "initData");
        addFooter();
        adapter = new EditListAdapter(activity);
        listView.setAdapter(adapter);
        if (!MainActivity.pendingText.isEmpty() && loadType.equals("image/video") && MainActivity.primaryItems != null && MainActivity.primaryItems.size() > 0) {
            MainActivity.pendingText = "image/video";
            mediaList = MainActivity.primaryItems;
            refreshAdapter();
        } else if (!MainActivity.pendingText.isEmpty() && loadType.equals("video") && MainActivity.secondaryItems != null && MainActivity.secondaryItems.size() > 0) {
            MainActivity.pendingText = "video";
            mediaList = MainActivity.secondaryItems;
            refreshAdapter();
        } else if (!MainActivity.pendingText.isEmpty() && loadType.equals("image") && MainActivity.tertiaryItems != null && MainActivity.tertiaryItems.size() > 0) {
            MainActivity.pendingText = "image";
            mediaList = MainActivity.tertiaryItems;
            refreshAdapter();
        } else {
            loadClips(loadType, filterType);
        }
        dataLoaded = true;
    }

    /**
     * Runs on a worker thread and synchronizes on the list itself. The loop walks backwards so
     * that a removal does not shift items still to be visited. Folders with folderType -1 are
     * dropped only when their mediaType is 1 and are otherwise kept untouched. The adapter is
     * updated afterwards on the handler thread. When recordResult is true, the list is shown as
     * is.
     */
    private void refreshAdapter() {
        new Thread() {
            @Override
            public void run() {
                if (!recordResult) {
                    final List<MediaFolder> list = mediaList;
                    synchronized (list) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            MediaFolder mediaFolder = list.get(i);
                            if (mediaFolder.folderType == -1) {
                                if (mediaFolder.mediaType == 1) {
                                    list.remove(mediaFolder);
                                }
                                continue;
                            }

                            //将排序数据置零
                            for (ImageDetailInfo imageDetailInfo : mediaFolder.images) {
                                if (imageDetailInfo.sequence > 0)
                                    imageDetailInfo.sequence = 0;
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(mediaList);
                    }
                });

            }
        }.start();
    }

    /**
     * The footer holds the manual-search entry plus a spacer one quarter of the screen high; a
     * 1920-pixel-high screen gives a 480-pixel spacer.
     */
    private void addFooter() {
        footerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.choose_tail_layout, null);
        footerView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View paramView) {
                        if (activity == null) {
                            activity = (EditorChooseActivityTab) getActivity();
                        }
                        MobclickAgent.onEvent(activity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                        MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "OUTPUT_REVERSE_VIDEO_BY_TOOL");
                        openPicker();
                    }
                });
        View View = footerView.findViewById(R.id.ln_choose_space);
        int dis = getResources().getDisplayMetrics().heightPixels / 4;
        View.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dis));
        listView.addFooterView(footerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("EditorChooseFragment", filterType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // viewCreated guards against the hint arriving before onCreateView, when listView does
            // not exist yet. dataLoaded stops a second load while the view lives.
            if (!dataLoaded && viewCreated)
                loadData();
        } else {
            if (dataLoaded) {
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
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

    private class RefreshListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            int topic = message.getTopic();
        }
    }

    private void prepare() {
    }

    private void release() {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.editor_list:
                // Positions at or beyond the folder count, such as a footer row placed after them,
                // publish nothing. Topic 30 carries the tapped position.
                if (position < mediaList.size()) {
                    MessageBus.getInstance().publish(30, position);
                }
                break;
        }


    }

    /**
     * The footer is hidden and the host shows progress until the query ends. On success, the list
     * for type "image/video", "video" or "image" is copied into a new ArrayList in the matching
     * MainActivity field, so later visits can skip the query. Other types are not cached. On
     * failure, only the progress is hidden and the footer stays hidden.
     */
    private void loadClips(final String type, final int filter) {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        activity.showProgress();
        queryClipsAsync(filter, new ImageLoader.DataCallback() {

            @Override
            public void onSuccess(Object data) {
                List<MediaFolder> mPathFolders = (List<MediaFolder>) data;
                mediaList = mPathFolders;
                if (type.equals("image/video")) {
                    MainActivity.primaryItems = new ArrayList<>();
                    MainActivity.primaryItems.addAll(mediaList);
                } else if (type.equals("video")) {
                    MainActivity.secondaryItems = new ArrayList<>();
                    MainActivity.secondaryItems.addAll(mediaList);
                } else if (type.equals("image")) {
                    MainActivity.tertiaryItems = new ArrayList<>();
                    MainActivity.tertiaryItems.addAll(mediaList);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        adapter.setItems(mediaList);
                        //清除进度框
                        activity.hideProgress();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LogUtil2.logWarning("EditorChooseFragment", " loadExtractClipDate 查询出错！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                });
            }
        });
    }

    /**
     * The callback runs on the worker thread, not the main thread. A null folder list makes
     * sortClips throw, and the catch then reports onFailed. Any other exception in the try,
     * including one thrown from onSuccess, is reported the same way.
     */
    public void queryClipsAsync(final int filterType, final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaFolder> folderList;
                try {
                    long time = System.currentTimeMillis();
                    folderList = MediaQuery.queryFolders(activity, filterType);
                    LogUtil2.logInfo("EditorChooseFragment", "query start time==" + (System.currentTimeMillis() - time));
                    long time2 = System.currentTimeMillis();
                    sortClips(SettingsUtil.getFolderSortType(activity),folderList);
                    LogUtil2.logInfo("EditorChooseFragment", "sort first ==" + (System.currentTimeMillis() - time2));
                    if (folderList != null)
                        callback.onSuccess(folderList);
                    else callback.onFailed("ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();

    }

    /**
     * Sort type 0 orders folders by image count, largest first. For 10 images against 3, the
     * result is 3 - 10 = -7, so the 10-image folder comes first. Any other sort type orders by
     * name with String.compareTo, which is case-sensitive, so "B" precedes "a". In both modes,
     * folders missing the compared field go last and compare equal among themselves.
     */
    private void sortClips(final int sortType, final List<MediaFolder> clips) {
        Collections.sort(clips, new Comparator() {
            @Override
            public int compare(Object clip1, Object clip2) {
                return compareClips((MediaFolder) clip1, (MediaFolder) clip2);
            }

            public int compareClips(MediaFolder folder1, MediaFolder folder2) {
                int flag;
                if (sortType == 0) {
                    if ((folder1 == null || folder1.images == null) && (folder2 == null || folder2.images == null)) {
                        flag = 0;
                    } else if (folder2 == null || folder2.images == null) {
                        flag = -1;
                    } else if (folder1 == null || folder1.images == null) {
                        flag = 1;
                    } else {
                        flag = folder2.images.size() - folder1.images.size();
                    }
                } else {
                    if ((folder1 == null || folder1.name == null) && (folder2 == null || folder2.name == null)) {
                        flag = 0;
                    } else if (folder2 == null || folder2.name == null) {
                        flag = -1;
                    } else if (folder1 == null || folder1.name == null) {
                        flag = 1;
                    } else {
                        flag = folder1.name.compareTo(folder2.name);
                    }
                }
                return flag;
            }
        });
    }

    /**
     * "editor_photo" overrides the type to images only. EXTRA_MIME_TYPES lists the allowed types on
     * the other paths. The result returns to the host activity with request code 1001, not to this
     * fragment.
     */
    private void openPicker() {
        Intent intent = new Intent();
        if (bottomShow.equals("false")) {
            intent.setType("video/*;");
            String[] mimetypes = {"video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        } else if (!editorType.equals("editor_photo")) {
            intent.setType("*/*");
            String[] mimetypes = {"video/*", "image/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        if (editorType.equals("editor_photo")) {
            intent.setType("image/*");
        }

        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 1001);
    }
}
