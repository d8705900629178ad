/*
 * Shows a paged list of online fonts fetched through FontCenter, with pull-to-refresh, load-more,
 * a reload button and an optional ad row. Loading waits until the view exists and the fragment is
 * visible. Both onCreateView and setUserVisibleHint call loadIfVisible, and the first call made
 * once both flags hold starts the fetch. loadFonts asks for 20 fonts per page under a tag built
 * from the device country and language. Its callback stores the page in fonts and posts message 10
 * (replace the list) or 11 (append) to messageHandler, which wraps each font in a Material row for
 * the adapter. A broadcast receiver redraws the rows when a font download finishes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BaseFragment;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialFontAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperListview;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, OnClickListener, OnLoadMoreListener {

	private Context context;
	private Activity activity;
	/**
	 * Created fresh in onAttach; list updates go through messageHandler, not this one.
	 */
	public Handler handler;
	protected ArrayList<Material> materials;
	private SuperListview listView;

	private MaterialFontAdapter adapter;

	private RelativeLayout noDataLayout;
	private String keyword;
	private Button reloadButton;
	private TextView downloadTip;
	private ProgressWheelDialog loadingDialog;
	/**
	 * 0 means a first-page load that replaces the list, 1 means a load-more that appends. The
	 * callback in loadFonts uses its own copy of the value passed in.
	 */
	private int loadMode;
	private BroadcastReceiver fontDownloadReceiver;
	/**
	 * Holds the latest page from the server. The callback overwrites it before posting a message,
	 * and messageHandler reads it while handling that message.
	 */
	private List<Font> fonts;
	private ArrayList<Material> moreMaterials;
	
	private boolean adEnabled;
	private int adapterMode;

	/**
	 * Next page number to request from FontCenter. It is reset to 1 on refresh or reload and
	 * advanced only when a page comes back non-empty.
	 */
	private int page = 1;

	private int type = 0;

	/**
	 * The view flag and the visibility flag below must both be true before loadIfVisible fetches
	 * anything.
	 */
	private boolean viewCreated = false;
	private boolean visible = false;
	/**
	 * Set when a load is started from loadIfVisible or setUserVisibleHint, and cleared only in
	 * onAttach and onDestroyView. While it is true, setUserVisibleHint does not start another
	 * load.
	 */
	private boolean loading;

	/**
	 * Count of pages the list has asked for. onLoadMore compares it with the scroll position to
	 * decide whether another page is due.
	 */
	private int loadedPage = 1;

	public MaterialFontFragment() {
		super();
	}

	/**
	 * The context is expected to be an Activity, because it is cast without a check.
	 */
	public MaterialFontFragment(Context context, int type, Boolean adEnabled, int adapterMode) {
		super();
		LogUtil2.logInfo("MaterialFontFragment", type + "===>initFragment");

		this.context = context;
		this.activity = (Activity) context;
		this.loading = false;
		this.type = type;
		this.adEnabled = adEnabled;
		this.adapterMode = adapterMode;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle paramBundle) {

		View view = inflater.inflate(R.layout.fragment_material_font, container, false);
		// Falls back to the host activity and then the application context, so the network check
		// and the dialog always have a context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, view);
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		viewCreated = true;
		// Covers the case where the fragment became visible before its view existed.
		loadIfVisible();
		return view;
	}

	private void loadIfVisible() {
		if (viewCreated && visible) {
			boolean isAvailable = NetworkUtil.isNetworkAvailable(context);
			if (isAvailable) {
				noDataLayout.setVisibility(View.GONE);
				// Fetches only when the list is still empty, so switching tabs back and forth does
				// not reload fonts that are already shown.
				if (adapter == null || adapter.getCount() == 0) {
					page = 1;
					loadingDialog.show();
					loadedPage = 1;
					loadMode = 0;
					loading = true;
					loadFonts(0);
				}
			} else {
				// With no network and nothing shown, the empty-state layout and a toast are shown
				// instead of a fetch.
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					TimedToast.showResourceText(R.string.network_bad);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity paramActivity) {
		this.loading = false;
		this.context = paramActivity;
		this.activity = paramActivity;
		this.handler = new Handler();
		super.onAttach(paramActivity);
	}

	private void initViews(LayoutInflater inflater, View view) {
		listView = (SuperListview) view.findViewById(R.id.list_material);
		listView.setRefreshListener(this);
		listView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),  
				getResources().getColor(R.color.green),getResources().getColor(R.color.red));  
		listView.setLoadMoreListener(this, 1);
		listView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
		
		adapter = new MaterialFontAdapter(getActivity(), adapterMode);
		
		fontDownloadReceiver = new FontDownloadReceiver();
		// This receiver must be unregistered in onDestroyView. Each view creation registers a new
		// one, so the two calls have to stay paired.
		getActivity().registerReceiver(fontDownloadReceiver, new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));
		
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_fontlist_foot_view, null);
		// Adds the footer that holds the download tip. The tip is shown only after messageHandler
		// receives a non-empty first page.
		listView.getList().addFooterView(linearLayout);
		
		reloadButton.setOnClickListener(this);
		listView.setVisibility(View.VISIBLE);
		downloadTip = (TextView) linearLayout.findViewById(R.id.tv_download_fontmanager);
		highlightDownloadTip(downloadTip);
		listView.setAdapter(adapter);
		downloadTip.setVisibility(View.GONE);
	}

	/**
	 * Picks the first of two fixed names that appears in the localized tip, falling back to a
	 * third name. It then colors every occurrence of that name blue and bold, and makes the whole
	 * tip open a store page when tapped.
	 */
	private void highlightDownloadTip(TextView view) {
		String message = getString(R.string.hifont_download_tip);
		String flagName;
		if(message.toUpperCase().contains("字体管家".toUpperCase())){
			flagName = "字体管家";
		}else if(message.toUpperCase().contains("字體管家".toUpperCase())){
			flagName = "字體管家";
		}else{
			flagName = "Emoji Maker";
		}
		String s = message;
		if (s != null && s.toUpperCase().contains(flagName.toUpperCase())) {
			SpannableString spannableString = new SpannableString(s);
			int i = s.indexOf(flagName);
			while (i >= 0) {
				int j = i + flagName.length();
				// 33 and 34 are the standard span flags SPAN_EXCLUSIVE_EXCLUSIVE and
				// SPAN_EXCLUSIVE_INCLUSIVE. The loop restarts its search at j, so occurrences
				// never overlap.
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), i, j, 33);
				spannableString.setSpan(new StyleSpan(Typeface.BOLD), i, j, 34);
				i = s.indexOf(flagName, j);
			}
			view.setText(spannableString);
			view.setMovementMethod(LinkMovementMethod.getInstance());
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean goToGp = false;
					try {
						Intent i =new Intent();
						i.setAction(
								"android.intent.action.VIEW");
						// When the store app is installed, the intent targets that app directly.
						// Otherwise the plain VIEW intent opens the same URL in whatever handles
						// it. Each outcome is reported as a separate analytics event.
						if(VideoEditorApplication.isGooglePlayInstalled()) {
							goToGp = true;
							i.setClassName(
									"com.android.vending",
									"com.android.vending.AssetBrowserActivity");
						}
						i.setData(Uri.parse(
								"https://play.google.com/store/apps/details?id=com.emoji.android.emojidiy"));
						activity.startActivity(i);
						if(goToGp) {
							MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
						} else {
							MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
						}
					} catch (Exception e) {
						if (goToGp) {
							MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
						} else {
							MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
						}
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	public void onDestroyView() {
		super.onDestroyView();
		this.loading = false;
		getActivity().unregisterReceiver(fontDownloadReceiver);
	}

	@Override
	public void onStart() {
		// Redraws the rows when the fragment starts again, so download state changed while it was
		// hidden is shown.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {

		if (isVisibleToUser) {
			this.visible = true;
		} else {
			this.visible = false;
		}
		// This may run before onCreateView. In that case loadIfVisible does nothing because the
		// view flag is still false, and onCreateView starts the load later.
		if (isVisibleToUser && (!this.loading) && this.context != null) {
			this.loading = true;
			if (activity == null) {
				if (getActivity() == null) {
					return;
				} else {
					this.activity = getActivity();
				}
			}
			loadIfVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onVisibleChanged(final boolean isVisible) {
	}

	/**
	 * Checks the network, derives the tag, and requests the current page of 20 fonts. Results are
	 * not applied here; they are posted to messageHandler. Network absence and failures only show
	 * the empty state when the adapter has no rows.
	 */
	private void loadFonts(final int loadMode) {
		boolean isAvailable = NetworkUtil.isNetworkAvailable(context);
		if (!isAvailable) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.showResourceText(R.string.network_bad);
			}
		} else {
			try {
				final List<String> country_emoji_diy = new ArrayList<String>();
				country_emoji_diy.add("cn");
				country_emoji_diy.add("us");
				country_emoji_diy.add("jp");
				country_emoji_diy.add("kr");
				// Maps the country to a tag. cn, us, jp and kr are kept as they are, tw and hk
				// become "cnft", and otherwise Arabic language gives "ar" and everything else
				// "us". For example, a country of "HK" is lowercased and trimmed to "hk", giving
				// the tag "cnft".
				String s = DeviceUtil.getCountry().toLowerCase().trim();
				String lan = DeviceUtil.getLanguage();
				if(country_emoji_diy.contains(s.toLowerCase().trim())){

				}else if(s.toLowerCase().trim().equals("tw") || s.toLowerCase().trim().equals("hk")){
					s = "cnft";
				}else if(lan.equalsIgnoreCase("ar")){
					s = "ar";
				}else{
					s = "us";
				}
				String[] tags = { s };
				FontCenter.getInstance().getFontListByTag(tags, page, 20, new IHttpCallBack() {
					
					@Override
					public void onSuccess(Object obj) {
						showFonts((ArrayList<Font>)obj);
					}
					public void showFonts(ArrayList<Font> ogt) {
						fonts = new ArrayList<Font>();
						fonts.addAll(ogt);
						if (loadingDialog != null && loadingDialog.isShowing()
								&& activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
							loadingDialog.dismiss();
						}
						// The page number advances only on a non-empty result, so an empty page is
						// requested again next time.
						if (fonts != null && fonts.size() > 0) {
							page++;
							LogUtil2.logInfo("MaterialFontFragment",
									"getHotFontListFromServer success" + ogt.size());
							noDataLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}else{
							// An empty first page hides the list and shows the empty state. An
							// empty load-more page leaves the current rows in place.
							if (loadMode == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
								TimedToast.showResourceText(R.string.network_bad);
								listView.setVisibility(View.GONE);
								downloadTip.setVisibility(View.GONE);
							}
						}
						// The message is still sent for an empty page: case 10 then clears the
						// adapter, and case 11 appends nothing but hides the load-more spinner.
						if (loadMode == 0) {
							messageHandler.sendEmptyMessage(10);
						} else if (loadMode == 1) {
							messageHandler.sendEmptyMessage(11);
						}
					}
					@Override
					public void onErr(int errorCode, String msg) {
						LogUtil2.logError("MaterialFontFragment", msg);
						if (loadingDialog != null && loadingDialog.isShowing()
								&& activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
							loadingDialog.dismiss();
						}
						listView.hideLoadMoreProgress();
						if (adapter == null
								|| adapter.getCount() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							TimedToast.showResourceText(R.string.network_bad);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
					loadingDialog.dismiss();
				}
				listView.hideLoadMoreProgress();
				if (adapter == null
						|| adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				TimedToast.showResourceAt(R.string.network_bad, -1, 0);
			}
		}
	}

	/**
	 * Handles messages on the looper of the thread that created the fragment, so adapter and view
	 * changes happen there rather than in the network callback.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message paramAnonymousMessage) {
			super.handleMessage(paramAnonymousMessage);
			switch (paramAnonymousMessage.what) {

			case 10:
				materials = new ArrayList<Material>();
				for (int i = 0; i < fonts.size(); i++) {
					Material material = new Material();
					material.setFont(fonts.get(i));
					material.setAdType(0);
					materials.add(material);
				}
				// When an ad loaded and the user is not ad-free, one ad row is inserted at a
				// random index from 1 up to the list size for 2–3 fonts, or from 1 to 4 for longer
				// lists. For example, 3 fonts allow index 1–3 and 20 fonts allow 1–4. Index 0 is
				// never used, so the first row is always a font.
				if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(activity)) {
					if (materials.size() >= 2) {
						int adPos;
						if (materials.size() <= 3) {
							adPos = (int)(Math.random()*materials.size())+1;
						} else {
							adPos = (int)(Math.random()*4)+1;
						}
						Material m = new Material();
						m.setAdType(1);
						materials.add(adPos, m);
					}
				}
				// The adapter's rows are replaced wholesale on a first-page load.
				adapter.clearMaterials();
				adapter.addMaterials(materials);
				adapter.notifyDataSetChanged();
				if (null!= fonts && fonts.size() > 0) {
					downloadTip.setVisibility(View.VISIBLE);
				}
				break;
			case 11:
				moreMaterials = new ArrayList<Material>();
				for (int j = 0; j < fonts.size(); j++) {
					Material material = new Material();
					material.setFont(fonts.get(j));
					material.setAdType(0);
					moreMaterials.add(material);
				}
				// Appended pages get no ad row.
				materials.addAll(moreMaterials);
				adapter.addMaterialsAndNotify(moreMaterials, true);
				listView.hideLoadMoreProgress();
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
					loadingDialog.dismiss();
				}
				if (((keyword == null || keyword.equals("")) && (adapter == null || adapter
						.getCount() == 0))) {
					noDataLayout.setVisibility(View.VISIBLE);
				} 
				TimedToast.showResourceAt(R.string.network_bad, -1, 0);
				break;
			}
		}
	};

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_reload_material_list:
			if (!NetworkUtil.isNetworkAvailable(context)) {
				TimedToast.showResourceAt(R.string.network_bad, -1, 0);
				return;
			}
			loadingDialog.show();
			loadedPage = 1;
			page = 1;
			loadMode = 0;
			loadFonts(loadMode);
			break;
		}
	}

	/**
	 * 加载更多操作
	 */
	@Override
	public void onLoadMore(int visibleItemPosition, int firstVisibleItemPosition,
			int visibleItemCount) {
		// Pages are 20 items, so this turns the scroll position into a page index. For example,
		// position 25 gives 1, which is at least loadedPage 1, so a fetch runs and loadedPage
		// becomes 2. Position 35 then gives 1 < 2 and only hides the spinner, while position 45
		// gives 2 and fetches again.
		int maxPage = visibleItemPosition / 20;
		if(maxPage >= loadedPage) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				TimedToast.showResourceAt(R.string.network_bad, -1, 0);
				listView.hideLoadMoreProgress();
			} else {		
				loadedPage++;
				listView.showLoadMoreProgress();
				loadMode = 1;
				loadFonts(loadMode);
			}
		}else{
			listView.hideLoadMoreProgress();
		}
	}

	/**
	 * A swipe refresh reloads from page 1 and replaces the list through message 10.
	 */
	@Override
	public void onRefresh() {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (listView != null)
				listView.getSwipeToRefresh().setRefreshing(false);
			TimedToast.showResourceAt(R.string.network_bad, -1, 0);
		} else {
			loadedPage = 1;
			page = 1;
			loadMode = 0;
			loadFonts(loadMode);
		}
	}

	/**
	 * Marks the adapter data invalid on each font-download broadcast, so the rows are rebuilt with
	 * the new download state.
	 */
	class FontDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetInvalidated();
		}
	}
}
