/*
 * Shows a grid of locally stored sticker materials and loads them the first time the fragment
 * becomes visible to the user. setUserVisibleHint starts loadMaterials, which queries the download
 * manager's store on a new thread and reports back through an ImageLoader.DataCallback. Each
 * callback posts a Runnable to handler, so the adapter, grid, empty view and progress dialog are
 * updated on the handler's thread. The loading flag gates these loads and is reset in onAttach and
 * onDestroyView. onCreateView must have built the views through initViews before a load result
 * arrives, since the Runnables write to gridView and emptyView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EmojiSettingAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment lint check flags the two-argument constructor. When the system recreates the
 * fragment through the no-argument constructor, materialType stays 0 and context and activity come
 * only from onAttach.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment5 extends Fragment implements MessageListener {

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment. No message codes are handled; it is only used for post.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    /**
     * Set by the two-argument constructor and overwritten in onAttach, so after attach both hold
     * the host activity.
     */
    private Activity activity;
    private Context context;
    private RelativeLayout emptyView;
    private ProgressWheelDialog progressDialog = null;

    private int materialType;
    private SuperHeaderGridview gridView;
    private EmojiSettingAdapter adapter;
    /**
     * Replaced wholesale by the list delivered to onSuccess rather than filled in place.
     */
    List<Material> materials = new ArrayList<Material>();
    /**
     * True from the start of a load until the next onAttach or onDestroyView, so each attached
     * view triggers at most one load.
     */
    private boolean loading;

    /**
     * Leaves materialType at 0 and context null until onAttach runs.
     */
    public MaterialStickerFragment5(){
        super();
    }

    public MaterialStickerFragment5(Context context, int type) {
        super();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>" + "initFragment");
        this.context = context;
        // The cast requires the passed context to be an Activity, otherwise it throws
        // ClassCastException.
        activity = (Activity) this.context;
        materialType = type;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onAttach");
        this.activity = activity;
        context = this.activity;
        loading = false;
        super.onAttach(this.activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onDestroyView");
        // Clearing the flag lets the next visible state of a recreated view load again, and the
        // adapter's cache is dropped with the old view.
        loading = false;
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onCreateView");
        // Falls back from the stored context to the host activity and then to the application
        // instance, so inflation and the dialog always get some context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(view);
        return view;
    }


    public void initViews(View view) {

        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is turned off because loads happen only through visibility changes.
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);

        emptyView = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        // Created here so the load callbacks can dismiss it if it is showing.
        progressDialog = ProgressWheelDialog.create(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialStickerFragment", materialType + "===>" + "setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only when no load has started since the last reset and a context exists, so
            // repeated visibility hints do not start parallel threads.
            if (!loading && context != null) {
                loading = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }

                loadMaterials(new ImageLoader.DataCallback() {
                    @Override
                    public void onSuccess(final Object resource) {

                        // onSuccess runs on the loader's worker thread, so view changes are posted
                        // through handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed only while the hosting activity is not
                                // finishing.
                                if (context != null && !((Activity)context).isFinishing()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                // The loader always passes a List of Material, so the unchecked
                                // cast holds.
                                materials = (List<Material>) resource;
                                adapter = new EmojiSettingAdapter(context, materials, 3);
                                gridView.setAdapter(adapter);

                                // An empty list from the store makes the no-data view visible
                                // instead of an empty grid.
                                if (adapter == null || adapter.getCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity)context).isFinishing()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                // On failure the previous adapter, if any, is kept, so the empty
                                // view reflects data loaded earlier.
                                if (adapter == null || adapter.getCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                TimedToast.showTextAt(error, -1, 1);
                            }
                        });
                    }
                });
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    // Loads sticker materials (type 8) from the local store on a background thread.
    private void loadMaterials(final ImageLoader.DataCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread. A null result goes to onFailed, while an empty list
                // still counts as success and shows the empty view.
                List<Material> materials = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(8);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();

    }


    public void onResume() {
        super.onResume();
        // Reports the session start to analytics using the host activity.
        MobclickAgent.onResume(activity);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * Only logs the request and result codes and handles nothing else.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + materialType + "===>" + "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    /**
     * Published messages are accepted but ignored.
     */
    @Override
    public void onMessage(PublishedMessage message) {

    }
}
