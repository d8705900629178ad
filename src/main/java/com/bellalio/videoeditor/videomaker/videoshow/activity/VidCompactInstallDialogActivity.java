/*
 * Shows a small dialog-styled screen that offers to open, update or install the separate video
 * compress app. onCreate reads the incoming extras, moves the window down from the top and labels
 * the single button from the app's install and update state. onClick repeats that same test to
 * choose between launching the app and opening its store page. When the compress app later sends
 * this activity a convert-result intent, onNewIntent stores it and handleConvertResult passes the
 * output path back as the activity result before closing.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.VideoCompressHelper;

/**
 * The activity is its own click listener for the install button.
 */
public class VidCompactInstallDialogActivity extends BaseActivity implements View.OnClickListener{

    private String inputFilesPath;
    private int fromType;
    private Context context17;

    private TextView installButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_vidcompact_install);

        Intent intent = getIntent();
        inputFilesPath = intent.getStringExtra("com.bellalio.videoeditor.videomaker.videocompress.param.input_files_path");
        // The from type falls back to 10 when absent.
        fromType = intent.getIntExtra("com.bellalio.videoeditor.videomaker.videocompress.param.from_type", 10);
        // Window attributes are edited in place and then applied with setAttributes. The vertical
        // margin of 0.15 is a fraction of the screen height.
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.gravity = 0x31;

        float midHeight = 0.15f;
        attributes.verticalMargin = midHeight;
        context17 = this;
        this.getWindow().setAttributes(attributes);
        setupInstallButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, so that getIntent inside handleConvertResult returns the new
        // intent rather than the one that started the screen.
        setIntent(intent);
        super.onNewIntent(intent);
        handleConvertResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Three labels are possible: the update text when installed but outdated, "convert" when
     * installed and current, and "install" when missing.
     */
    private void setupInstallButton() {
        installButton = (TextView) findViewById(R.id.tv_install_ok);

        if (VideoCompressHelper.isVideoCompressInstalled(context17)) {
            if (VideoCompressHelper.isVideoCompressUpdateNeeded(context17)) {
                installButton.setText(R.string.material_updtae_state);
            }else {
                installButton.setText("convert");
            }
        } else {
            installButton.setText("install");
        }

        installButton.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_install_ok:
                // Same test as the label, so a "convert" label always launches the app, while
                // "install" and update both open the store.
                if (VideoCompressHelper.isVideoCompressInstalled(context17)
                        && !VideoCompressHelper.isVideoCompressUpdateNeeded(context17)) {
                    MobclickAgent.onEvent(context17, "NOT_SUPPORTED_FORMAT_OPEN_VIA_EDIT_CHOOSE");
                    // The intent launches the compress app's main activity.
                    Intent intent = context17.getPackageManager()
                            .getLaunchIntentForPackage("com.bellalio.videoeditor.videomaker.videocompress");
                    // A null launch intent skips startActivity, but the screen still finishes.
                    if (intent != null) {
                        startActivity(intent);
                    }
                    finish();
                } else {
                    MobclickAgent.onEvent(context17, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_EDIT_CHOOSE");
                    // The store branch does not finish, so the dialog is still showing when the
                    // user returns.
                    VideoEditorApplication.getInstance().openMarketUrl(context17, "https://goo.gl/h6Qj8i");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Acts only on the convert-result action. It always finishes in that case, and always returns
     * false whatever happens.
     */
    protected boolean handleConvertResult() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals("com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_CONVERT_RESULT")) {
            String outputfileName = intent.getStringExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_output_file_path");
            // A missing type defaults to 0, which sets no result.
            int rebackFromType = intent.getIntExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_from_type", 0);
            Intent intentReback = new Intent();
            boolean setResult = false;

            // Only a reback type of 10 copies the output path into the result. Any other value
            // finishes without calling setResult.
            if (rebackFromType == 10) {
                intentReback.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_output_file_path", outputfileName);
                setResult = true;
            }

            if (setResult){
                setResult(RESULT_OK, intentReback);
            }

            // Finishing here delivers the result, if one was set, to the screen that started this
            // one.
            finish();
        }

        return false;
    }
}
