/*
 * Shows the project's videoMode and background_color as checked buttons in two radio groups. On
 * the tick it writes the checked buttons back into the same project and returns it with result 18.
 * Values that match no button on the way in fall to the auto mode or the black background, and
 * they are saved that way.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The settings of the project, from the editor's menu (request 18): the shape of the video
 * (videoMode: -1 chosen from the clips, 0 wide, 1 square, 2 upright) and the background around
 * clips of another shape (background_color: 1 white, 2 black, 3 blurred clip). The tick returns the
 * project; leaving otherwise returns nothing.
 */
public class EditorSettingsActivity extends BaseActivity {
    private static final int RESULT_CODE_SETTINGS = 18;

    private MediaDatabase mediaDatabase;
    private RadioGroup videoModeGroup;
    private RadioGroup backgroundGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_settings);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        videoModeGroup = (RadioGroup) findViewById(R.id.rg_video_mode);
        backgroundGroup = (RadioGroup) findViewById(R.id.rg_background);
        // Any videoMode other than 0, 1 or 2, -1 included, checks the auto button.
        switch (mediaDatabase.videoMode) {
            case 0:
                videoModeGroup.check(R.id.rb_video_mode_wide);
                break;
            case 1:
                videoModeGroup.check(R.id.rb_video_mode_square);
                break;
            case 2:
                videoModeGroup.check(R.id.rb_video_mode_upright);
                break;
            default:
                videoModeGroup.check(R.id.rb_video_mode_auto);
                break;
        }
        // Any background_color other than 1 or 3 checks black, so an unknown value is saved back
        // as 2 on the tick.
        backgroundGroup.check(mediaDatabase.background_color == 1 ? R.id.rb_background_white
                : mediaDatabase.background_color == 3 ? R.id.rb_background_blur : R.id.rb_background_black);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setting a result.
                finish();
                return true;
            case R.id.action_next_tick:
                saveAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveAndFinish() {
        // With no button checked the id is -1, and the mode saved is -1, the automatic choice.
        int modeId = videoModeGroup.getCheckedRadioButtonId();
        if (modeId == R.id.rb_video_mode_wide) {
            mediaDatabase.videoMode = 0;
        } else if (modeId == R.id.rb_video_mode_square) {
            mediaDatabase.videoMode = 1;
        } else if (modeId == R.id.rb_video_mode_upright) {
            mediaDatabase.videoMode = 2;
        } else {
            mediaDatabase.videoMode = -1;
        }
        int backgroundId = backgroundGroup.getCheckedRadioButtonId();
        // White gives 1 and blur gives 3; anything else, including no choice, gives 2 (black).
        mediaDatabase.background_color = backgroundId == R.id.rb_background_white ? 1 : backgroundId == R.id.rb_background_blur ? 3 : 2;
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_CODE_SETTINGS, intent);
        finish();
    }
}
