/*
 * Shows the management page for one material category, chosen by the "categoryIndex" and
 * "category_type" extras. initViews titles the toolbar, builds an eight-slot SettingPagerAdapter
 * and jumps to the index with paging off. Leaving, by back or by the toolbar arrow, first sends
 * PlayService a stop action and then finishes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialAudioSettingFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialGiphySettingFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialMusicFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment2;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment4;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment5;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment6;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MyViewPager;

public class MaterialCategorySettingActivity extends BaseActivity {
    private Toolbar toolbar;
    private MyViewPager viewPager;
    /**
     * Must match the eight cases 0 to 7 in SettingPagerAdapter.getItem; a larger count exposes
     * positions whose getItem returns null.
     */
    private int pageCount = 8;
    private int categoryIndex;
    /**
     * 0 selects the store analytics event on page 4 and any other value the editor event. It is
     * also passed to MaterialGiphySettingFragment.
     */
    private int categoryType = 0;
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_material_list);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Expects the intent to carry extras; with none, bundle is null and the first getInt
        // throws.
        Bundle bundle = getIntent().getExtras();
        categoryIndex = bundle.getInt("categoryIndex", 0);
        categoryType = bundle.getInt("category_type",0);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // Only index 4 with type 1 gets the music history title, e.g. index 4 with type 0 is
        // titled "manage".
        if(categoryIndex == 4 && categoryType == 1){
            toolbar.setTitle(getString(R.string.music_history));
        }else {
            toolbar.setTitle(getString(R.string.manage));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        SettingPagerAdapter tabpagerAdapter = new SettingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabpagerAdapter);
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(categoryIndex);
    }


    /**
     * Starts PlayService with the stop-service action before finishing, so this request is sent on
     * every exit path that comes through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE");
        startService(intent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        boolean ret = true;
        // Routing home through onBackPressed gives the toolbar arrow the same stop-then-finish
        // behaviour.
        if (i == android.R.id.home) {
            onBackPressed();
        }else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    class SettingPagerAdapter extends FragmentPagerAdapter {

        public SettingPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);

        }

        /**
         * Position 4 logs its analytics event inside getItem. FragmentPagerAdapter calls getItem
         * only when the page's fragment is not already held, so the event fires when the fragment
         * is created, not on every view.
         */
        public Fragment getItem(int paramInt) {
            Fragment localGridFragment = null;
            switch (paramInt) {
                default:
                    return null;
                case 0:
                    localGridFragment = new MaterialStickerFragment6(MaterialCategorySettingActivity.this,1);

                    break;
                case 1:
                    localGridFragment = MaterialMusicFragment.newInstance(MaterialCategorySettingActivity.this,0);
                    break;
                case 2:
                    localGridFragment = new MaterialStickerFragment2(MaterialCategorySettingActivity.this,0);
                    break;
                case 3:
                    localGridFragment = new MaterialStickerFragment5(MaterialCategorySettingActivity.this,0);
                    break;
                case 4:
                    if (categoryType == 0) {
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this,"MATERIAL_GIPHY_GO_SETTING");
                    } else {
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this,"MATERIAL_GIPHY_GO_SETTING_EDITOR");
                    }
                    localGridFragment = new MaterialGiphySettingFragment(MaterialCategorySettingActivity.this,categoryType);
                    break;
                case 5:
                    localGridFragment = new MaterialStickerFragment4(MaterialCategorySettingActivity.this,0);
                    break;
                case 6:
                    localGridFragment = MaterialAudioSettingFragment.newInstance(MaterialCategorySettingActivity.this,0);
                    break;
                case 7:
                    localGridFragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this,1);
                    break;
            }
            return localGridFragment;
        }

        public int getCount()
        {
            return pageCount;
        }
        /**
         * Keeps the default POSITION_UNCHANGED, so notifyDataSetChanged does not replace existing
         * pages.
         */
        public int getItemPosition(Object paramObject){
            return super.getItemPosition(paramObject);
        }
    }
}
