/*
 * Shows the user's saved drafts in a paged list and lets the user open, share, copy, rename or
 * delete them. loadDrafts and fetchDrafts read the first page on a worker thread into cachedDrafts
 * and may insert one ad placeholder entry. A delayed runnable on uiHandler then builds
 * DraftAdapter. Later pages are fetched by LoadMoreListener and appended when uiHandler receives
 * them. After setDrafts, cachedDrafts, draftList and the adapter's drafts field all refer to one
 * list object, so a change made through any of them is seen by the others. A long press starts a
 * multi-select mode whose selection count is published on MessageBus topic 24; topics 28 and 29
 * from the bus start a batch delete or leave the mode.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.mobvista.msdk.out.Campaign;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyDraft;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MyStudioBatchDeleteInfo;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.draft.DraftDao;
import org.xvideo.videoeditor.draft.DraftEntity;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoItem;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Lint's ValidFragment check is switched off for this class; the class itself declares no
 * constructor.
 */
@SuppressLint("ValidFragment")
public class MyStudioFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Host activity from onAttach, or from getActivity() in onCreateView as a fallback; it is the
     * Context for loading, dialogs, the vibrator and launching the editor.
     */
    private Activity activity;
    private LinearLayout emptyLayout;
    private ListView listView;
    private TextView createOneText;
    private ProgressBar loadingBar;
    private View footerView;
    private DraftAdapter adapter;
    /**
     * Set once a visibility hint has started a load; onAttach and onDestroy clear it, so each
     * attach can start one fresh load this way.
     */
    private boolean dataRequested;
    /**
     * Total number of pages in the draft table; it stays 1 until a full first page arrives, and
     * while it is 1 or less LoadMoreListener never asks for more.
     */
    private int pageCount = 1;
    /**
     * Rows per database query. The same value converts list counts to page numbers, e.g. 25 drafts
     * give 3 pages.
     */
    private int pageSize = 10;
    /**
     * Cleared when a page request starts and set again by uiHandler after the page is appended, so
     * repeated onScroll calls don't start overlapping queries.
     */
    private boolean canLoadMore = true;
    private PopupMenu popupMenu;
    /**
     * 1 once an ad placeholder has been put into the list, else 0; it is subtracted from row
     * counts to turn list positions into database offsets.
     */
    private int adOffset = 0;
    /**
     * loadDrafts only builds the adapter once this is true, because it touches the list and
     * progress views.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean firstLaunch = true;
    /**
     * True while rows are being picked for batch deletion; item clicks toggle selection only in
     * this mode.
     */
    public boolean selectMode = false;
    /**
     * Draft entities picked in select mode; its size is what topic 24 publishes after each change.
     */
    final List<DraftEntity> selectedDrafts = new ArrayList<DraftEntity>();
    /**
     * The same list object as the adapter's drafts after setDrafts; the item click listeners index
     * it by list position.
     */
    private List<DraftEntity> draftList = new ArrayList<>();
    /**
     * Name passed as the "name" extra to the editor or share screen; set by a rename or by a clash
     * with an exported video name.
     */
    private String pendingName = "";
    /**
     * -1 while nothing has been renamed; otherwise the renamed row's position, and only that row
     * passes pendingName on.
     */
    private int renamePosition = -1;
    /**
     * Ordinal sent with the "ordinal" extra, raised when an exported video already uses the
     * draft's name.
     */
    private int draftOrdinal = 0;
    /**
     * Row of the long press that started select mode. The long-click listener returns false, so
     * the same gesture can still deliver an item click; this lets that one click be skipped
     * instead of unselecting the row at once.
     */
    private int longPressPosition = 0;
    /**
     * One receiver instance so the listeners added in registerEvents can be removed again in
     * unregisterEvents.
     */
    private EventReceiver eventReceiver = new EventReceiver();

    private NativeAd nativeAd = null;
    private com.duapps.ad.e baiduAd = null;
    private Campaign mobvistaCampaign = null;
    /**
     * First page of drafts, plus any ad placeholder. Null means not loaded yet; once set,
     * fetchDrafts hands it back at once instead of querying again.
     */
    List<DraftEntity> cachedDrafts = null;

    /**
     * Keeps the host and clears dataRequested so the next visible hint may start a load.
     */
    public void onAttach(Activity activity) {
        this.activity = activity;
        dataRequested = false;
        super.onAttach(activity);
    }

    /**
     * Inflates the list screen, wires the bus listeners, then starts loading. viewCreated must be
     * set before loadDrafts so that a result arriving right away can build the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shots, null);

        // Paired with unregisterEvents in onDestroy so the bus does not keep calling a destroyed
        // fragment.
        registerEvents();

        FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);
        this.listView = (ListView) view.findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) view.findViewById(R.id.tv_create_one);
        listView.setOnScrollListener(new LoadMoreListener());

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        // The footer is added before any adapter is set and shows progress until the first page is
        // shown, when it is removed; LoadMoreListener adds it back during page loads.
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        listView.addFooterView(footerView);

        // Covers hosts where onAttach(Activity) was not called with an activity.
        if (activity == null) {
            activity = getActivity();
        }

        viewCreated = true;

        // Runs before setupListeners, but the adapter is created later on uiHandler, so the
        // listeners are in place before any row can be tapped.
        loadDrafts();
        setupListeners();
        return view;
    }

    /**
     * On becoming visible, the first hint after attach starts a load. Later hints reload only when
     * no first page has arrived yet, e.g. after a failure. loadDrafts with a cached list returns
     * synchronously and builds nothing if an adapter already exists.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visibleToUser = true;
            if (!dataRequested && activity != null) {
                dataRequested = true;
                if (activity == null) {
                    if (getActivity() == null)
                        return;
                    else
                        activity = getActivity();
                }

                loadDrafts();
            } else {
                if (cachedDrafts == null) {
                    loadDrafts();
                }
            }
        } else {
            // Only records visibility; hiding the page doesn't cancel a load in progress.
            visibleToUser = false;
        }

        // hasBeenVisible records that the page was shown at least once and never goes back to
        // false.
        if (isVisibleToUser) {
            if (!hasBeenVisible) {
                hasBeenVisible = true;
            }
        }
    }

    /**
     * Builds the callback that turns a loaded page into the visible list, then asks fetchDrafts
     * for data. onSuccess may run on the loader thread, so every view change is posted to
     * uiHandler, which runs on the looper of the thread that created this fragment.
     */
    private void loadDrafts() {
        ImageLoader.DataCallback callback = new ImageLoader.DataCallback() {

            public void onSuccess(Object data) {
                // The ad placeholder is only considered the first time a list arrives; later calls
                // reuse the cached list as is.
                if (cachedDrafts == null) {
                    cachedDrafts = (List<DraftEntity>) data;
                    // Insert one native ad placeholder near the top of the list
                    if (FaceBookNativeAdForMyStudio.getInstace().isLoaded() && !AppSettings.isAdFree(activity)) {
                        if (cachedDrafts.size() >= 1) {
                            adOffset = 1;
                            int insertPosition = 0;
                            // The insert index is never 0, so the ad is never the first row. With
                            // 2 drafts, Math.random()*2 gives 0 or 1, plus 1 gives 1 or 2, and
                            // index 2 appends at the end. With 4 or more drafts the index is 1 to
                            // 4.
                            if (cachedDrafts.size() <= 3) {
                                insertPosition = (int) (Math.random() * cachedDrafts.size()) + 1;
                            } else {
                                insertPosition = (int) (Math.random() * 4) + 1;
                            }

                            DraftEntity entity = new DraftEntity();
                            entity.adType = 1;
                            cachedDrafts.add(insertPosition, entity);
                        }
                    } else if (BaiduAdMyDraft.getInstance().isLoaded() && !AppSettings.isAdFree(activity)) {
                        // Same placement rule as above, tagged adType 3 for the BaiduAdMyDraft
                        // source.
                        if (cachedDrafts.size() >= 1) {
                            adOffset = 1;
                            int insertPosition = 0;
                            if (cachedDrafts.size() <= 3) {
                                insertPosition = (int) (Math.random() * cachedDrafts.size()) + 1;
                            } else {
                                insertPosition = (int) (Math.random() * 4) + 1;
                            }

                            DraftEntity entity = new DraftEntity();
                            entity.adType = 3;
                            cachedDrafts.add(insertPosition, entity);
                        }
                    } else if (BatMobiMyStudio.getInstance().isLoaded() && !AppSettings.isAdFree(activity)) {
                        // Same placement rule again, tagged adType 4 for the BatMobiMyStudio
                        // source.
                        if (cachedDrafts.size() >= 1) {
                            adOffset = 1;
                            int insertPosition = 0;
                            if (cachedDrafts.size() <= 3) {
                                insertPosition = (int) (Math.random() * cachedDrafts.size()) + 1;
                            } else {
                                insertPosition = (int) (Math.random() * 4) + 1;
                            }

                            DraftEntity entity = new DraftEntity();
                            entity.adType = 4;
                            cachedDrafts.add(insertPosition, entity);
                        }
                    }
                }

                if (viewCreated) {
                    if (cachedDrafts != null) {
                        if (adapter == null) {
                            // The 250 ms delay moves the adapter setup onto uiHandler's looper.
                            // The inner check means a second callback posted in the meantime does
                            // not replace an adapter that already has rows.
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if (adapter == null || adapter.getCount() <= 0) {
                                        adapter = new DraftAdapter(activity);
                                        // Switches between the empty-state layout and the list
                                        // depending on whether any entry, ad placeholder included,
                                        // was loaded.
                                        if (cachedDrafts != null && cachedDrafts.size() != 0) {
                                            emptyLayout.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                        }
                                        // loadState is 0 before any result, 1 once the first page
                                        // is shown and 2 after a failed read.
                                        loadState = 1;
                                        listView.setAdapter(adapter);
                                        loadingBar.setVisibility(View.GONE);
                                        // setAdapter comes first; setDrafts then shares
                                        // cachedDrafts with the adapter and draftList and triggers
                                        // a redraw.
                                        adapter.setDrafts(cachedDrafts);
                                        listView.removeFooterView(footerView);
                                    }
                                }
                            }, 250);

                        }
                    }
                }
            }

            // Only the state changes, so the progress bar stays visible and no empty layout is
            // shown.
            public void onFailed(String error) {
                loadState = 2;
            }
        };
        fetchDrafts(activity, callback);
    }

    /**
     * Gives the callback either the cached list, synchronously on the caller's thread, or the
     * first pageSize drafts read on a new thread. pageCount is only computed when the first page
     * is full, e.g. 10 of 23 drafts gives 23 / 10 = 2, remainder 3, so 3 pages. A smaller first
     * page leaves pageCount at 1 and paging off. Any exception, including one thrown inside
     * onSuccess, is reported through onFailed.
     */
    public void fetchDrafts(final Context context, final ImageLoader.DataCallback callback) {
        if (cachedDrafts != null && cachedDrafts != null) {
            callback.onSuccess((Object) cachedDrafts);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                        List<DraftEntity> data = dd.getDraftList(0, pageSize);
                        callback.onSuccess((Object) data);
                        if (data.size() >= pageSize) {
                            int count = dd.getDraftCount();
                            pageCount = count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("ERROR");
                    }
                }
            }).start();
        }
    }

    /**
     * Wires select-mode item clicks, the long press that enters select mode, and the "create one"
     * link shown when no drafts exist.
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ad rows (adType other than 0) can't be selected, and outside select mode item
                // clicks do nothing here; opening a draft goes through the thumbnail listeners.
                if (selectMode && draftList.get(position).adType == 0) {
                    if (longPressPosition != position) {
                        // Toggles one row: the overlay on the clicked view, the entity's isSelect
                        // flag and its membership in selectedDrafts all change together so that
                        // getView redraws it the same way.
                        if (draftList.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            draftList.get(position).isSelect = 0;
                            selectedDrafts.remove(draftList.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            draftList.get(position).isSelect = 1;
                            selectedDrafts.add(draftList.get(position));
                        }
                        // Publishes the new selection count on topic 24, type 1, after every
                        // toggle, so listeners can show how many rows are picked.
                        MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                        info.setType(1);
                        info.setSize(selectedDrafts.size());
                        MessageBus.getInstance().publish(24, info);
                    } else {
                        // Consumes the click delivered by the long press itself; the next click on
                        // that row toggles it normally.
                        longPressPosition = -1;
                    }

                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only a draft row, not an ad row, can start select mode, and only when the mode
                // is not already on.
                if (!selectMode && draftList.get(position).adType == 0) {

                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // A 50 ms vibration confirms the long press.
                    vibrator.vibrate(50);

                    selectMode = true;
                    longPressPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);

                    draftList.get(position).isSelect = 1;
                    selectedDrafts.add(draftList.get(position));
                    // Redraws every visible row so the selection state shows across the list, not
                    // just on the pressed row.
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                    info.setType(1);
                    info.setSize(selectedDrafts.size());
                    MessageBus.getInstance().publish(24, info);
                }
                // Returning false leaves the event unconsumed, which is why longPressPosition is
                // needed to skip the click that follows.
                return false;
            }
        });

        // Opens the media chooser set up for a new video edit and closes the current host
        // activity.
        createOneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(activity);

        // firstLaunch is cleared on the first resume and is not set again afterwards.
        firstLaunch = false;
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }


    /**
     * Topic 28 asks for deletion of the selection and topic 29 cancels select mode; both go to
     * eventReceiver.
     */
    private void registerEvents() {
        MessageBus.getInstance().addListener(28, eventReceiver);
        MessageBus.getInstance().addListener(29, eventReceiver);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(28, eventReceiver);
        MessageBus.getInstance().removeListener(29, eventReceiver);
    }

    /**
     * Set by the loadDrafts callback; see the values noted there.
     */
    private int loadState = 0;
    private boolean hasBeenVisible = false;
    /**
     * Receives each extra page as msg.obj, appends it to the shared list, redraws, hides the
     * footer and allows the next page request. It doesn't check msg.what, so every message it gets
     * is treated as a page; loadDrafts also uses it for postDelayed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<DraftEntity> data = (List<DraftEntity>) msg.obj;
            adapter.appendDrafts(data);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;
        }
    };

    /**
     * Fetches the next page when the last row scrolls into view. Example with pageSize 10 and one
     * ad: 11 rows gives 10 drafts, which is 1 full page, so the next page is 2. If pageCount is 3,
     * drafts are read from offset 10.
     */
    private final class LoadMoreListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {

            // With one page or fewer there is never anything more to fetch.
            if (pageCount <= 1) {
                return;
            }
            // The last row must be visible, and there must be at least one draft row beyond the ad
            // placeholder.
            if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount - adOffset > 0) {
                int pageNum = 0;
                // Rounds the number of drafts already shown up to whole pages, e.g. 25 drafts
                // gives 3 pages; the page to load is one more.
                if ((totalItemCount - adOffset) % pageSize == 0) {
                    pageNum = (totalItemCount - adOffset) / pageSize;
                } else {
                    pageNum = (totalItemCount - adOffset) / pageSize + 1;
                }
                pageNum = pageNum + 1;
                // Stops once the next page would pass pageCount, e.g. 26 rows with an ad gives 25
                // drafts, page 4, which is more than 3, so nothing loads. canLoadMore blocks a
                // second request while one is running.
                if (pageNum <= pageCount && canLoadMore) {
                    canLoadMore = false;
                    // The footer shows progress during the query; uiHandler removes it when the
                    // page arrives.
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The offset is the number of drafts already listed, not counting
                                // the ad row, so the next query starts right after them.
                                List<DraftEntity> data = VideoEditorApplication.getInstance().getDraftDao()
                                        .getDraftList(totalItemCount - adOffset, pageSize);
                                Message msg = uiHandler.obtainMessage(100, data);
                                uiHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    }

    /**
     * Routes bus topics to the fragment: 28 opens the batch delete confirmation and 29 leaves
     * select mode; other topics are ignored.
     */
    private class EventReceiver implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
                case 28: {
                    deleteSelected();
                    break;
                }
                case 29: {
                    exitSelectMode();
                    break;
                }
            }
        }
    }

    /**
     * Asks for confirmation, then removes the row at position from the list, shows the empty
     * layout if no rows remain, and deletes the stored draft in the background. position must
     * still be the entity's index when the user confirms.
     */
    public void confirmDelete(Context context, final int position, final DraftEntity entity) {
        DialogUtils.showMessageDialog(context,
                context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        deleteDraftAndRefresh(entity);
                    }
                });
    }

    /**
     * Used by the rename dialog. It redraws the list so the changed name shows, then writes the
     * entity through saveDraftInfo and updateDraft on a worker thread, logging the save result.
     */
    private void deleteDraftData(final DraftEntity entity) {
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            public void run() {
                try {
                    DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                    LogUtil2.logDebug("ShotsFragment", "deleteDraftBoxDataFile: " + dd.saveDraftInfo(entity));
                    dd.updateDraft(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Deletes the stored draft on a worker thread and then keeps paging right. The adapter has
     * already dropped the row, so getCount() + 1 is the row count before removal.
     */
    private void deleteDraftAndRefresh(final DraftEntity entity) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                    dd.getDraftData(entity.filePath);
                    LogUtil2.logDebug("ShotsFragment", "deleteDraftBoxDataFile: " + dd.deleteDraftInfo(entity));
                    // If the list held at least a full page before the removal, e.g. 11 rows with
                    // one ad compared with 10 + 1, pageCount is recounted from the table, e.g. 24
                    // remaining drafts gives 3 pages. Otherwise drafts from the next offset are
                    // read and appended through uiHandler when there are any.
                    if (adapter.getCount() + 1 >= pageSize + adOffset) {
                        int count = dd.getDraftCount();
                        pageCount = (count % pageSize == 0) ? count / pageSize : (count / pageSize) + 1;
                    } else {
                        List<DraftEntity> data = dd.getDraftList(adapter.getCount() + 1 - adOffset, pageSize);
                        if (data != null && data.size() > 0) {
                            Message msg = uiHandler.obtainMessage(100, data);
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes a batch of drafts on a worker thread. deleteSelected has already removed them from
     * the list, so getCount() plus the batch size is the row count before deletion.
     */
    private void removeDrafts(List<DraftEntity> list) {
        final DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
        final List<DraftEntity> drafts = list;
        new Thread(new Runnable() {
            public void run() {
                try {
                    dd.deleteDrafts(drafts);
                    // A list that held at least a full page gets pageCount recounted, e.g. 14
                    // remaining drafts gives 2. A shorter list sets it to 1, which turns scroll
                    // paging off.
                    if (adapter.getCount() + drafts.size() >= pageSize + adOffset) {
                        int count = dd.getDraftCount();
                        pageCount = (count % pageSize == 0) ? count / pageSize : (count / pageSize) + 1;
                    } else {
                        pageCount = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Binds draft entities to rows. Placeholder entries (adType 1, 3 or 4) show an ad in the row's
     * ad frame instead. Each ad field below is fetched from its source the first time such a row
     * is drawn and reused for every later redraw.
     */
    public class DraftAdapter extends BaseAdapter {

        /**
         * Shared with draftList and cachedDrafts once setDrafts has run.
         */
        private List<DraftEntity> drafts;
        private int adCount = 0;
        private com.duapps.ad.e baiduAd = null;
        private NativeAd facebookAd = null;
        private Campaign mobvistaAd = null;
        private Ad batmobiAd = null;
        private LayoutInflater inflater;
        private final Context context;
        /**
         * Loads row thumbnails; release() clears its cache when the fragment is destroyed.
         */
        public ThumbnailLoader imageLoader;
        public int selectedIndex = -1;

        public DraftAdapter(Context context) {
            this.context = context;
            imageLoader = new ThumbnailLoader(this.context);
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Points both the fragment's draftList and this adapter at the same list, so later
         * additions or removals through either are seen by both.
         */
        public void setDrafts(List<DraftEntity> drafts) {
            draftList = drafts;
            this.drafts = drafts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return drafts != null ? drafts.size() : 0;
        }

        /**
         * Adds to the shared list without notifying; the caller redraws afterwards.
         */
        public void appendDrafts(List<DraftEntity> entity) {
            drafts.addAll(entity);
        }

        @Override
        public Object getItem(int pos) {
            return drafts.get(pos);
        }

        /**
         * A position at or past the end of the list is ignored, so a stale index can't remove the
         * wrong tail element.
         */
        public void removeItem(int pos) {
            if (pos < drafts.size()) {
                drafts.remove(pos);
            }
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Uses the view-holder pattern. A new row gets its lookups and click listeners once. A
         * recycled row only gets its position tags updated, because the listeners read the row
         * index from the tag of the clicked view.
         */
        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ViewHolder holder;
            if (row == null) {
                row = inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new ViewHolder();
                holder.itemLayout =  (RelativeLayout) row.findViewById(R.id.ll_my_studo);
                holder.selectBackView = (LinearLayout) row.findViewById(R.id.selectBackView);
                holder.thumb = (ImageView) row.findViewById(R.id.iv_thumb);
                // Both the thumbnail and the state icon open the draft in the editor.
                holder.thumb.setOnClickListener(new OpenDraftClickListener());
                holder.thumb.setTag(position);

                holder.stateIcon = (ImageView) row.findViewById(R.id.iv_state_icon);
                holder.stateIcon.setOnClickListener(new OpenDraftClickListener());
                holder.stateIcon.setTag(position);
                holder.stateIcon.setBackgroundResource(R.drawable.my_studio_edit_icon);

                holder.moreMenu = (RelativeLayout) row.findViewById(R.id.rl_more_menu);
                holder.moreMenu.setOnClickListener(new MoreClickListener());
                holder.moreMenu.setTag(position);

                holder.shareButton = (RelativeLayout) row.findViewById(R.id.rl_share);
                holder.shareButton.setTag(position);
                holder.shareButton.setOnClickListener(new ShareClickListener());

                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                holder.emptyView = row.findViewById(R.id.view_empty);
                holder.durationLayout = (RelativeLayout) row.findViewById(R.id.rl_duration);
                holder.timeText = (TextView) row.findViewById(R.id.tv_time);
                holder.durationIcon = (ImageView) row.findViewById(R.id.tv_duration_icon);
                holder.durationText = (TextView) row.findViewById(R.id.tv_duration);
                holder.adFrame = (FrameLayout) row.findViewById(R.id.fl_ad);
                holder.adLayout = (RelativeLayout) row.findViewById(R.id.rl_ad);
                holder.adCover = (ImageView) row.findViewById(R.id.iv_ad_cover);
                holder.adNameText = (TextView) row.findViewById(R.id.tv_ad_name);
                holder.adBodyText = (TextView) row.findViewById(R.id.tv_ad_paper);
                holder.adChoicesLayout = (LinearLayout)row.findViewById(R.id.ad_choices);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
                holder.thumb.setTag(position);
                holder.stateIcon.setTag(position);
                holder.moreMenu.setTag(position);
                holder.shareButton.setTag(position);
            }

            DraftEntity entity = drafts.get(position);
            if (entity != null) {
                // For an ad row the draft layout is hidden and the ad frame shown; if the source
                // has no ad, both are hidden and the row stays blank. Rows of type 1 and 3 then
                // continue into the draft binding below, which only touches views that are hidden
                // for them.
                if (entity.adType == 1) {
                    if (facebookAd == null) {
                        facebookAd = FaceBookNativeAdForMyStudio.getInstace().getNextNativeAd();
                    }

                    if (facebookAd != null) {
                        MobclickAgent.onEvent(context, "ADS_MY_STUDIO_FACEBOOK_SHOW", "type: ShotsFragment");
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.VISIBLE);

                        holder.adNameText.setText(AdUtil.showAdNametitle(context, facebookAd.getAdTitle(), "facebook", FaceBookNativeAdForMyStudio.getInstace().mPalcementId));
                        holder.adBodyText.setText(facebookAd.getAdBody());
                        NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.adCover);
                        // The AdChoices container is emptied first because a recycled row may
                        // already hold a view from an earlier bind.
                        holder.adChoicesLayout.setVisibility(View.VISIBLE);
                        holder.adChoicesLayout.removeAllViews();
                        AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                        holder.adChoicesLayout.addView(adChoicesView);
                        // Both the AdChoices area and the whole ad frame are registered as
                        // clickable for the native ad.
                        List<View> clickableViews = new ArrayList<View>();
                        clickableViews.add(holder.adChoicesLayout);
                        clickableViews.add(holder.adFrame);
                        facebookAd.registerViewForInteraction(holder.adFrame, clickableViews);
                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.GONE);
                    }
                } else if (entity.adType == 3) {
                    if (baiduAd == null) {
                        baiduAd = BaiduAdMyDraft.getInstance().getNativeAd();
                    }

                    if (baiduAd != null) {
                        baiduAd.c();
                        MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BAIDU_SHOW", "type: ShotsFragment");
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.VISIBLE);

                        // Ad images are cached in memory and on disk, decoded as RGB_565 and
                        // rotated by EXIF data.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                                .considerExifParams(true).build();
                        VideoEditorApplication.getInstance().displayImage(baiduAd.g(),
                                holder.adCover, options);
                        holder.adNameText.setText(AdUtil.showAdNametitle(getActivity(), baiduAd.e(), "baidu", "" + BaiduAdMyDraft.getInstance().mBaiduID));
                        holder.adBodyText.setText(baiduAd.f());
                        baiduAd.a(holder.adFrame);
                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.GONE);
                    }
                } else if (entity.adType == 4) {
                    if (batmobiAd == null) {
                        batmobiAd = BatMobiMyStudio.getInstance().getNextNativeAd();
                    }

                    // This ad type returns the row early, so the draft fields and the selection
                    // overlay below are skipped for it.
                    if (batmobiAd != null) {
                        MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: ShotsFragment");
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.VISIBLE);

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                                .considerExifParams(true).build();
                        VideoEditorApplication.getInstance().displayImage(
                                batmobiAd.getIcon(),
                                holder.adCover, options);
                        holder.adNameText.setText(AdUtil.showAdNametitle(context, batmobiAd.getName(), "BM", "" + BatMobiMyStudio.getInstance().mBatMobiID));
                        holder.adBodyText.setText(batmobiAd.getDescription());
                        BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adFrame, batmobiAd);
                        row.setTag(holder);
                        return row;
                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.GONE);
                    }
                } else {
                    // A normal draft row: the draft layout is shown and the ad frame hidden, since
                    // the row may have been recycled from an ad row.
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.adFrame.setVisibility(View.GONE);
                }


                String showPath = entity.showPicPath;
                // The thumbnail comes from the draft's preview picture path.
                imageLoader.loadThumbnail(showPath, holder.thumb, "hsview_big");

                // Shows the draft time as month/day/year, three spaces, then 24-hour hours and
                // minutes.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
                Date curDate = new Date(entity.showTime);
                String str = formatter.format(curDate);
                holder.timeText.setText(str);
                holder.titleText.setText(entity.drafName);
                // Drafts with a user-given name (isShowName 1) show the title and use 12 sp text
                // with the with-title margins; other drafts hide the title and use 14 sp text with
                // the no-title margins. Both branches set every property so a recycled row never
                // keeps the other style.
                if (entity.isShowName == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    RelativeLayout.LayoutParams paramTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramTime.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    paramTime.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramTime.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
                    holder.durationLayout.setLayoutParams(paramTime);
                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);
                    RelativeLayout.LayoutParams paramDuration = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramDuration.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    paramDuration.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramDuration.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
                    holder.durationText.setLayoutParams(paramDuration);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.GONE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    RelativeLayout.LayoutParams paramTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramTime.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    paramTime.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramTime.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
                    holder.durationLayout.setLayoutParams(paramTime);
                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
                    RelativeLayout.LayoutParams paramDuration = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramDuration.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    paramDuration.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramDuration.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
                    holder.durationText.setLayoutParams(paramDuration);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                }
                // A zero duration hides the duration block; otherwise it is shown as minutes and
                // seconds.
                if (entity.drafDuration == 0) {
                    holder.durationLayout.setVisibility(View.GONE);
                } else {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.durationText.setText(SystemUtility.getTimeMinSecFormt(entity.drafDuration));
                }

            }
            // The overlay is hidden first so a recycled row never keeps an old selection; it is
            // shown again only for selected entities while select mode is on.
            holder.selectBackView.setVisibility(View.GONE);
            if (selectMode) {
                if (entity.isSelect == 1) {
                    holder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBackView.setVisibility(View.GONE);
                }
            }
            return row;
        }

        /**
         * Called from onDestroy to free cached thumbnails.
         */
        public void release() {
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
        }

        /**
         * Shows Copy, Delete and Rename (ids 1, 2, 3) for the row whose position is stored in the
         * anchor's tag.
         */
        private void showMoreMenu(View anchorView) {
            popupMenu = new PopupMenu(context, anchorView, Gravity.RIGHT | Gravity.TOP);
            Menu menu = popupMenu.getMenu();

            menu.add(Menu.NONE, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
            menu.add(Menu.NONE, 2, 1, context.getResources().getString(R.string.delete));
            menu.add(Menu.NONE, 3, 2, context.getResources().getString(R.string.rename));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1:
                            StatisticsUtil.trackEvent("使用草稿复制功能",
                                    new JSONObject());
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_COPY");
                            // The tag still holds this row's index because getView updates it on
                            // every bind.
                            int position = (int) ((RelativeLayout) anchorView).getTag();
                            if (position <= adapter.getCount() - 1) {
                                Object obj = adapter.getItem(position);
                                if (obj != null) {
                                    DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                                    DraftEntity entity = (DraftEntity) obj;
                                    // The full project is loaded from the draft's file. Without a
                                    // loaded entity and its media database the copy can't be made,
                                    // so a tip dialog is shown and the switch is left.
                                    DraftEntity entity2 = entity != null ? dd.findDraft(dd.getDraftData(entity.filePath)) : null;
                                    if (entity == null || entity2 == null || entity2.getMediaDatabase() == null) {
                                        DialogUtils.showKeyTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                dialog.dismiss();
                                                return false;
                                            }
                                        });
                                        break;
                                    }
                                    // The copy is built by making the preview project the current
                                    // draft and taking the entity the DAO derives from it; the
                                    // current draft is reset before and after.
                                    dd.resetCurrentDraft();
                                    dd.setCurrentDraft(entity2.previewProjectDatabase);
                                    DraftEntity draftSt = dd.getCurrentDraft();
                                    // Copies are numbered from the base name, which is ordinalName
                                    // if set, else drafName. Example: if a draft "Trip" with
                                    // ordinal 0 and no ordinalName is found under that name, the
                                    // copy gets ordinal 1, ordinalName "Trip" and the name
                                    // "Trip(1)".
                                    DraftEntity existed = dd.getDraftByName(TextUtils.isEmpty(entity.ordinalName) ? entity.drafName : entity.ordinalName);
                                    if (existed != null) {
                                        draftSt.ordinal = existed.ordinal + 1;
                                        if (TextUtils.isEmpty(existed.ordinalName)) {
                                            draftSt.ordinalName = existed.drafName;
                                        } else {
                                            draftSt.ordinalName = existed.ordinalName;
                                        }
                                        draftSt.drafName = draftSt.ordinalName + "(" + draftSt.ordinal + ")";
                                    } else {
                                        draftSt.ordinal = entity.ordinal + 1;
                                        draftSt.drafName = entity.drafName + "(" + draftSt.ordinal + ")";
                                        draftSt.ordinalName = entity.drafName;
                                    }
                                    draftSt.isShowName = entity.isShowName;
                                    // The preview project is dropped from the copy before it is
                                    // saved.
                                    draftSt.previewProjectDatabase = null;
                                    dd.saveDraftInfo(draftSt);
                                    dd.resetCurrentDraft();
                                    // The saved copy goes to the top of the list and is shown at
                                    // once, without a reload.
                                    drafts.add(0, draftSt);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case 2:
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            int position2 = (int) ((RelativeLayout) anchorView).getTag();
                            if (position2 <= adapter.getCount() - 1) {
                                Object obj2 = adapter.getItem(position2);
                                if (obj2 != null) {
                                    DraftEntity entity = (DraftEntity) obj2;
                                    // Deletion goes through the confirmation dialog, which uses
                                    // the host activity as its context.
                                    confirmDelete(activity, position2, entity);
                                }
                            }
                            break;
                        case 3:
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
                            int position3 = (int) ((RelativeLayout) anchorView).getTag();
                            showRenameDialog(context, position3, adapter);
                            break;
                    }
                    // Returning false in every case leaves the menu's default handling in place.
                    return false;
                }
            });
            popupMenu.show();
        }

        /**
         * Opens a rename dialog. An empty name, special characters, or a name already used by
         * another draft or an exported video each show a toast and change nothing; an unchanged
         * name does nothing. The dialog closes in every case.
         */
        public void showRenameDialog(Context context, final int position, DraftAdapter draftAdapter) {
            if (position < draftAdapter.getCount()) {
                Object item = draftAdapter.getItem(position);
                if (item != null) {
                    final DraftEntity entity = (DraftEntity) item;
                    String drafName = entity.drafName;
                    // Auto-generated draft names are not offered as the default text
                    String defaultName = drafName != null && drafName.startsWith("AutoDraft") ? "" : drafName;
                    final Dialog dialog = DialogUtils.showEditDialog(context,
                            context.getString(R.string.rename_dialog_title), defaultName, null, null);
                    final EditText nameEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
                    nameEdit.setText(defaultName);
                    nameEdit.selectAll();
                    nameEdit.requestFocus();
                    nameEdit.setFocusable(true);
                    // The keyboard is toggled after 200 ms, once the dialog is showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) DraftAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, 200);
                    ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newName = nameEdit.getText().toString();
                            if (!TextUtils.isEmpty(newName)) {
                                if (FileUtil.containsSpecialChars(newName)) {
                                    TimedToast.showText(DraftAdapter.this.context.getResources()
                                            .getString(R.string.special_symbols_not_supported));
                                } else if (!newName.equals(entity.drafName)) {
                                    DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                                    VideoDao vd = new VideoDao(DraftAdapter.this.context);
                                    if (dd.getDraftByName(newName) == null && vd.getVideoByName(newName) == null) {
                                        if (entity == null) {
                                            return;
                                        }
                                        // A rename marks the draft as user-named, resets its copy
                                        // numbering to ordinal 0 with the new name as base, and
                                        // records the name and row for the next open or share.
                                        entity.drafName = newName;
                                        entity.isShowName = 1;
                                        entity.ordinal = 0;
                                        entity.ordinalName = newName;
                                        pendingName = newName;
                                        renamePosition = position;
                                        // Redraws the list and saves the changed entity in the
                                        // background.
                                        deleteDraftData(entity);
                                    } else {
                                        TimedToast.showText(DraftAdapter.this.context.getResources()
                                                .getString(R.string.rename_used_before));
                                    }
                                }
                            } else {
                                TimedToast.showText(DraftAdapter.this.context.getResources()
                                        .getString(R.string.rename_no_text));
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

        /**
         * Holds the views of one row so getView looks them up only once per row.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public LinearLayout selectBackView;
            public ImageView thumb;
            public ImageView stateIcon;
            public RelativeLayout moreMenu;
            public RelativeLayout shareButton;
            public TextView titleText;
            public View emptyView;
            public RelativeLayout durationLayout;
            public TextView timeText;
            public ImageView durationIcon;
            public TextView durationText;
            public FrameLayout adFrame;
            public RelativeLayout adLayout;
            public ImageView adCover;
            public TextView adNameText;
            public TextView adBodyText;
            public LinearLayout adChoicesLayout;
        }

        /**
         * Opens the tapped draft in EditorActivity and closes the host activity. The full project
         * is reloaded from the draft's file; if that fails or the project has no media database, a
         * tip dialog is shown instead.
         */
        public class OpenDraftClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v2) {
                ImageView icon = (ImageView) v2;
                int position = (int) icon.getTag();
                DraftEntity draftSt = null;
                if (adapter.getCount() > position) {
                    draftSt = (DraftEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    draftSt = drafts.get(position);
                }
                DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                DraftEntity entity2 = draftSt != null ? dd.findDraft(dd.getDraftData(draftSt.filePath)) : null;
                if (entity2 != null && entity2.getMediaDatabase() != null) {

                    // Name, duration, show-name flag and ordinal are copied from the list entry
                    // onto the reloaded project entity, so edits held in the list, such as a
                    // rename, carry into the editor.
                    if (draftSt != null) {
                        entity2.drafName = draftSt.drafName;
                        entity2.drafDuration = draftSt.drafDuration;
                        entity2.isShowName = draftSt.isShowName;
                        entity2.ordinal = draftSt.ordinal;
                        entity2.ordinalName = draftSt.ordinalName;
                    }

                    MediaDatabase mdob = entity2.getMediaDatabase();
                    if (mdob != null) {
                        // Drop a 3D theme whose files are no longer on disk
                        if (mdob.getFxThemeU3DEntity() != null && mdob.getFxThemeU3DEntity().fxThemeId > 1 && !TextUtils.isEmpty(mdob.getFxThemeU3DEntity().u3dThemePath)) {
                            File newFile = new File(mdob.getFxThemeU3DEntity().u3dThemePath + "config.json");
                            if (!newFile.exists()) {
                                mdob.setThemeU3dEntity(null);
                                mdob.initThemeU3D(null, true, false, false);
                            }
                        }
                        mdob.isDraft = true;
                        // For drafts stored with versionCode 0, every text, sticker and drawn
                        // sticker whose config X value is nonzero has its config position and size
                        // copied into its working fields, and the config fields zeroed. Entries
                        // whose config X is 0 are left as they are.
                        if (entity2.versionCode == 0) {
                            for (TextEntity textStickerEntity : mdob.getTextList()) {
                                if (textStickerEntity.config_offset_x != 0) {
                                    textStickerEntity.offset_x = textStickerEntity.config_offset_x;
                                    textStickerEntity.offset_y = textStickerEntity.config_offset_y;
                                    textStickerEntity.size = textStickerEntity.config_size;

                                    textStickerEntity.config_offset_x = 0;
                                    textStickerEntity.config_offset_y = 0;
                                    textStickerEntity.config_size = 0;
                                }
                            }
                            for (FxStickerEntity fxStickerEntity : mdob.getStickerList()) {
                                if (fxStickerEntity.configStickerPosX != 0) {
                                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                    fxStickerEntity.configStickerPosX = 0;
                                    fxStickerEntity.configStickerPosY = 0;
                                    fxStickerEntity.configStickerWidth = 0;
                                    fxStickerEntity.configStickerHeight = 0;
                                }
                            }
                            for (FxStickerEntity fxStickerEntity : mdob.getDrawStickerList()) {
                                if (fxStickerEntity.configStickerPosX != 0) {
                                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                    fxStickerEntity.configStickerPosX = 0;
                                    fxStickerEntity.configStickerPosY = 0;
                                    fxStickerEntity.configStickerWidth = 0;
                                    fxStickerEntity.configStickerHeight = 0;
                                }
                            }
                        }
                        // For a user-named draft, an exported video with the same name bumps the
                        // name sent on. Example: a video "Trip" with ordinal 0 gives "Trip(1)" and
                        // ordinal 1; with ordinal 2 it gives "Trip(3)" and 3. With no such video
                        // the draft's own name is sent and draftOrdinal stays as it was.
                        if (drafts.get(position).isShowName == 1) {
                            VideoDao vd = new VideoDao(context);
                            pendingName = entity2.drafName;
                            VideoItem vi = vd.getVideoByName(pendingName);
                            if (vi != null) {
                                String name = vi.newName;
                                int ordinal = vi.ordinal;
                                if (ordinal == 0) {
                                    pendingName = name + "(1)";
                                    ordinal = 1;
                                    draftOrdinal = ordinal;
                                } else {
                                    pendingName = name + "(" + (ordinal + 1) + ")";
                                    ordinal = ordinal + 1;
                                    draftOrdinal = ordinal;
                                }

                            }
                        }
                        Intent intent = new Intent(activity, EditorActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("draftboxentity", entity2);
                        intent.putExtras(b);
                        intent.putExtra("selected", 0);
                        intent.putExtra("isone_clip", "false");
                        // The pending name is sent only if nothing was renamed or this is the
                        // renamed row. Example: after renaming row 2, opening row 5 sends an empty
                        // name.
                        intent.putExtra("name", (renamePosition == position || renamePosition == -1) ? pendingName : "");
                        intent.putExtra("ordinal", draftOrdinal);
                        // DraftDao.hasDeletedClip goes to the editor as a static flag read at
                        // launch time.
                        intent.putExtra("isClipDel", DraftDao.hasDeletedClip);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    DialogUtils.showKeyTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }


        /**
         * Sends the tapped draft to ShareActivity. It first writes the list entry through
         * updateDraft, then reloads the project and applies the same metadata copy, versionCode 0
         * migration and name bump as opening, but without the 3D theme check. The host activity
         * stays open.
         */
        class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v2) {
                MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
                MobclickAgent.onEvent(context, "CLICK_EXPORT_IN_MY_DRATFS");
                DraftEntity draftSt = null;
                int position = (int) v2.getTag();
                if (adapter.getCount() > position) {
                    draftSt = (DraftEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    draftSt = drafts.get(position);
                }
                DraftDao dd = VideoEditorApplication.getInstance().getDraftDao();
                dd.updateDraft(draftSt);
                DraftEntity entity2 = draftSt != null ? dd.findDraft(dd.getDraftData(draftSt.filePath)) : draftSt;
                if (entity2 != null && entity2.getMediaDatabase() != null) {

                    if (draftSt != null) {
                        entity2.drafName = draftSt.drafName;
                        entity2.drafDuration = draftSt.drafDuration;
                        entity2.isShowName = draftSt.isShowName;
                        entity2.ordinal = draftSt.ordinal;
                        entity2.ordinalName = draftSt.ordinalName;
                    }

                    MediaDatabase mdob = entity2.getMediaDatabase();
                    if (mdob != null) {
                        mdob.isDraft = true;
                        if (entity2.versionCode == 0) {
                            for (TextEntity textStickerEntity : mdob.getTextList()) {
                                if (textStickerEntity.config_offset_x != 0) {
                                    textStickerEntity.offset_x = textStickerEntity.config_offset_x;
                                    textStickerEntity.offset_y = textStickerEntity.config_offset_y;
                                    textStickerEntity.size = textStickerEntity.config_size;

                                    textStickerEntity.config_offset_x = 0;
                                    textStickerEntity.config_offset_y = 0;
                                    textStickerEntity.config_size = 0;
                                }
                            }
                            for (FxStickerEntity fxStickerEntity : mdob.getStickerList()) {
                                if (fxStickerEntity.configStickerPosX != 0) {
                                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                    fxStickerEntity.configStickerPosX = 0;
                                    fxStickerEntity.configStickerPosY = 0;
                                    fxStickerEntity.configStickerWidth = 0;
                                    fxStickerEntity.configStickerHeight = 0;
                                }
                            }
                            for (FxStickerEntity fxStickerEntity : mdob.getDrawStickerList()) {
                                if (fxStickerEntity.configStickerPosX != 0) {
                                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                    fxStickerEntity.configStickerPosX = 0;
                                    fxStickerEntity.configStickerPosY = 0;
                                    fxStickerEntity.configStickerWidth = 0;
                                    fxStickerEntity.configStickerHeight = 0;
                                }
                            }
                        }
                        if (drafts.get(position).isShowName == 1) {
                            VideoDao vd = new VideoDao(context);
                            pendingName = entity2.drafName;
                            VideoItem vi = vd.getVideoByName(pendingName);
                            if (vi != null) {
                                String name = vi.newName;
                                int ordinal = vi.ordinal;
                                if (ordinal == 0) {
                                    pendingName = name + "(1)";
                                    ordinal = 1;
                                    draftOrdinal = ordinal;
                                } else {
                                    pendingName = name + "(" + (ordinal + 1) + ")";
                                    ordinal = ordinal + 1;
                                    draftOrdinal = ordinal;
                                }

                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("tag", 3);
                        intent.putExtra("serializableImgData", mdob);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("name", (renamePosition == position || renamePosition == -1) ? pendingName : "");
                        intent.putExtra("ordinal", draftOrdinal);
                        // The third element of getClipType() must hold a Boolean; it sets the
                        // isClip1080p extra.
                        intent.putExtra("isClip1080p", ((Boolean) mdob.getClipType()[2]).booleanValue());
                        // exportState is reset to 0 before the share screen starts.
                        VideoEditorApplication.exportState = 0;
                        startActivity(intent);
                    }
                } else {
                    DialogUtils.showKeyTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }

        /**
         * Opens the row's Copy/Delete/Rename menu, anchored to the tapped view whose tag holds the
         * position.
         */
        public class MoreClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showMoreMenu(v);
            }
        }


    }

    /**
     * Removes the bus listeners and resets the load flag before freeing the thumbnail cache; the
     * adapter may not exist if no list was ever built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        dataRequested = false;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The delete and cancel buttons lead to the same actions as bus topics 28 and 29.
     */
    @Override
    public void onClick(View v) {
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
     * Clears every selected entity's flag, empties the selection and redraws, showing the empty
     * layout when no rows remain. Topic 25 is published even when select mode was off, so
     * listeners are always told the mode has ended.
     */
    public void exitSelectMode () {
        if (selectMode) {
            for (DraftEntity deleteDrafts : selectedDrafts) {
                deleteDrafts.isSelect = 0;

            }
            selectedDrafts.clear();
            selectMode = false;
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        MessageBus.getInstance().publish(25, null);
    }

    /**
     * Asks for confirmation before a batch delete. On confirm, the selected entities are removed
     * from the shared list and the list is redrawn through setDrafts; then the stored drafts are
     * deleted and select mode ends.
     */
    public void deleteSelected() {
        DialogUtils.showMessageDialog(activity,
                activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (DraftEntity deleteDrafts : selectedDrafts) {
                            draftList.remove(deleteDrafts);
                        }
                        adapter.setDrafts(draftList);
                        // removeDrafts gets a copy of the selection, because exitSelectMode clears
                        // selectedDrafts while the deletion thread may still be reading the list.
                        List<DraftEntity> tempList = new ArrayList<>();
                        tempList.addAll(selectedDrafts);
                        removeDrafts(tempList);
                        // MainActivity's static ready flag and pendingText are set before select
                        // mode ends.
                        MainActivity.ready = true;
                        MainActivity.pendingText = "";
                        exitSelectMode();
                    }
                });

    }
}
