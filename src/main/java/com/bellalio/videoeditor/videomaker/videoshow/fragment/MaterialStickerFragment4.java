/*
 * Shows a grid of locally stored materials of one type, loaded once each time the page first
 * becomes visible. setUserVisibleHint starts loadMaterials, which reads the store on a worker
 * thread and calls back through ImageLoader.DataCallback. The callbacks post to the handler so the
 * adapter, the empty-state layout and the loading dialog are changed on the handler's thread. The
 * loaded flag and the materials list are shared between the lifecycle methods and these callbacks;
 * onDestroyView clears the flag so a recreated view loads again.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EmojiSettingAdapter2;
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
 * 素材emoji 设置界面。
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment4 extends Fragment implements
        AdapterView.OnItemClickListener, MessageListener {
    /**
     * Set by the two-argument constructor and replaced by the host in onAttach; onCreateView falls
     * back to getActivity() and then to the application instance when it is still null.
     */
    private Context context;
    private Activity activity;

    private EmojiSettingAdapter2 adapter; // 素材emoji设置界面 Adapter
    private SuperHeaderGridview gridView; // 素材显示列表容器
    private RelativeLayout noDataLayout; // 这是空数据时显示界面

    private ProgressWheelDialog loadingDialog = null;


    /**
     * Starts empty and is handed to the adapter in initView; a successful load replaces this
     * reference with the list from the store.
     */
    List<Material> materials = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * load callbacks post their UI work here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private int position;
    /**
     * Ensures one load per view lifetime; setUserVisibleHint sets it before the background work
     * starts, and onAttach and onDestroyView set it back to false.
     */
    private boolean loaded;


    // 构造函数
    public MaterialStickerFragment4() {
        super();
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public MaterialStickerFragment4(Context context, int position) {
        super();
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.position = position;
    }

    // 当Fragment与Activity发生关联时调用。
    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loaded = false;
        super.onAttach(activity);
    }

    // 用于销毁整个Fragment实例的时候调用。
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onDestroy");
    }

    /**
     * 当Fragment中的视图被移除的时候，调用这个方法。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onDestroyView");

        // Clearing the flag lets the next visible hint reload data into the new adapter that
        // initView builds for a recreated view.
        loaded = false;

        if (adapter != null) {
            adapter.clearCache();
        }
    }

    /**
     * 当Fragment和Activity取消关联的时候调用。
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onDetach");
    }

    /**
     * 创建Fragment中的UI界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onCreateView");

        if(context == null){
            context = getActivity();
        }
        // Runs only when both the stored context and getActivity() are null, so views and the
        // adapter still get a usable context.
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        View rootView = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        // 界面初始化
        initView(rootView);
        return rootView;
    }


    public void initView(View rootView) {

        gridView = (SuperHeaderGridview) rootView.findViewById(R.id.listview_material_setting);
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata_material_setting);

        // The adapter shares the current materials list; the argument 5 is passed through
        // unchanged.
        adapter = new EmojiSettingAdapter2(context, materials,5);
        gridView.setAdapter(adapter);
        // Created hidden; the load callbacks dismiss it only if something has shown it.
        loadingDialog = ProgressWheelDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    // 当当前Fragment对用户可见时调用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialStickerFragment", position + "===>setUserVisibleHint=" + isVisibleToUser);
        // 相当于Fragment的 onResume
        if (isVisibleToUser && !loaded && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    // With no host activity the method returns before calling the superclass, and
                    // loaded stays true.
                    return;
                } else {
                    activity = getActivity();
                }
            }

            loadMaterials(new ImageLoader.DataCallback() {
                @Override
                public void onSuccess(final Object data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dismiss is skipped if the host activity is finishing, or if the
                            // dialog is missing or not showing.
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The background list now replaces the field, and the adapter receives
                            // the same list.
                            materials = (List<Material>) data;
                            if (materials != null && adapter != null) {
                                adapter.setMaterials(materials);

                            }
                            // The empty layout follows the adapter's count: 0 items shows it, for
                            // example, and 3 items hides it.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
                @Override
                public void onFailed(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A failed load leaves the adapter's earlier items in place, so the
                            // empty layout appears only if none were loaded before.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            // Shows the failure text from loadMaterials, which is "error" when the
                            // store returns null.
                            TimedToast.showTextAt(message, -1, 1);
                        }
                    });
                }
            });

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both callback methods run on the new worker thread, not the UI thread, which is why the
     * callers post to the handler.
     */
    private void loadMaterials(final ImageLoader.DataCallback callback) {

        // 获取emoji 数据。
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result from the store is the only case that goes to onFailed; an empty
                // list counts as success.
                List<Material> data = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(1);
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions follow the fragment's resume and pause, using the activity set in the
        // constructor or in onAttach.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results are only logged, with this page's position, request code and result code.
        LogUtil2.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + position + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);


    }

    @Override
    public void onMessage(PublishedMessage publishedMessage) {

    }
}
