/*
 * Lets the user pick an audio material and hands its path back to the caller. onResume loads the
 * stored audio materials on a background thread, and the callback posts back through handler to
 * dismiss the loading dialog and then either fill the list or show a toast. A selection comes
 * either from the list's add button via onAddClick or from the category screen opened by the
 * other-app row, whose result is forwarded in onActivityResult. Both paths end in
 * returnSelectedPath, which sets result code 1 with the path under "extra_data" and finishes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialAudioAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

import java.util.ArrayList;
import java.util.List;

public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialAudioAdapter.OnAddClickListener {
    private Toolbar toolbar;
    private View openOtherAppLayout;
    private MaterialAudioAdapter materialAdapter;
    private ListView audioListView;
    /**
     * Replaced as a whole by each successful load, and the adapter receives that same list.
     */
    private List<Material> materials = new ArrayList();
    private ProgressWheelDialog loadingDialog = null;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The load callbacks use it only for post(), which moves their work onto the UI
     * thread; handleMessage acts on no message code.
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

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_audio_picker);
        // Sets a cancelled result first, so leaving by back or the up arrow without picking
        // reports RESULT_CANCELED; only returnSelectedPath replaces it.
        setResult(Activity.RESULT_CANCELED);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.material_category_audio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        openOtherAppLayout = findViewById(R.id.ll_OpenOtherApp_music);
        openOtherAppLayout.setOnClickListener(this);
        audioListView = (ListView) findViewById(R.id.audio_picker_listview);
        audioListView.setOnItemClickListener(this);
        // The adapter starts with no materials; setMaterials fills it once the load in onResume
        // succeeds.
        materialAdapter = new MaterialAudioAdapter(this, null);
        materialAdapter.setAddListener(this);
        audioListView.setAdapter(materialAdapter);
        loadingDialog = ProgressWheelDialog.create(activity);
        // The back key can cancel the dialog, but touches outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the category screen reloads the list.
        loadAudioMaterials(new ImageLoader.DataCallback() {
            @Override
            public void onSuccess(final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while the activity is not finishing, but
                        // the adapter update below runs either way.
                        if (activity != null && !activity.isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // loadAudioMaterials passes only non-null lists to onSuccess, and the null
                        // check still guards the adapter.
                        materials = (List<Material>) data;
                        if (materials != null && materialAdapter != null) {
                            materialAdapter.setMaterials(materials);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        TimedToast.showTextAt(msg, -1, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview the adapter is playing, so sound does not go on after the screen loses
        // focus.
        if (materialAdapter != null) {
            materialAdapter.stopPreview();
        }
    }

    /**
     * Queries the download manager's store on a new thread so the main thread is not blocked, and
     * each call starts its own thread. A null result becomes onFailed("error"); any non-null list,
     * even an empty one, becomes onSuccess.
     */
    private void loadAudioMaterials(final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> result =
                        VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(4);
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onAddClick(MaterialAudioAdapter adapter, Material material) {
        returnSelectedPath(material.getAudioPath());
    }

    private void returnSelectedPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", path);
        // Result code 1 equals Activity.RESULT_FIRST_USER, and the caller reads the path from
        // "extra_data".
        setResult(1, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        Bundle bundle;

        switch (v.getId()) {
            // Opens the material category screen with request code 0, and its answer arrives in
            // onActivityResult.
            case R.id.ll_OpenOtherApp_music:
                bundle = new Bundle();
                bundle.putInt("categoryIndex", 6);

                bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                bundle.putInt("category_type", 1);
                ActivityLauncher.startMaterialCategoryForResult(AudioPickerActivity.this, bundle, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked, not requestCode, so a result of 1 from any launched screen
        // has its "extra_data" path passed straight back to this activity's caller, which also
        // finishes this screen.
        switch (resultCode) {
            case 1:
                returnSelectedPath(intent.getStringExtra("extra_data"));
                break;
            default:
                break;
        }

    }
}
