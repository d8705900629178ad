/*
 * Keeps one Google Mobile Ads interstitial in static fields and lets callers preload it, show one
 * that is already loaded, or load it and show it as soon as it arrives. loadAds picks the action
 * from the requested mode and the shared isDisplay and loadState flags. The listener installed by
 * init moves those flags as the ad loads, opens, closes or fails. init has to run, through the
 * constructor or getInstance, before loadAds, because loadAds uses the interstitial directly.
 * closeAd dismisses a showing ad by sending a back key from a background thread.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

public class InterstitialAdUtil {
	/**广告加载模式-只预加载*/
	public static final int MODE_LOAD_ONLY = 0;
	/**广告加载模式-显示已加载的*/
	public static final int MODE_SHOW_ONLY = 1;
	/**广告加载模式-加载并显示*/
	public static final int MODE_LOAD_AND_SHOW = 2;
	
	private static final String AD_UNIT_ID_NORMAL = "YOUR_AD_UNIT_ID";
	private static final String AD_UNIT_ID_Lite = "YOUR_AD_UNIT_ID";
	private static final String AD_UNIT_ID_NORMAL_ADD_INMOBI = "YOUR_AD_UNIT_ID";
	private static final String AD_UNIT_ID_BETA_ADD_INMOBI = "YOUR_AD_UNIT_ID";


	private static final boolean ENABLE_AD_AUTO_CLOSE = false;
	
	/**插页式广告超时毫秒数*/
	private static final int AD_AUTO_CLOSE_DELAY_TIME = 6000;
	/**是否允许允许自动关闭广告*/
	private static boolean permitAutoCloseAd = true;
	
	/**
	 * A state of DOING stops loadAds from starting a second request. IDLE and SUCCESSFUL both let
	 * it through, and loadAds then asks isLoaded rather than reading this value.
	 */
	public static final int STATE_LOAD_IDLE = 0;

	public static final int STATE_LOAD_DOING = 1;

	public static final int STATE_LOAD_SUCCESSFUL = 2;
	
	
	/**保存插页式广告实例*/
	private static InterstitialAd interstitial = null;
	/**保存插页式广告辅助类实例*/
	private static InterstitialAdUtil interstitialAdUtil = null;
	
	/**是否已显示*/
	private static boolean isDisplay = false;
	/**载入模式*/
	private static int loadMode = MODE_LOAD_ONLY;
	/**载入状态*/
	private static int loadState = STATE_LOAD_IDLE;

	/**
	 * 获取插页式广告实例
	 * @param context 上下文对象
	 * @return 插页式广告辅助类实例
	 */
	public static InterstitialAdUtil getInstance(Context context) {
		// The instance is created on first use, so the context passed by any later call is
		// ignored.
		if (interstitialAdUtil == null) {
			interstitialAdUtil = new InterstitialAdUtil(context);
		}
		return interstitialAdUtil;
	}

	/**
	 * <p>实例化插页式广告工具类
	 * <p>注意: <br>
	 * 1. 如果在activity中使用，应在Application主类中实例化应用上下文对象<br>
	 * 否则会泄露内存
	 * @param context 上下文对象
	 */
	public InterstitialAdUtil(Context context) {
		// All state is static, so a second instance shares the first one's interstitial and its
		// init call does nothing.
		init(context);
	}
	
	public void init(Context context) {
		// 创建插页广告
		if (interstitial==null) {
			// This runs once per process, and later init calls keep the first context and
			// listener.
			interstitial = new InterstitialAd(context);
			// 插页广告创建时需要设定广告元ID
			if(VideoEditorApplication.isNormalVersion() || !VideoEditorApplication.isInmobiVersion()){
				interstitial.setAdUnitId(AD_UNIT_ID_NORMAL);
			}else{
				interstitial.setAdUnitId(AD_UNIT_ID_NORMAL);
			}
			AdListener adListener = new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// loadAds drops calls while a request is DOING, so loadMode here is the mode
					// passed with the call that started this load.
					if (loadMode == MODE_LOAD_AND_SHOW) { // 如果载入后显示
						if (loadMode == MODE_LOAD_AND_SHOW) { // 如果载入后显示
							displayInterstitial(); // 显示广告
						}
					}
					// 加载完毕
					setLoadState(STATE_LOAD_SUCCESSFUL);
				}

				// 插页广告关闭事件
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					setDisplayState(false);
					// Clearing both flags lets the guard in loadAds pass again, so the next call
					// can request a new ad.
					setLoadState(STATE_LOAD_IDLE);
				}

				// 插页广告加载失败
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					setDisplayState(false);
					// No retry is scheduled here, and the ad is requested again only when loadAds
					// is next called.
					setLoadState(STATE_LOAD_IDLE);
				}

				// 插页广告被打开时
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					setDisplayState(true);
				}
				
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					// This is set when the user follows the ad out of the app. closeAd then sends
					// no back key until displayInterstitial shows an ad again.
					permitAutoCloseAd = false;
				}
			};
			interstitial.setAdListener(adListener);
		}
	}
	

	
	// 设置插页广告已显示
	private static void setDisplayState(boolean isDisplay) {
		InterstitialAdUtil.isDisplay = isDisplay;
	}

	/**
	 * 预加载或显示插页广告
	 * @param loadMode 模式(MODE_LOAD_ONLY,MODE_SHOW_ONLY,MODE_LOAD_AND_SHOW)
	 */
	public void loadAds(int loadMode) {
		// Calls made while an ad is showing or a request is in flight are dropped, and their mode
		// is not stored.
		if (!isDisplay && loadState != STATE_LOAD_DOING) {
			// The mode is stored before the request so that onAdLoaded can read it. For example,
			// loadAds(MODE_LOAD_ONLY) with nothing loaded sends a request, and onAdLoaded sees
			// LOAD_ONLY and only marks SUCCESSFUL. A later loadAds(MODE_SHOW_ONLY) then finds
			// isLoaded true and shows the ad.
			setLoadMode(loadMode);
			if(loadMode == MODE_SHOW_ONLY && !isLoaded()){
				return;
			}
			if (isLoaded()) {
				// With MODE_LOAD_ONLY and an ad already loaded, nothing happens.
				if (loadMode == MODE_LOAD_AND_SHOW || loadMode == MODE_SHOW_ONLY) { // 如果载入后显示
						displayInterstitial(); // 显示广告
				}
			} else { // 尚未加载，请求广告
				
				// 创建请求对象时添加测试设备ID，以便在测试时从测试服务器接收Good Ad
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
						.addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
						.addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
						.addTestDevice("C3C4018433C38479DF6562908DB9A97E")
						.addTestDevice("6450B6BA6EDA22C37DD2838F6C0680FD")
						.build();
				// The state is set to DOING before loadAd, so any loadAds call made during the
				// request hits the guard above.
				setLoadState(STATE_LOAD_DOING);
				// 请求插页广告
				interstitial.loadAd(adRequest);
			}
		}
	}
	
	

	// 显示插页式广告
	private static void displayInterstitial() {
		// isDisplay is set at once instead of waiting for onAdOpened, so a second call before the
		// ad opens does not call show again.
		if (!isDisplay && interstitial.isLoaded()) {
			interstitial.show();
			setDisplayState(true);
			permitAutoCloseAd = true;
		}
	}
	
	// 设置载入模式
	private void setLoadMode(int loadMode) {
		InterstitialAdUtil.loadMode = loadMode;
	}
	
	// 设置广告请求状态
	private static void setLoadState(int loadState) {
		InterstitialAdUtil.loadState = loadState;
	}

	//判断是否正在显示
	public static boolean isDisplay() {
		return isDisplay;
	}
	
	/**
	 * 检查是否已经加载
	 * @return boolean值，是否已经加载(true/false)
	 */
	public static boolean isLoaded() {
		// This returns false before init has created the interstitial.
		return interstitial != null ? interstitial.isLoaded() : false;
	}
	
	// 延时关闭插页广告
	private static void closeAdTimer(long delayMillis) {
		// A Handler built with no arguments binds to the calling thread's Looper, so this must be
		// called from a thread that has one.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeAd();
			}
		}.sendEmptyMessageDelayed(0, delayMillis);
	}

	public static void closeAd() {
		if (permitAutoCloseAd) {
			// Instrumentation's synchronous key injection blocks until the event is handled and
			// may not run on the main thread, so it runs on a new thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(isDisplay()){
						// The flag is cleared before the key is sent, so a later closeAd that
						// reads isDisplay after this point sends no second back key.
						setDisplayState(false);
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					}
				}
			}).start();
		}
	}
}
