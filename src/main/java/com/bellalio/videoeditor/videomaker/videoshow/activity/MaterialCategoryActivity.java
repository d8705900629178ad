/*
 * Shows one material category as a single page of a ViewPager, picked by the launching intent's
 * extras. initViews copies those extras into fields, builds an eight-slot TabPagerAdapter and
 * jumps to categoryIndex with paging turned off. The options menu reads categoryIndex,
 * categoryType and the ad settings, and an "ad_up" broadcast (registered in onCreate, unregistered
 * in onDestroy) makes it rebuild. Results from child screens come back through onActivityResult.
 * There each result code either passes the data up with setResult and finishes, or opens
 * EditorChooseActivityTab.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ActivityRegistry;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AppPowerWallControl;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialFontFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialFxCategoryFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialGiphyFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialMusicCategoryFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialSoundsFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialStickerFragment3;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialThemeFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MaterialThemeFragment2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MyViewPager;
import com.bellalio.videoeditor.videomaker.videoshow.umengpush.UmengPushUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

public class MaterialCategoryActivity extends BaseActivity{
    private Toolbar toolbar;
    private MyViewPager viewPager;
    /**
     * Must match the eight cases 0 to 7 in TabPagerAdapter.getItem; any larger count gives
     * positions for which getItem returns null.
     */
    private int pageCount = 8;
    /**
     * The page shown, from the "categoryIndex" extra. It also selects the menu items and the
     * analytics event in logFeaturedAppsClick; page 4 is the only one that can show the search
     * action.
     */
    private int categoryIndex;
    /**
     * From the "category_type" extra (default 0). 0 selects MATERIAL_STORE_* events and any other
     * value EDIT_* events. 1 enables the result pass-through branches in onActivityResult and the
     * search action on page 4.
     */
    private int categoryType;
    /**
     * An empty tag makes the fallback branch of onActivityResult return without doing anything.
     */
    private String categoryTag = null;

    /**
     * Static, so every instance shares it; each initViews overwrites it from its own extras, and
     * onActivityResult reads whatever value was written last.
     */
    public static boolean isFromEditPage = false;
    private boolean hasShownAd = false;
    private String pendingSource = "";
    /**
     * True when the intent came from a push open; it is handed to every fragment the adapter
     * creates.
     */
    private boolean fromPush;

    /**
     * The value "power" makes back only finish this screen instead of going through
     * VideoEditorApplication.exitActivity.
     */
    private String powerType = "";
    /**
     * setContentView must come before initViews, which looks up the toolbar and pager in that
     * layout. The receiver registered here is removed in onDestroy.
     */
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_material_list);
        initViews();
        PushAgent.getInstance(this).onAppStart();
        // Refreshes a static field on the application class each time this screen is created.
        VideoEditorApplication.deviceInfo = DeviceInfo.getEnvironmentSummary(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_up");
        registerReceiver(adReceiver, intentFilter);
    }

    /**
     * Expects the intent to carry extras; with none, getExtras returns null and the first
     * getString throws.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        String gifPath = bundle.getString("gif_path");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = bundle.getString("categoryTitle", "");
        powerType = bundle.getString("powertype", "");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        categoryIndex = bundle.getInt("categoryIndex", 0);
        categoryTag = bundle.getString("category_tag", "");
        isFromEditPage = bundle.getBoolean("is_from_edit_page", false);
        categoryType = bundle.getInt("category_type", 0);
        LogUtil2.logInfo("categoryType", categoryType + "===categoryType");
        this.fromPush = UmengPushUtil.isUmPushOpen(getIntent());
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter tabpagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabpagerAdapter);
        viewPager.setCanScroll(false);
        // Paging is disabled just before this, so the user stays on the chosen category, e.g.
        // categoryIndex 4 opens the GIF page.
        viewPager.setCurrentItem(categoryIndex);
        LogUtil2.logDebug("categoryIndex", "categoryIndex=" + categoryIndex + "++categoryType=" + categoryType);
    }
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        getMenuInflater().inflate(R.menu.menu_materialcategory_activity, paramMenu);
        return true;
    }
    /**
     * The gift icon switches variants once the gift has been clicked. Search is visible only on
     * page 4 with categoryType 1. The ad item is hidden in that same case, so the two are never
     * both visible.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!AppSettings.isAdGiftClicked(this)) {
            menu.findItem(R.id.action_ad).setIcon(R.drawable.ic_material_gift);
        } else {
            menu.findItem(R.id.action_ad).setIcon(R.drawable.ic_material_gift1);
        }
        if (categoryIndex == 4) {
            if (categoryType == 1) {
                menu.findItem(R.id.action_search).setVisible(true);
            }else {
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }else {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        // The negated OR holds only when adSwitch is 1, the app is not ad-free and the ad menu is
        // not disabled. For example, adSwitch 0 hides the ad item on every page.
        if (!(VideoEditorApplication.adSwitch != 1 ||
                VideoEditorApplication.isAdFree() ||
                VideoEditorApplication.isAdFree()||
                (AppSettings.isAdMenuDisabled(this)))) {
            if (categoryIndex == 4) {
                if (categoryType == 1) {
                    menu.findItem(R.id.action_ad).setVisible(false);
                }else {
                    menu.findItem(R.id.action_ad).setVisible(true);
                }
            }else {
                menu.findItem(R.id.action_ad).setVisible(true);
            }
        }else {
            menu.findItem(R.id.action_ad).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    protected void onResume() {
        // A non-empty ConfigGifActivity.gifPath (a GIF picked from the history) closes this screen
        // when it returns to the foreground. super.onResume() must still run after finish(), or
        // the framework throws.
        if (!TextUtils.isEmpty(ConfigGifActivity.gifPath)) {
            finish();
        }
        super.onResume();
    }
    protected void onPause() {
        super.onPause();
    }
    /**
     * unregisterReceiver throws if the receiver was never registered, for example when onCreate
     * failed early, so the catch lets super.onDestroy still run.
     */
    protected void onDestroy() {
        try {
            unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * The filter only matches "ad_up", so getAction is non-null here. Invalidating the menu reruns
     * onPrepareOptionsMenu with the current ad settings.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_up")) {
                MaterialCategoryActivity.this.invalidateOptionsMenu();
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (powerType.equals("power")) {
            finish();
        }else {
            VideoEditorApplication.exitActivity(this);
        }

    }

    /**
     * Home goes through onBackPressed, so the toolbar arrow and the hardware back key behave
     * alike. The settings bundle uses the same "categoryIndex" and "category_type" keys that
     * MaterialCategorySettingActivity reads.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }else if (i == R.id.action_settings) {
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", categoryIndex);
            bundle.putInt("category_type", categoryType);
            ActivityLauncher.openSettings(this, bundle);
        }else if (i == R.id.action_search) {
            MobclickAgent.onEvent(this, "GIF_CLICK_ADD_LOCAL_CHOOSE");
            // The picked file comes back in onActivityResult with request code 22.
            openLocalGifPicker();
            ret = super.onOptionsItemSelected(item);
        }else if (i == R.id.action_ad) {
            // Recording the click before invalidateOptionsMenu makes onPrepareOptionsMenu swap the
            // gift icon to the clicked variant.
            AppSettings.setAdGiftClicked(this, Boolean.valueOf(true));
            invalidateOptionsMenu();
            logFeaturedAppsClick();
            showMobvistaAd();
            ret = super.onOptionsItemSelected(item);
        }else {
            ret = super.onOptionsItemSelected(item);;
        }

        return ret;
    }
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
    }
    /**
     * Handed only to the GIF fragment at position 4.
     */
    public Handler handler = new Handler() {
    };
    /**
     * Maps pager positions 0 to 7 to one fragment each. Every fragment gets this activity and
     * fromPush, and most also get categoryType. FragmentPagerAdapter calls getItem only when the
     * FragmentManager holds no fragment for a position yet.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);

        }

        public Fragment getItem(int paramInt) {
            Fragment localGridFragment = null;
            switch (paramInt) {
                default:
                    return null;
                case 0:
                    localGridFragment = new MaterialThemeFragment2(MaterialCategoryActivity.this,1,Boolean.valueOf(fromPush));
                    break;
                case 1:
                    localGridFragment = MaterialMusicCategoryFragment.newInstance(MaterialCategoryActivity.this,0,Boolean.valueOf(fromPush),categoryType);
                    break;
                case 2:
                    localGridFragment = MaterialFxCategoryFragment.newInstance(MaterialCategoryActivity.this, 0,Boolean.valueOf(fromPush),categoryType);
                    break;
                case 3:
                    localGridFragment = new MaterialThemeFragment(MaterialCategoryActivity.this,0,Boolean.valueOf(fromPush),categoryType);
                    break;
                case 4:
                    // Kept in a field as well, so the activity holds a reference to the GIF
                    // fragment; this is the only place currentFragment is set.
                    currentFragment = new MaterialGiphyFragment(MaterialCategoryActivity.this,
                            categoryType, Boolean.valueOf(fromPush), handler);
                    localGridFragment = currentFragment;
                    break;
                case 5:
                    localGridFragment = new MaterialStickerFragment3(MaterialCategoryActivity.this,0,Boolean.valueOf(fromPush),categoryType);
                    break;
                case 6:
                    localGridFragment = MaterialSoundsFragment.newInstance(MaterialCategoryActivity.this, 1,Boolean.valueOf(fromPush),categoryType);
                    break;
                case 7:
                    localGridFragment = new MaterialFontFragment(MaterialCategoryActivity.this,1,Boolean.valueOf(fromPush),categoryType);
                    break;
            }
            return localGridFragment;
        }

        public int getCount()
        {
            return pageCount;
        }
        /**
         * Keeps the default POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild existing
         * pages.
         */
        public int getItemPosition(Object paramObject){
            return super.getItemPosition(paramObject);
        }
    }

    /**
     * Ignores every result without data. RESULT_OK is -1, so the explicit codes 8, 10, 9, 1 and 15
     * are checked first and the request-code-22 branch only sees the local GIF picker's success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            if(resultCode == 8){
                // Code 8 carries an applied theme. From the edit page the child's data is
                // forwarded unchanged with code 8. Otherwise the editor chooser opens with the
                // theme id and this screen closes.
                if(isFromEditPage) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id", 0));
                    setResult(8, data);
                    finish();
                }else {
                    Intent localIntent = new Intent();
                    localIntent.setClass(this, EditorChooseActivityTab.class);
                    localIntent.putExtra("type","input");
                    localIntent.putExtra("load_type", "image/video");
                    localIntent.putExtra("bottom_show", "true");
                    localIntent.putExtra("editortype", "editor_video");
                    localIntent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id",0));
                    startActivity(localIntent);
                    finish();
                    // Also asks ActivityRegistry to finish MaterialActivity after this screen
                    // finishes.
                    ActivityRegistry.getInstance().finishActivity(MaterialActivity.class);
                }
            }else if(resultCode == 10){
                // Only categoryType 1 passes the material id up; with 0, code 10 leaves this
                // screen open.
                if(categoryType == 1){
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id",data.getIntExtra("apply_new_material_id",0));
                    setResult(10, intent);
                    finish();
                }
            }else if(resultCode == 9){
                // Forwards the child's own data with RESULT_OK, not with code 9.
                if(categoryType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", data.getIntExtra("apply_new_material_id", 0));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }else if(resultCode == 1){
                setResult(1, data);
                finish();
            }
            else if(resultCode == 15){
                // Forwards the child's data, which carries "gif_path", with RESULT_OK.
                if(categoryType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("gif_path", data.getStringExtra("gif_path"));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }else if (resultCode == RESULT_OK && requestCode == 22) {
                setResult(RESULT_OK, data);
                finish();
            }else {
                // Fallback for any other code; an empty categoryTag stops it here.
                if("".equals(categoryTag)) {
                    return;
                }
                if(resultCode == 1){
                    setResult(1, data);
                    finish();
                }
            }
        }
    }

    private MaterialGiphyFragment currentFragment = null;
    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to openable content of type
     * image/gif. The chooser title comes from a string resource, and request code 22 is matched in
     * onActivityResult.
     */
    private void openLocalGifPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);
    }

    /**
     * Does nothing unless the app wall channel setting equals "MOBVISTA".
     */
    private void showMobvistaAd() {
        if (AppSettings.getAppWallChannel(this).equals("MOBVISTA")) {
            AppPowerWallControl.getInstace().onShowMobvista(this, VideoEditorApplication.mobvistaUnitId);
        }
    }

    /**
     * Logs one event per categoryIndex, a store variant for categoryType 0 and an editor variant
     * otherwise. For example, index 2 with type 0 logs MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS.
     * An index outside 0 to 7 logs nothing.
     */
    private void logFeaturedAppsClick() {
        if (categoryIndex == 0) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_THEME_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_THEME_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 2) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_EFFECTS_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 1) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_MUSIC_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_MUSIC_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 3) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_TEXTSTYLE_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_TEXTSTYLE_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 4) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_GIPHY_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "");
            }
        } else if (categoryIndex == 5) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_STICKER_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_STICKER_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 6) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            }
        } else if (categoryIndex == 7) {
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_FONT_CLICK_FEATURED_APPS");
            } else {
                MobclickAgent.onEvent(this, "EDIT_FONT_CLICK_FEATURED_APPS");
            }
        }
    }
}
