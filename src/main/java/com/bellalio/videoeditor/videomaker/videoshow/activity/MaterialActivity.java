/*
 * Shows the material store: a list of category rows, sometimes with one ad row at a random slot,
 * topped by a banner of ads that flips by itself and reacts to swipes and taps. initViews builds
 * the row titles and icon ids and hands them to MaterialStoreAdapter, which calls back initView
 * with the header view so the banner can be sized and its ads fetched through ApiClient. A tap on
 * a row is matched by its title in tabTitles and opens a category screen with an index and title.
 * A tap on a banner ad is routed by the ad's type to an in-app screen, a dialog or a web link. An
 * "ad_up" broadcast, registered in onStart, rebuilds the rows without the ad row through
 * messageHandler on the main thread.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialStoreAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.bean.HomeAdvViewBean;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ConfigConstants;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader.DataCallback;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.AdvDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MyViewPager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.VSContestSuperListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材商店
 */
public class MaterialActivity extends BaseActivity implements View.OnTouchListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener, MaterialStoreAdapter.ViewInitializer {
	/**
	 * Row titles in the same order as the adapter's rows; onItemClick looks up the clicked row
	 * here by position, so it must be replaced whenever the adapter's data is replaced.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>();

	/**
	 * Launch type from the intent's "type" extra; the value "power" changes back navigation,
	 * triggers the unlock dialog in onResume and is forwarded to category screens as "powertype".
	 */
	private String activityType;
	private Toolbar toolbar;
	private VSContestSuperListview superListView;
	private MaterialStoreAdapter materialAdapter;
	private RelativeLayout noDataLayout;
	private Context context7;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the ad request callback run
	 * there and may touch views.
	 */
	private Handler handler;
	private final String TAG = "MaterialActivity";
	/**
	 * Stays null until the first request answers; becomes an empty list after a failed request, so
	 * the next loadAdvData call requests again.
	 */
	private List<HomeAdvViewBean> advList;
	private HomeAdvPagerAdapter advAdapter;
	private ViewFlipper advFlipper;
	private LinearLayout advIndicatorLayout;
	private MyViewPager viewPager;
	/**
	 * X position of the last ACTION_DOWN on the banner, compared against the ACTION_UP position to
	 * tell a swipe from a tap.
	 */
	private float touchDownX;
	/**
	 * True only when more than one ad was loaded; it gates automatic flipping, the indicator dots
	 * and swipe handling.
	 */
	private boolean autoFlip = false;
	/**
	 * Used for manual swipes: left-to-right shows the previous ad, right-to-left the next one.
	 */
	private Animation enterLeftToRight, exitLeftToRight;
	private Animation enterRightToLeft, exitRightToLeft;
	/**
	 * Animations for automatic flipping; onTouch switches back to these after each manual swipe.
	 */
	private Animation enterRightToLeftAuto, exitRightToLeftAuto;
	private FrameLayout advContainer;
	private final int constantOne = 1;
	private final int constantTwo = 2;
	private final int constantThree = 3;
	private DisplayImageOptions imageOptions;
	private Dialog unlockDialog;
	/**
	 * Keeps the power unlock dialog to one showing per activity instance, even though onResume
	 * runs many times.
	 */
	private boolean powerUnlockShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
		handler = new Handler();
		context7 = this;
		activityType = getIntent().getStringExtra("type");

		initViews();
		PushAgent.getInstance(context7).onAppStart();

