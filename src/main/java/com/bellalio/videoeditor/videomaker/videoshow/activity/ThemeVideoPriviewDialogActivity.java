/*
 * Reads the Material from the intent and finishes at once if it is missing. Otherwise it shows the
 * material's picture, name and text, and checks the application's material state map to decide
 * whether the apply button appears. The map is keyed by the id as a string, so the lookup uses ""
 * + id. A missing entry or any state other than 3 hides the button. Both buttons share the one
 * onClick, which either answers with code 8 and the id or closes without a result.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

/**
 * Preview of a theme (or FX) from the store, opened for result 8 with the extra "material": its
 * picture, name and text. Once the material is downloaded (state 3), "apply" answers 8 with
 * "apply_new_theme_id", the material's id, which the store hands to the editor.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the click handler can use it without a check because onCreate returns
     * before wiring the buttons when it is null.
     */
    private Material material;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_priview_dialog);
        material = (Material) getIntent().getSerializableExtra("material");
        if (material == null) {
            finish();
            return;
        }
        ImageView previewImage = (ImageView) findViewById(R.id.iv_theme_preview);
        TextView nameText = (TextView) findViewById(R.id.tv_theme_preview_name);
        TextView paperText = (TextView) findViewById(R.id.tv_theme_preview_paper);
        Button applyButton = (Button) findViewById(R.id.btn_theme_preview_apply);
        ImageView closeButton = (ImageView) findViewById(R.id.iv_theme_preview_close);

        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(), previewImage,
                ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true));
        nameText.setText(material.getMaterial_name());
        paperText.setText(material.getMaterial_paper());

        Integer state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
        // The null check must come first, because state == 3 unboxes the Integer and compares its
        // value; unboxing a null would throw.
        applyButton.setVisibility(state != null && state == 3 ? View.VISIBLE : View.GONE);
        applyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_theme_preview_apply:
                Intent intent = new Intent();
                intent.putExtra("apply_new_theme_id", material.getId());
                // The code 8 itself is the result code, not RESULT_OK, so the caller has to test
                // for 8.
                setResult(8, intent);
                finish();
                break;
            case R.id.iv_theme_preview_close:
                // Closing without setResult gives the caller a cancel.
                finish();
                break;
            default:
                break;
        }
    }
}
