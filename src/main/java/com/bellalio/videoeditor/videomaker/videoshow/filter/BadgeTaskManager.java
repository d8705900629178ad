/*
 * Decides when to ask a server whether the app icon should carry a badge, then shows or clears
 * that badge. startFirstCheck fetches the first waiting interval. handleIntent later compares the
 * time since the last request with that interval, or with the repeat interval once the first check
 * has passed, and calls requestBadgeStatus once that much time has elapsed. Both requests run on a
 * new thread and report through a DataCallback, so their handlers usually run on that thread. The
 * shared state lives in AppSettings: the last request time, the two intervals in milliseconds, the
 * first-request and badge-shown flags, and whether the last status request succeeded.
 */
package com.bellalio.videoeditor.videomaker.videoshow.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader.DataCallback;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.AppUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.BadgeManager;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class BadgeTaskManager  {
	private final int flag = 1;
	private Handler handler;
	/**
	 * 1小时毫秒值
	 */
	public long hourMillis = 60 * 60 * 1000;
	private Context context;

	/**网络超时**/
	public static int connectTimeout = 5 * 1000;// 5s的超时

	/**
	 * Throttles status requests by returning at once unless enough time has passed since the last
	 * recorded request. Until the first check has passed, the wait is the first-request interval;
	 * after that it is the repeat interval the server last sent. Example: last request at 10:00,
	 * interval 2 h, now 11:30, so 1.5 h have elapsed and the method returns without a request.
	 */
	public void handleIntent(final Context context, Intent intent) {
		final long curTime = System.currentTimeMillis();

		this.context = context;
		handler = new Handler();
		// 主页第一次请求时间
		long hometime = AppSettings.getFirstRequestInterval(context);
		// 一般正常重复状态信息请求
		long repeattime = AppSettings.getRepeatRequestInterval(context);
		// The first-request flag is cleared only after the first interval has elapsed, so earlier
		// calls keep waiting on that interval.
		if (AppSettings.isFirstBadgeRequest(context)) {
			// 首次标记
			if (Tools.isDebugMode(context)) {
				if (curTime - AppSettings.getLastBadgeRequestTime(context) >= hometime) {
					TimedToast.showText("------第一次标记----1--" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				} else {
					return;
				}
			} else {
				if (curTime - AppSettings.getLastBadgeRequestTime(context) >= hometime) {
				} else {
					return;
				}
			}
			AppSettings.setFirstBadgeRequest(context,Boolean.valueOf(false));
		} else {
			if (Tools.isDebugMode(context)) {
				if (curTime - AppSettings.getLastBadgeRequestTime(context) >= repeattime) {
				} else {
					return;
				}
			} else {
				if (curTime - AppSettings.getLastBadgeRequestTime(context) >= repeattime) {
				} else {
					return;
				}
			}
		}
		// Stamped before the request is sent, so calls that arrive while it is in flight, or after
		// it fails, wait a full interval again.
		AppSettings.setLastBadgeRequestTime(context, curTime);
		requestBadgeStatus(context, new DataCallback() {			
			@Override
			public void onSuccess(Object object) {
				try {
					long second = System.currentTimeMillis();
					// Re-stamped on success so the next interval counts from the reply, not from
					// the send.
					AppSettings.setLastBadgeRequestTime(context, second);
					JSONObject jsonObject = (JSONObject) object;
					int interval_time = jsonObject.getInt("interval_time");
					LogUtil2.logInfo("BadgesTaskManager", "====正常重复====interval_time=="+ interval_time);
					// An int times a long yields a long, so large hour counts do not overflow: 24
					// gives 86,400,000 ms.
					long doTime = interval_time * hourMillis;
					AppSettings.setRepeatRequestInterval(context, doTime);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						// The shown flag keeps repeated status-1 replies from logging the
						// analytics event and setting the badge again.
						if (!AppSettings.isBadgeShown(context)) {
							MobclickAgent.onEvent(context, "BGS_BADGE_APP_ICON");
							BadgeManager.setBadgeCount(context, 1);
							AppSettings.setBadgeShown(context,Boolean.valueOf(true));
						}
					} else {
						if (AppSettings.isBadgeShown(context)) {
							BadgeManager.clearBadge(context);
							AppSettings.setBadgeShown(context,Boolean.valueOf(false));
						}
					}
				} catch (Exception e) {
				}
				// Marked as succeeded even when parsing threw, because the catch above swallows
				// the error; a missing interval_time then skips the badge update entirely.
				AppSettings.setBadgeRequestSucceeded(context, Boolean.valueOf(true));
			}

			@Override
			public void onFailed(String errorMsg) {
				// Any failure, including no network or a reply whose ret is not 1, removes a badge
				// that is showing.
				if (AppSettings.isBadgeShown(context)) {
					BadgeManager.clearBadge(context);
					AppSettings.setBadgeShown(context,Boolean.valueOf(false));
				}
				AppSettings.setBadgeRequestSucceeded(context, Boolean.valueOf(false));
			}
		});
	}

	/**
	 * 请求第一步 请求间隔 首次执行
	 */
	public void startFirstCheck(final Context context) {
		this.context = context;
		handler = new Handler();
		// Stamping now means handleIntent's first-interval wait counts from this call, even if the
		// interval request never answers.
		AppSettings.setLastBadgeRequestTime(context, System.currentTimeMillis());
		// requestBadgeInterval calls back only on success; on any failure the stored first
		// interval stays unchanged.
		requestBadgeInterval(context, new DataCallback() {
			@Override
			public void onSuccess(Object object) {
				long first = System.currentTimeMillis();
				AppSettings.setLastBadgeRequestTime(context, first);
				// requestBadgeInterval passes interval_time as an Integer, so this cast matches.
				int interval_time = (Integer) object;
				LogUtil2.logInfo("BadgesTaskManager", "====第一次====interval_time=="+ interval_time);
				long doTime = interval_time * hourMillis;
				AppSettings.setFirstRequestInterval(context, doTime);
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
	}

	/**
	 * Handles replies the same way as handleIntent but skips the time check, so it requests at
	 * once and does not stamp the time before sending.
	 */
	public void startRepeatCheck(final Context context) {
		this.context = context;
		handler = new Handler();
		requestBadgeStatus(context, new DataCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					long second = System.currentTimeMillis();
					AppSettings.setLastBadgeRequestTime(context, second);
					JSONObject jsonObject = (JSONObject) object;
					int interval_time = jsonObject.getInt("interval_time");
					LogUtil2.logInfo("BadgesTaskManager", "====重复====interval_time=="+ interval_time);
					long doTime = interval_time * hourMillis;
					AppSettings.setRepeatRequestInterval(context, doTime);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						if (!AppSettings.isBadgeShown(context)) {
							MobclickAgent.onEvent(context, "BGS_BADGE_APP_ICON");
							BadgeManager.setBadgeCount(context, 1);
							AppSettings.setBadgeShown(context,Boolean.valueOf(true));
						}
					} else {
						if (AppSettings.isBadgeShown(context)) {
							BadgeManager.clearBadge(context);
							AppSettings.setBadgeShown(context,Boolean.valueOf(false));
						}
					}
				} catch (Exception e) {
				}
				AppSettings.setBadgeRequestSucceeded(context, Boolean.valueOf(true));
			}

			@Override
			public void onFailed(String errorMsg) {
				if (AppSettings.isBadgeShown(context)) {
					BadgeManager.clearBadge(context);
					AppSettings.setBadgeShown(context,Boolean.valueOf(false));
				}
				AppSettings.setBadgeRequestSucceeded(context, Boolean.valueOf(false));
			}
		});
	}

	/**
	 * Reports every outcome. onSuccess gets the whole reply JSONObject, but only for HTTP 200 with
	 * a body whose ret is 1; every other case calls onFailed. A null context or no network is
	 * reported synchronously on the caller's thread, and the remaining cases on the worker thread.
	 */
	public static void requestBadgeStatus(final Context context,final DataCallback cb) {
		if (context == null) {
			cb.onFailed("不标记app");
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(context)) {
			cb.onFailed("不标记app");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse httpResponse = null;
				HttpEntity httpEntity = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// Runs before the static language, package and version fields are read into
					// the query string.
					VideoEditorApplication.getInstance().initOnMainStart();
					String path = ConfigServer.getBadgeAppIconUrl()
							+ "getAppVerRedDot"
							+ "&lang=" + VideoEditorApplication.currentLangCountry
							+ "&osTpye=" + 1
							+ "&pkgName="
							+ VideoEditorApplication.appPackageName
							+ "&versionName="
							+ AppUtils.formatVersionName(VideoEditorApplication.versionName)
							+ "&versionCode="
							+ VideoEditorApplication.versionCode;
					HttpParams httpParams = httpClient.getParams();
					httpParams.setParameter("http.connection.timeout", connectTimeout);
					HttpGet httpGet = new HttpGet(path);
					httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							String result = EntityUtils.toString(httpEntity);
							JSONObject jsonObject = new JSONObject(result);
							// Reading status here throws if the field is absent, which sends the
							// reply to the catch block and to onFailed even when ret is 1.
							LogUtil2.logInfo("BadgesTaskManager", "status========"+ jsonObject.getInt("status"));
							int ret = jsonObject.getInt("ret");
							if (ret == 1) {
								cb.onSuccess(jsonObject);
							}else{
								cb.onFailed("不标记app");
							}
						}else{
							cb.onFailed("不标记app");
						}
					}else{
						cb.onFailed("不标记app");
					}
				} catch (Exception e) {
					LogUtil2.logInfo("BadgesTaskManager", "e===="+ e.getMessage());
					cb.onFailed("不标记app");
				} finally {
					// Each call creates its own client, so its connection manager is shut down on
					// every path.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Uses the same URL as requestBadgeStatus but passes only interval_time. Unlike that method,
	 * every failure is silent: a null context, no network, a non-200 status, no body, a ret other
	 * than 1 or an exception never reaches the callback.
	 */
	public static void requestBadgeInterval(final Context context,final DataCallback cb) {
		if (context ==null) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse httpResponse = null;
				HttpEntity httpEntity = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					VideoEditorApplication.getInstance().initOnMainStart();
					String path = ConfigServer.getBadgeAppIconUrl()
							+ "getAppVerRedDot" + "&lang="
							+ VideoEditorApplication.currentLangCountry + "&osTpye="
							+ 1 + "&pkgName="
							+ VideoEditorApplication.appPackageName + "&versionName="
							+ AppUtils.formatVersionName(VideoEditorApplication.versionName)
							+ "&versionCode="
							+ VideoEditorApplication.versionCode;
					HttpParams httpParams = httpClient.getParams();
					httpParams.setParameter("http.connection.timeout", connectTimeout);
					HttpGet httpGet = new HttpGet(path);
					httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							String result = EntityUtils.toString(httpEntity);
							JSONObject jsonObject = new JSONObject(result);
							int ret = jsonObject.getInt("ret");
							if (ret == 1) {
								cb.onSuccess(jsonObject.getInt("interval_time"));
							}
						}
					}
				} catch (Exception e) {
					LogUtil2.logInfo("BadgesTaskManager", "e===="+ e.getMessage());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
