/*
 * Lists the user's saved videos from VideoDao in a ListView, pages of pageSize rows at a time, and
 * supports long-press multi-select with batch delete. The first load runs only once the view
 * exists and the page is visible: loadVideosFromDb queries on a worker thread, and the result is
 * posted back to the main-thread handler, which may insert one ad placeholder row. Later pages are
 * fetched by the scroll listener on worker threads and appended through handleMessage. adOffset,
 * pageCount and canLoadMore keep database offsets and page fetches consistent. MessageBus topic 24
 * reports the selection count and topic 25 the end of select mode, while topics 26 and 27 arrive
 * from outside to trigger deletion or cancel.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MyStudioVideosAdapter2;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MyStudioBatchDeleteInfo;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoItem;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class MyStudioFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private View footerView;
    private ProgressBar loadingBar;

    private LinearLayout emptyLayout;//空布局
    private TextView createOneText;//创建按钮

    private VideoDao videoDao;

    private Activity activity;

    /**
     * Passed to startActivityForResult in startEditorIntent. Android delivers no result for a
     * negative request code, so -1 means fire-and-forget unless a caller sets it first.
     */
    public int requestCode = -1;

    private int pageSize = 10;

    /**
     * Total number of database pages, computed as ceil(count / pageSize); for example, 23 videos
     * give 2 + 1 = 3. While it stays 1 the scroll listener never fetches more.
     */
    private int pageCount = 1;

    /**
     * Only one background page fetch may be pending at a time. onScroll clears this flag and
     * handleMessage sets it again after appending the page.
     */
    private boolean canLoadMore = true;

    private MyStudioVideosAdapter2 adapter;
    private boolean dataLoaded;
    /**
     * The row whose long press started select mode. The next click on that same row leaves it
     * selected and resets this to -1 instead of toggling it.
     */
    private int selectedPosition;//选择当前的position

    /**
     * Becomes 1 once an ad placeholder has been inserted into the list. It is subtracted from row
     * counts so that database offsets count only real videos.
     */
    private int adOffset = 0;

    /**
     * This flag and visible must both be true before loadVideos queries. The first load can
     * therefore come from either onCreateView or setUserVisibleHint, whichever happens last.
     */
    private boolean viewCreated = false;

    private boolean visible = false;
    public boolean selectMode = false;
    /**
     * Items ticked in select mode. deleteSelected deletes them, and exitSelectMode clears their
     * isSelect flags and then empties the list.
     */
    final List<VideoItem> selectedItems = new ArrayList<VideoItem>();

    private List<VideoItem> videos = new ArrayList<VideoItem>();

    private NativeAd nativeAd = null;
    private com.duapps.ad.e duAd = null;
    private Campaign campaign = null;

    private MyStudioFragment.ActionEventListener eventListener = new MyStudioFragment.ActionEventListener();

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        this.dataLoaded = false;
        super.onAttach(activity);
    }

    /**
     * On success, at most one ad placeholder is inserted, chosen in this order: Facebook, then
     * Baidu, then BatMobi, and only for users who are not ad-free and have at least one video.
     * adType 1, 3 or 4 records the provider; rows with adType 0 are real videos. With 2 videos the
     * index is 1 or 2; with 10 it is 1 to 4. The index is never beyond the list's size, so add()
     * stays in range.
     */
    private void loadVideos() {
        if (!viewCreated || !visible)
            return;

        loadVideosFromDb(activity, new ImageLoader.DataCallback() {

            @Override
            public void onSuccess(Object data) {
                final List<VideoItem> list = (List<VideoItem>) data;

                // The callback runs on the worker thread, so all view and adapter work is posted
                // to the main-thread handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (FaceBookNativeAdForMyStudio.getInstace().isLoaded() && !(AppSettings.isAdFree(activity))) {
                            if (list.size() >= 1) {
                                adOffset = 1;
                                int index = 1;
                                if (list.size() <= 3) {
                                    index = (int) (Math.random() * (list.size())) + 1;
                                } else {
                                    index = (int) (Math.random() * 4) + 1;
                                }
                                VideoItem adBean = new VideoItem();
                                adBean.adType = 1;
                                list.add(index, adBean);
                            }
                        } else if (BaiduAdMyVideo.getInstance().isLoaded() && !(AppSettings.isAdFree(activity))) {
                            if (list.size() >= 1) {
                                adOffset = 1;
                                int index = 1;
                                if (list.size() <= 3) {
                                    index = (int) (Math.random() * (list.size())) + 1;
                                } else {
                                    index = (int) (Math.random() * 4) + 1;
                                }
                                VideoItem adBean = new VideoItem();
                                adBean.adType = 3;
                                list.add(index, adBean);
                            }
                        } else if (BatMobiMyStudio.getInstance().isLoaded() && !AppSettings.isAdFree(activity)) {
                            if (list.size() >= 1) {
                                adOffset = 1;
                                int index = 1;
                                if (list.size() <= 3) {
                                    index = (int) (Math.random() * (list.size())) + 1;
                                } else {
                                    index = (int) (Math.random() * 4) + 1;
                                }
                                VideoItem adBean = new VideoItem();
                                adBean.adType = 4;
                                list.add(index, adBean);
                            }
                        }

                        // Replaces the whole list and builds a fresh adapter, which drops any
                        // pages appended earlier by scrolling.
                        videos = list;
                        if (videos == null || videos.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        adapter = new MyStudioVideosAdapter2(activity, videos, MyStudioFragment.this, MyStudioVideosAdapter2.ShareMode.Normal,
                                selectMode, videoDao);
                        listView.setAdapter(adapter);

                        // Removes the footer added in onCreateView, which served as the loading
                        // indicator for the first page.
                        listView.removeFooterView(footerView);
                        loadingBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                // Switches to the empty state only when nothing has been shown yet. A failed
                // reload keeps the existing rows on screen.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (videos == null || videos.size() == 0) {
                            loadingBar.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * Runs on a new thread. When the database is empty and the scan flag is unset, it first scans
     * the output folders into the database and then reads the first page. pageCount is recomputed
     * only if that page came back full, and this happens after onSuccess has already been called.
     */
    private void loadVideosFromDb(final Context context, final ImageLoader.DataCallback listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<VideoItem> list;
                try {

                    int totalCount = videoDao.getCount();
                    // The flag is set even when the scan inserts nothing, so an empty library is
                    // scanned only once.
                    if (!AppSettings.isVideosScanned(context) && totalCount == 0) {
                        scanVideoFolders();
                        AppSettings.setVideosScanned(context, true);
                    }
                    list = videoDao.getVideos(0, pageSize);
                    listener.onSuccess(list);

                    if (list.size() >= pageSize) {
                        int count = videoDao.getCount();
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.onFailed("ERROR");
                }
            }
        }).start();
    }


    /**
     * Listeners for MessageBus topics 26 and 27 are registered here and removed in onDestroy. The
     * footer is added before any adapter is set, which older ListView versions require for footers
     * to appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_shots, null);

        registerEvents();
        FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);

        listView = (ListView) mainView.findViewById(R.id.draftbox_listview);
        listView.setOnScrollListener(new MyStudioFragment.LoadMoreScrollListener());
        //空图标显示
        emptyLayout = (LinearLayout) mainView.findViewById(R.id.layout_my_studio_null);
        //创建按钮
        createOneText = (TextView) mainView.findViewById(R.id.tv_create_one);

        loadingBar = (ProgressBar) mainView.findViewById(R.id.pb_load_videos);

        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        listView.addFooterView(footerView);

        if (null == activity) {
            activity = getActivity();
        }

        // Set before loadVideos so that the call proceeds if the page was already marked visible.
        viewCreated = true;
        videoDao = VideoEditorApplication.getInstance().getVideoDao();
        loadVideos();
        setListeners();

        return mainView;
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks toggle a row's selection only in select mode and only for video rows, not
                // ad rows. Each toggle publishes the new selection count on topic 24.
                if (selectMode && videos.get(position).adType == 0) {
                    if (selectedPosition != position) {
                        if (videos.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            videos.get(position).isSelect = 0;
                            selectedItems.remove(videos.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            videos.get(position).isSelect = 1;
                            selectedItems.add(videos.get(position));
                        }
                        MyStudioBatchDeleteInfo model = new MyStudioBatchDeleteInfo();
                        model.setType(0);
                        model.setSize(selectedItems.size());
                        MessageBus.getInstance().publish(24, model);
                    } else {
                        selectedPosition = -1;
                    }
                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a video row enters select mode: the device vibrates for 50 ms,
                // the pressed row is selected and selectedPosition is set to it. Returning false
                // leaves the event unconsumed.
                if (!selectMode && videos.get(position).adType == 0) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    selectMode = true;
                    adapter.setSelectMode(selectMode);
                    selectedPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);


                    videos.get(position).isSelect = 1;
                    selectedItems.add(videos.get(position));

                    adapter.notifyDataSetChanged();

                    MyStudioBatchDeleteInfo model = new MyStudioBatchDeleteInfo();
                    model.setType(0);
                    model.setSize(selectedItems.size());
                    MessageBus.getInstance().publish(24, model);
                }

                return false;
            }
        });
        // Opens the media chooser for a new editing session and closes the hosting activity.
        createOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建视频
                Intent in = new Intent();
                in.setClass(getActivity(), EditorChooseActivityTab.class);
                in.putExtra("type", "input");
                in.putExtra("load_type", "image/video");
                in.putExtra("bottom_show", "true");
                in.putExtra("editortype", "editor_video");

                getActivity().startActivity(in);
                getActivity().finish();
            }
        });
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


    private void registerEvents() {
        MessageBus.getInstance().addListener(26, eventListener);
        MessageBus.getInstance().addListener(27, eventListener);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(26, eventListener);
        MessageBus.getInstance().removeListener(27, eventListener);
    }


    private boolean hasBeenVisible = false;


    /**
     * dataLoaded allows only one triggered load per attachment. If the view does not exist yet,
     * loadVideos returns early, and onCreateView performs the load later because visible is
     * already true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.visible = true;
            if (!dataLoaded && activity != null) {
                dataLoaded = true;
                if (null == activity) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                loadVideos();
            }
        } else {
            this.visible = false;
        }
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment.
     * Every message it receives is treated as a page of videos: the page is appended, the loading
     * footer is removed and paging is re-enabled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<VideoItem> data = (List<VideoItem>) msg.obj;
            videos.addAll(data);
            adapter.setItems(videos);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }

            canLoadMore = true;
        }
    };

    private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            // Fires when the last visible row is the final item and more pages exist. Example: 10
            // videos plus 1 ad gives 11 items; 11 - 1 = 10, and 10 % 10 == 0 makes the loaded page
            // count 1, so the next page is 2. If pageCount is at least 2, the fetch starts at
            // offset 10.
            if (pageCount > 1
                    && listView.getLastVisiblePosition() + 1 == totalItemCount
                    && (totalItemCount - adOffset) > 0) {
                int pageIndex = (totalItemCount - adOffset) % pageSize == 0 ? (totalItemCount - adOffset) / pageSize : (totalItemCount - adOffset) / pageSize + 1;
                pageIndex = pageIndex + 1;
                if (pageIndex <= pageCount && canLoadMore) {
                    canLoadMore = false;
                    // Shows the footer as a loading indicator; handleMessage removes it again.
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                List<VideoItem> list = videoDao.getVideos(totalItemCount - adOffset, pageSize);
                                handler.sendMessage(handler.obtainMessage(100, list));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }


    //    清空全部Item 页面为空加载内容
    public void loadNextPage() {
        // Shows the empty state at once if the adapter has no rows. On a worker thread it then
        // either recounts pages, when count + 1 reaches pageSize + adOffset, or fetches from
        // offset count + 1 - adOffset. Example: 5 rows with adOffset 1 gives 6 < 11, so it fetches
        // from offset 5.
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if ((adapter.getCount() + 1) >= (pageSize + adOffset)) {
                        int count = videoDao.getCount();
                        pageCount = count % pageSize == 0 ? count / pageSize : count
                                / pageSize + 1;
                    } else {
                        List<VideoItem> list = videoDao.getVideos(adapter.getCount() + 1 - adOffset, pageSize);
                        if (list != null && list.size() > 0)
                            handler.sendMessage(handler.obtainMessage(100, list));
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * updatePageCount
     */
    private void updatePageCount(final int removed) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if ((adapter.getCount() + removed) >= (pageSize + adOffset)) {
                        int count = videoDao.getCount();
                        pageCount = count % pageSize == 0 ? count / pageSize : count
                                / pageSize + 1;

                    } else {
                        pageCount = 1;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onDestroy() {
        // Stops listening to topics 26 and 27 and resets dataLoaded, so a later attach loads
        // again.
        super.onDestroy();
        unregisterEvents();
        this.dataLoaded = false;
        if (adapter != null) {
            adapter.clearThumbnailCache();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the delete and cancel buttons by resource id; any other view is ignored.
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_cancel:
                exitSelectMode();
                break;
        }
    }


    /**
     * 退出删除
     */
    public void exitSelectMode() {
        if (selectMode) {
            for (VideoItem item : selectedItems) {
                item.isSelect = 0;
            }
            selectedItems.clear();

            selectMode = false;
            adapter.setSelectMode(selectMode);
            adapter.notifyDataSetChanged();

            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        MessageBus.getInstance().publish(25, null);
    }

    /**
     * After the user confirms, the database rows are deleted first, then each file is deleted and
     * removed from the list, and a media scan is requested for its path. exitSelectMode must run
     * last because it empties selectedItems, which the loop iterates over.
     */
    public void deleteSelected() {

        DialogUtils.showMessageDialog(activity,
                activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file), false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View target) {
                        videoDao.deleteVideos(selectedItems);

                        for (VideoItem item : selectedItems) {
                            String filePath = item.filePath;
                            FileUtil.deleteFile(filePath);
                            videos.remove(item);
                            updatePageCount(selectedItems.size());
                            // 通知系统有更新
                            new MediaScanner(activity, new File(filePath));
                        }

                        adapter.updateItems(videos);

                        MainActivity.ready = true;
                        MainActivity.pendingText = "";

                        exitSelectMode();
                    }
                });
    }

    //****************************轮询获取视频文件************************
    public void scanVideoFolders() {
        String inPath = FileManager.getOutputDir(1);
        File file_in = new File(inPath);
        scanDirectory(file_in); // 扫描内部存储卡
        boolean sdCardExist = VideoEditorApplication.sdCardExist;
        if (sdCardExist) {
            try {
                String sdPath_out = FileManager.getOutputDir(2);
                if (FileUtil.fileExists(sdPath_out) && !inPath.equals(sdPath_out)) {
                    File file_out = new File(sdPath_out);
                    scanDirectory(file_out); //	扫描外部存储卡
                } else {
                    FileUtil.makeDirs(sdPath_out);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * listFiles is used only for its filter's side effects, and the returned array is ignored.
     * Names containing a dot are checked as videos; names without a dot are recursed into if they
     * are directories. A folder whose name contains a dot is therefore never searched. Empty files
     * are skipped. The duration is read first through Tools, with BitmapRotator as the fallback.
     */
    private void scanDirectory(File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File sf) {
                boolean bSupFormat = false;
                String sFileName = sf.getName(); // 得到文件名称
                if (sFileName.indexOf('.') != -1) {
                    bSupFormat = SystemUtility.isSupVideoFormatPont(FileUtil.getFileExtension(sFileName));
                    if (bSupFormat) {
                        if (sf.length() != 0) {
                            String sFilePath = sf.getAbsolutePath(); // 得到文件绝对路径
                            //	过滤存在是视频文件和真正视频文件
                            if (DeviceInfo.isVideoFile(sFilePath)) {
                                VideoItem videoItem = new VideoItem();
                                videoItem.filePath = sFilePath;
                                videoItem.fileSize = formatFileSize(sf.length());
                                videoItem.videoName = sf.getName();
                                videoItem.showTime = sf.lastModified();

                                try {
                                    int[] info = Tools.getVideoRealWidthHeight(sf.getAbsolutePath());
                                    videoItem.videoDuration = SystemUtility.getTimeMinSecNoMilliFormt(info[3]);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    //获取视频时长
                                    try {
                                        int[] info = BitmapRotator.getVideoInfo(sf.getAbsolutePath());
                                        videoItem.videoDuration = SystemUtility.getTimeMinSecNoMilliFormt(info[3]);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                videoItem.isShowName = 0;
                                String newName = FileUtil.getNameWithoutExtension(sf.getName());
                                videoItem.newName = newName;
                                videoDao.insertVideo(videoItem);
                            }
                        }
                    }
                } else {
                    if (sf.isDirectory()) { // 判断是否 是目录
                        scanDirectory(sf); // 递归
                    }
                }
                return bSupFormat;
            }
        });
    }

    /**
     * Uses binary units and two decimals. For example, 1536 bytes is 1536 / 1024 = 1.5, which
     * gives "1.50K". The "#.00" pattern drops a leading zero, so 0 bytes gives ".00B".
     */
    public String formatFileSize(long size) {
        String str = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            str = df.format((double) size) + "B";
        } else if (size < 1048576) {
            str = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            str = df.format((double) size / 1048576) + "M";
        } else {
            str = df.format((double) size / 1073741824) + "G";
        }
        return str;
    }

    /**
     * Maps MessageBus topic 26 to the delete flow and topic 27 to leaving select mode; other
     * topics are ignored.
     */
    private class ActionEventListener implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
                case 26:
                    deleteSelected();
                    break;
                case 27:
                    exitSelectMode();
                    break;
            }
        }
    }


    /**
     * Launches through the host activity, so any result arrives in that activity's
     * onActivityResult rather than in this fragment's.
     */
    public void startEditorIntent(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }
}