		// Registering a null receiver for the sticky battery broadcast returns the last battery
		// intent without registering anything, so nothing needs to be unregistered later.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context7.registerReceiver(null, intentFilter);
		if (batteryStatus != null) {
			// The charging status is only logged; no other state depends on it.
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			LogUtil2.logDebug(TAG, "status==" + status);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				LogUtil2.logDebug(TAG, "打开界面");
			}
		} 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			isSelected = true;
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}

	@Override
	public void onBackPressed() {
		// When the stored flag reads "false", leaving here must not simply close the screen: a
		// "power" launch ends the whole process, any other launch opens MainActivity first.
		// Otherwise the screen just finishes.
		if (SettingsUtil.getMainLaunchedFlag(this).equals("false")) {
			if (!TextUtils.isEmpty(activityType)&&activityType.equals("power")){
				System.exit(0);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				this.finish();
			}
		} else {
			this.finish();
		}

	}

	/**
	 * Builds two parallel lists, row titles and icon resource ids, with index 0 a "tips" row whose
	 * icon is 0; the same index in both lists describes one row.
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.material_new_shop_title));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		superListView = (VSContestSuperListview) findViewById(R.id.superlistview);
		// 设置滚动条的颜色
		superListView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green), getResources().getColor(R.color.red));
		superListView.setOnItemClickListener(this);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		noDataLayout.setVisibility(View.GONE);
		// 资源种类
		tabTitles.add("tips");
		tabTitles.add(getString(R.string.material_category_theme));
		tabTitles.add(getString(R.string.toolbox_music));
		tabTitles.add(getString(R.string.editor_fx));
		tabTitles.add(getString(R.string.config_text_toolbox_effect));
		tabTitles.add(getString(R.string.config_text_toolbox_gip));
		tabTitles.add(getString(R.string.material_category_sticker));
		tabTitles.add(getString(R.string.material_category_audio));
		tabTitles.add(getString(R.string.material_category_font));
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(0);
		ids.add(R.drawable.img_material_theme_new);
		ids.add(R.drawable.img_material_music_new);
		ids.add(R.drawable.img_material_fx);
		ids.add(R.drawable.img_material_subtitle_new);
		ids.add(R.drawable.img_material_gif_new);
		ids.add(R.drawable.img_material_sticker_new);
		ids.add(R.drawable.img_material_audio_new);
		ids.add(R.drawable.img_material_font_new);

		// An ad row is added only when the ad handler reports a loaded ad and the user is not
		// ad-free; its icon id is 0, like the tips row.
		if(MaterialStoreAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(context7)){
			// With the nine rows above, this is 4 + random × 5, giving an index from 4 to 8. For
			// example, random 0.5 gives 6.5, truncated to 6, so the ad lands before the sticker
			// row and the later rows shift down by one.
			int pos = (int)((tabTitles.size() - 5) + Math.random() * (tabTitles.size() - 4));
			if(pos < 0){
				pos = 0;
			}
			tabTitles.add(pos, "ad");
			ids.add(pos, 0);
		}
		materialAdapter = new MaterialStoreAdapter(context7,this);
		// The last argument is false here and true when messageHandler rebuilds the rows after an
		// "ad_up" broadcast.
		materialAdapter.setData(tabTitles, ids,false);
		superListView.setAdapter(materialAdapter);
	}

	@Override
	public void initView(View root) {
		LogUtil2.logDebug("asd","initview");
		advContainer = (FrameLayout) root.findViewById(R.id.home_adv_view);
		int padding = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
		// The banner keeps a 27:11 width-to-height ratio; on a 1080-pixel-wide screen this gives
		// 1080 × 11 / 27 = 440 pixels.
		int height = VideoEditorApplication.screenWidth * 11 / 27;
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(VideoEditorApplication.screenWidth, height);
		advContainer.setLayoutParams(adLayoutParams);
		advContainer.setPadding(padding, padding, padding, padding);
		advFlipper = (ViewFlipper) root.findViewById(R.id.home_advFlipper);
		imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.home_adv_default, true, true, true);
		// Requests ads from start index 1 to 5, or reuses the list already loaded.
		loadAdvData(constantOne, 5, root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil2.logInfo("MaterialActivity", "MaterialActivity requestCode:" + requestCode + "  resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("ad_up");
		// Registered on every start and unregistered only in onDestroy.
		context7.registerReceiver(adUpdateReceiver, localIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the rows on every return to the screen, so any state the adapter reads is
		// refreshed.
		materialAdapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(activityType)&&activityType.equals("power")&&!powerUnlockShown){
			powerUnlockShown = true;
			// The dialog is built once and kept, then shown only if it is not already on screen.
			if (unlockDialog == null) {
				unlockDialog = DialogUtils.showAboutDialog(this,
						getResources().getDrawable(R.drawable.bg_vipunlocked),
						getResources().getString(R.string.power_unlock_succ),
						getResources().getString(R.string.power_unlock_pro_material), null);
			}

			if (unlockDialog != null && !unlockDialog.isShowing()) {
				unlockDialog.show();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityType = "";
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps that from breaking destruction.
			context7.unregisterReceiver(adUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil2.logDebug(TAG, "onDestroy");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private BroadcastReceiver adUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context localContext, Intent intent) {
			String str = intent.getAction();

			// Both the application-level refresh check and the action must pass; the work is
			// handed to messageHandler as message 10.
			if (VideoEditorApplication.getInstance().shouldRefreshMaterialList() && str.equals("ad_up")) {
				messageHandler.sendEmptyMessage(10);
			}
		}
	};
	
	/**
	 * Created at field initialisation with no looper argument, so it handles messages on the
	 * thread that built the activity, the main thread, where the adapter may be changed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Builds the same nine rows as initViews but never adds an "ad" row. It passes
				// true to setData, where initViews passed false. tabTitles is replaced by the
				// new list so clicks match the rows shown.
				ArrayList<String> titles = new ArrayList<String>();
				titles.add("tips");
				titles.add(getString(R.string.material_category_theme));
				titles.add(getString(R.string.toolbox_music));
				titles.add(getString(R.string.editor_fx));
				titles.add(getString(R.string.config_text_toolbox_effect));
				titles.add(getString(R.string.config_text_toolbox_gip));
				titles.add(getString(R.string.material_category_sticker));
				titles.add(getString(R.string.material_category_audio));
				titles.add(getString(R.string.material_category_font));
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(0);
				ids.add(R.drawable.img_material_theme_new);
				ids.add(R.drawable.img_material_music_new);
				ids.add(R.drawable.img_material_fx);
				ids.add(R.drawable.img_material_subtitle_new);
				ids.add(R.drawable.img_material_gif_new);
				ids.add(R.drawable.img_material_sticker_new);
				ids.add(R.drawable.img_material_audio_new);
				ids.add(R.drawable.img_material_font_new);
				// materialAdapter is normally set by initViews; this only guards the case where
				// the message arrives before it exists.
				if(materialAdapter == null){
					materialAdapter = new MaterialStoreAdapter(context7,MaterialActivity.this);
				}
				materialAdapter.setData(titles, ids,true);
				tabTitles = titles;
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Expects advList and advAdapter to be set already. Each call appends one flipper child per ad
	 * and, when autoFlip is on, one indicator dot per child; nothing is cleared first.
	 */
	private void setupAdvFlipper(View header) {
		if (advList != null && advList.size() > 1) {
			autoFlip = true; // 自动轮播
		}
		// Every ad becomes a child of the flipper through the adapter, since ViewFlipper holds
		// views, not an adapter.
		for (int i = 0; i < advList.size(); i += 1) {
			advFlipper.addView(advAdapter.getView(i, null, null));
		}
		advIndicatorLayout = (LinearLayout) header.findViewById(R.id.adv_ind);
		enterLeftToRight = AnimationUtils.loadAnimation(context7, R.anim.enter_lefttoright);
		exitLeftToRight = AnimationUtils.loadAnimation(context7, R.anim.exit_lefttoright);
		enterRightToLeft = AnimationUtils.loadAnimation(context7, R.anim.enter_righttoleft);
		exitRightToLeft = AnimationUtils.loadAnimation(context7, R.anim.exit_righttoleft);
		enterRightToLeftAuto = AnimationUtils.loadAnimation(context7, R.anim.enter_righttoleft_auto);
		exitRightToLeftAuto = AnimationUtils.loadAnimation(context7, R.anim.exit_righttoleft_auto);
		if (autoFlip) {
			advFlipper.setAutoStart(true);
			advFlipper.setInAnimation(enterRightToLeftAuto);
			advFlipper.setOutAnimation(exitRightToLeftAuto);
			// The listener is attached to the in-animation, so onAnimationStart runs on each flip
			// after the displayed child has changed and can move the indicator.
			advFlipper.getInAnimation().setAnimationListener(this);
			advFlipper.setFlipInterval(3000);
			advFlipper.setAnimationCacheEnabled(false);
			// 如果为true表示，只要还没有调用stopFlipping()就会一直轮播
			if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
				advFlipper.startFlipping();
			}
			// One dot per flipper child; the dot matching the displayed child gets the selected
			// drawable, the rest the normal one.
			for (int i = 0; i < advFlipper.getChildCount(); i++) {
				ImageView imageView = new ImageView(context7);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == advFlipper.getDisplayedChild()) {
					imageView.setImageResource(R.drawable.home_adv_indictor_select);
				} else {
					imageView.setImageResource(R.drawable.home_adv_indictor_normal);
				}
				imageView.setPadding(5, 0, 5, 0);
				advIndicatorLayout.addView(imageView);

			}

		}
		// The touch listener is set even for a single ad, so a tap still opens it although swipes
		// are ignored.
		advFlipper.setOnTouchListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position 0 is always the tips row; the "tips" and "ad" title checks cover those rows
		// wherever they sit. Everything else is matched by its title, so an inserted ad row
		// shifting positions does not break the mapping.
		if (position == 0 || tabTitles.get(position).equals("tips") || tabTitles.get(position).equals("ad")) {
			return;
		}
		Bundle extras = new Bundle();
		if (tabTitles.get(position).equals(getString(R.string.material_category_theme))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_THEME");
			// The stored version is raised to the current constant only when it is lower, never
			// lowered.
			if (ConfigConstants.themeVersion > AppSettings.getThemeVersion(context7)) {
				AppSettings.setThemeVersion(context7, ConfigConstants.themeVersion);
			}
			extras.putInt("categoryIndex", 0);
			extras.putString("categoryTitle", getString(R.string.material_category_theme));
		} else if (tabTitles.get(position).equals(getString(R.string.editor_fx))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_FX_SOUND");
			if (ConfigConstants.fxVersion > AppSettings.getFxVersion(context7)) {
				AppSettings.setFxVersion(context7, ConfigConstants.fxVersion);
			}
			// categoryIndex follows its own order, not the row order: the fx row comes after music
			// in the list but gets index 2, while music gets 1.
			extras.putInt("categoryIndex", 2);
			extras.putString("categoryTitle", getString(R.string.editor_fx));
		} else if (tabTitles.get(position).equals(getString(R.string.toolbox_music))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_MUSIC");
			if (ConfigConstants.musicVersion > AppSettings.getMusicVersion(context7)) {
				AppSettings.setMusicVersion(context7, ConfigConstants.musicVersion);
			}
			extras.putInt("categoryIndex", 1);
			extras.putString("categoryTitle", getString(R.string.toolbox_music));
		} else if (tabTitles.get(position).equals(getString(R.string.config_text_toolbox_effect))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_TEXT_STYLE");
			if (ConfigConstants.textStyleVersion > AppSettings.getTextStyleVersion(context7)) {
				AppSettings.setTextStyleVersion(context7, ConfigConstants.textStyleVersion);
			}
			extras.putInt("categoryIndex", 3);
			extras.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));

		} else if (tabTitles.get(position).equals(getString(R.string.config_text_toolbox_gip))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_TEXT_GIPHY");
			// This row compares and stores the text style version, the same pair used by the text
			// effect row above.
			if (ConfigConstants.textStyleVersion > AppSettings.getTextStyleVersion(context7)) {
				AppSettings.setTextStyleVersion(context7, ConfigConstants.textStyleVersion);
			}
			extras.putInt("categoryIndex", 4);
			extras.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));

		} else if (tabTitles.get(position).equals(getString(R.string.material_category_sticker))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_STICKER");
			if (ConfigConstants.stickerVersion > AppSettings.getStickerVersion(context7)) {
				AppSettings.setStickerVersion(context7, ConfigConstants.stickerVersion);
			}
			extras.putInt("categoryIndex", 5);
			extras.putString("categoryTitle", getString(R.string.material_category_sticker));
		} else if (tabTitles.get(position).equals(getString(R.string.material_category_audio))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_AUDIO");
			if (ConfigConstants.audioVersion > AppSettings.getAudioVersion(context7)) {
				AppSettings.setAudioVersion(context7, ConfigConstants.audioVersion);
			}
			extras.putInt("categoryIndex", 6);
			extras.putString("categoryTitle", getString(R.string.material_category_audio));
		} else if (tabTitles.get(position).equals(getString(R.string.material_category_font))) {
			MobclickAgent.onEvent(this, "CLICK_MATERIAL_FONT");
			extras.putInt("categoryIndex", 7);
			extras.putString("categoryTitle", getString(R.string.material_category_font));
		}
		// Sent for every category; a title that matches none of the branches still opens the
		// category screen, with only this extra.
		extras.putString("powertype", activityType);
		ActivityLauncher.openMaterialCategory(this, extras);
	}

	/**
	 * Redraws all dots so only the one at the displayed child is selected. It is only ever
	 * attached when autoFlip is true, which is also when the dots exist, so the indices line up.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		for (int i = 0; i < advFlipper.getChildCount(); i++) {
			ImageView ind = (ImageView) advIndicatorLayout.getChildAt(i);
			if (i == advFlipper.getDisplayedChild()) {
				ind.setImageResource(R.drawable.home_adv_indictor_select);
			} else {
				ind.setImageResource(R.drawable.home_adv_indictor_normal);
			}

		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN is needed for the ACTION_UP of the same gesture to reach
		// this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();

			if (autoFlip) {
				// Stops the parent from taking over the gesture as a scroll, so a horizontal swipe
				// stays with the banner.
				advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(false);
				superListView.setCanScroll(false);
			}

			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float touchDis = x - touchDownX;
			// Swipes count only beyond 100 pixels. For example, down at 400 and up at 250 gives
			// −150 and shows the next ad; up at 520 gives +120 and shows the previous one.
			if (autoFlip && touchDis > 100) {
				advFlipper.setInAnimation(enterLeftToRight);
				advFlipper.setOutAnimation(exitLeftToRight);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showPrevious();
				// Stopping and restarting resets the flip timer, so the next automatic flip comes
				// a full interval after the manual one.
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				// The manual animations are used only for the call above; the automatic ones are
				// restored for later timed flips.
				advFlipper.setInAnimation(enterRightToLeftAuto);
				advFlipper.setOutAnimation(exitRightToLeftAuto);
			} else if (autoFlip && touchDis < -100) {
				advFlipper.setInAnimation(enterRightToLeft);
				advFlipper.setOutAnimation(exitRightToLeft);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showNext();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(enterRightToLeftAuto);
				advFlipper.setOutAnimation(exitRightToLeftAuto);
			} else {
				float distance = Math.abs(x - touchDownX);
				// Only a near-still release counts as a tap: down at 400 and up at 410 gives 10
				// and opens the ad, while a move of 30 to 100 pixels does nothing.
				if (distance < 30) {
					try {
						// Any failure while looking up or dispatching the ad is caught and
						// printed, so a bad ad cannot crash the touch handling.
						HomeAdvViewBean bean = (HomeAdvViewBean) advAdapter.getItem(advFlipper.getDisplayedChild());
						dispatchAdvClick(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(true);
				superListView.setCanScroll(false);
			}

			return true;
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
			superListView.setCanScroll(false);
			return true;
		}

		// Other actions, such as ACTION_MOVE or ACTION_CANCEL, are not consumed.
		return false;
	}

	private void dispatchAdvClick(HomeAdvViewBean bean) {
		// Type 1 opens an in-app screen, 2 a dialog, 3 a web link; any other type is ignored.
		switch (bean.type) {
		case 1:
			openMaterialAdv(bean);
			break;
		case 2:
			showAdvDialog(bean);
			break;
		case 3:
			openAdvUrl(bean);
			break;
		default:
			break;

		}
	}

	// 打开网页
	private void openAdvUrl(HomeAdvViewBean bean) {
		try {

			// The analytics event name is built from the ad's upper-cased name; a null name or URL
			// throws and is caught below, as is a missing app to handle the link.
			MobclickAgent.onEvent(context7, "CLICK_HOME_ADV_" + bean.name.toUpperCase());
			Uri uri = Uri.parse(bean.advert_url.trim());
			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.VIEW");
			mIntent.setData(uri);
			startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示内容
	 */
	private void showAdvDialog(HomeAdvViewBean bean) {

		MobclickAgent.onEvent(context7, "CLICK_HOME_ADV_" + bean.name.toUpperCase());
		AdvDialog advDialog = new AdvDialog(context7, bean);
		advDialog.show();
	}

	/**
	 * advert_activity has the form "Screen@kind@param@title", with only the first part required.
	 * For example "X@musicType@12@Pop" targets this package's activity X with pushOpen true,
	 * category_type 12 and categoryTitle "Pop". An empty advert_activity does nothing.
	 */
	private void openMaterialAdv(final HomeAdvViewBean bean) {
		try {

			MobclickAgent.onEvent(context7, "CLICK_MATERIAL_ADV_" + bean.name.toUpperCase());
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(bean.advert_activity)) {
				// 广告参数有多个，用@分隔。。
				String[] activityAdv = null;
				if (bean.advert_activity.contains("@")) {
					activityAdv = bean.advert_activity.split("@");
				} else {
					activityAdv = new String[] { bean.advert_activity };
				}
				// A name starting with "com." is used as a full class name; any other name is
				// taken as a class in this activity package.
				if (activityAdv[0].startsWith("com.")) {
					intent.setClassName(context7, activityAdv[0]);
				} else {

					intent.setClassName(context7, "com.bellalio.videoeditor.videomaker.videoshow.activity."
							+ activityAdv[0]);
				}
				if (activityAdv.length > 1) {
					Bundle bundle = new Bundle();
					if (activityAdv[1].equals("contest")) {
						// Unless the locale is "zh-CN" or starts with "ar", the contest ad only
						// publishes message 11 on MessageBus and returns without starting
						// anything; in those locales it starts the activity with no extras.
						if (!DeviceInfo.getLanguageCountry(context7).equals("zh-CN")
								&& !DeviceInfo.getLanguageCountry(context7).substring(0, 2).equals("ar")) {
							MessageBus.getInstance().publish(11, null);
							return;
						}

					} else if (activityAdv[1].equals("feature")) {
						if (!DeviceInfo.getLanguageCountry(context7).equals("zh-CN")
								&& !DeviceInfo.getLanguageCountry(context7).substring(0, 2).equals("ar")) {
							MessageBus.getInstance().publish(12, null);
							return;
						}

					} else if (activityAdv[1].equalsIgnoreCase("theme")) {
						bundle.putInt("categoryIndex", 0);
						bundle.putString("categoryTitle", getString(R.string.material_category_theme));
						intent.putExtras(bundle);

					} else if (activityAdv[1].equalsIgnoreCase("audio")||activityAdv[1].equalsIgnoreCase("sound")) {
						bundle.putInt("categoryIndex", 6);
						bundle.putString("categoryTitle", getString(R.string.material_category_audio));
						intent.putExtras(bundle);

					} else if (activityAdv[1].equalsIgnoreCase("audioType")||activityAdv[1].equalsIgnoreCase("soundType")) {
						bundle.putBoolean("pushOpen", true);
						// Needs a third part holding a number; a missing part or non-numeric text
						// throws, and the catch below logs the warning, so nothing is started.
						bundle.putInt("category_type", Integer.parseInt(activityAdv[2]));
						bundle.putString("categoryTitle", activityAdv.length > 3 ? activityAdv[3] : "");
						intent.putExtras(bundle);

					} else if (activityAdv[1].equalsIgnoreCase("font")) {
						bundle.putInt("categoryIndex", 7);
						bundle.putString("categoryTitle", getString(R.string.material_category_font));
						intent.putExtras(bundle);

					} else if (activityAdv[1].equalsIgnoreCase("textStyle")) {
						bundle.putInt("categoryIndex", 3);
						bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
						intent.putExtras(bundle);

					} else if (activityAdv[1].equalsIgnoreCase("music")) {
						bundle.putInt("categoryIndex", 1);
						bundle.putString("categoryTitle", getString(R.string.toolbox_music));
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("musicType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(activityAdv[2]));
						bundle.putString("categoryTitle", activityAdv.length > 3 ? activityAdv[3] : "");
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("fx")) {
						bundle.putInt("categoryIndex", 2);
						bundle.putString("categoryTitle", getString(R.string.editor_fx));
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("fxType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(activityAdv[2]));
						bundle.putString("categoryTitle", activityAdv.length > 3 ? activityAdv[3] : "");
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("sticker")) {
						bundle.putInt("categoryIndex", 5);
						bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("gif")) {
						bundle.putInt("categoryIndex", 4);
						bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
						intent.putExtras(bundle);
					} else if (activityAdv[1].equalsIgnoreCase("url")) {
						bundle.putString("url", activityAdv.length > 2 ? activityAdv[2] : "");
						intent.putExtras(bundle);
					}
				}
				// An ad that points at this same screen starts nothing, since the user is already
				// here.
				if (!activityAdv[0].equals("MaterialActivity")) {
					context7.startActivity(intent);
				}

			}
		} catch (Exception e) {
			// Reached by any failure above, including a class that cannot be started or a
			// malformed parameter.
			LogUtil2.logWarning("xxw3", "com.bellalio.videoeditor.videomaker.videoshow.activity."
					+ bean.advert_activity + " There is no(路径不存在)");
			e.printStackTrace();
		}
	}

	/**
	 * Uses the cached list when it holds ads; otherwise it fetches the range and builds the banner
	 * only if at least one ad came back.
	 */
	private void loadAdvData(int start, int end, final View root) {

		if (advList != null && advList.size() > 0) {
			setupAdvFlipper(root);
		} else {
			ApiClient.requestAdvList(start, end,new DataCallback() {
				@Override
				public void onSuccess(Object obj) {

					advList = (List<HomeAdvViewBean>) obj;
					LogUtil2.logDebug("VScon", advList.size() + "");
					if (advList.size() > 0) {
						// The banner is built through the main-thread handler because it creates
						// and adds views.
						handler.post(new Runnable() {
							@Override
							public void run() {
								advAdapter = new HomeAdvPagerAdapter(context7, advList);
								setupAdvFlipper(root);
							}
						});
					}

				}

				@Override
				public void onFailed(String result) {
					// Leaves an empty list rather than null, so the banner stays empty and the
					// next call fetches again.
					advList = new ArrayList<HomeAdvViewBean>();
				}
			});

		}

	}

	/**
	 * Turns each ad into a banner page; setupAdvFlipper asks it for every position once, and
	 * onTouch uses getItem to find the ad behind the displayed child.
	 */
	class HomeAdvPagerAdapter extends BaseAdapter {
		private Context context;
		private List<HomeAdvViewBean> beans;
		int[] positions = null;
		private ThumbnailLoader thumbnailLoader;

		public HomeAdvPagerAdapter(Context context, List<HomeAdvViewBean> beans) {
			super();
			this.context = context;
			this.beans = beans;
			thumbnailLoader = new ThumbnailLoader(context);
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, since each page
			// is added to the flipper only once.
			View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
			final ImageView img = (ImageView) contentView.findViewById(R.id.adv_image);
			final HomeAdvViewBean bean = beans.get(position);
			// Ads with a picture URL are loaded through the application's image display with the
			// activity's imageOptions; those without one show the default banner image.
			if (bean.pic_url != null) {
				VideoEditorApplication.getInstance().displayImage(bean.pic_url, img, imageOptions);
			} else {
				// 默认图片显示
				img.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
			}
			return contentView;
		}
	}

}
