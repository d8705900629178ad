package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing-skill task of the "be pro" page: it lists the editing tips, and opening it marks
 * the task done.
 */
public class BeProEditingSkillActivity extends BaseActivity {
    // The tips shown, the titles of the editing guide pages.
    public static int[] skillItems = {R.string.guide11, R.string.guide21, R.string.guide31};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro_editing_skill);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.be_pro_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<String> skills = new ArrayList<>();
        for (int skillItem : skillItems) {
            skills.add(getString(skillItem));
        }
        ListView skillList = (ListView) findViewById(R.id.lv_editing_skill);
        skillList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, skills));
        SettingsUtil.setEditingSkillDone(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
