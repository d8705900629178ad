/*
 * Holds the app-wide effect, export and rendering settings as mutable static fields that other
 * classes read and write directly, plus a few helpers. Most fields are only given initial values
 * here. The private permission and cache-level fields are reached through accessors that add
 * checks. Some helpers consult the debug checks in Tools or AppConfigChecker. Others derive
 * default cache sizes from the device class and screen size held by VideoEditorApplication, or
 * read and store the video rate-control id through SettingsUtil.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ConfigTransActivity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.xvideostudio.videoeditor.activity.Tools;

public class FxConfig {
	public static int cacheWidth = 2, cacheHeight = 2176,
			maxWidth = 3840,
			maxHeightAligned = 1088,
			previewWidth = 720,
			exportWidth = 1280,
			exportHeightAligned = 1088,
			fullHdWidth = 1920, thumbSize = 480, thumbSizeAlt = 480, smallSize = 360;

	/**
	 * Computed once when the class initialises, from the length of
	 * ConfigTransActivity.transIconIds, so initialising this class also initialises that class; an
	 * array of 10 icons gives 9.
	 */
	public static final int transitionCount = ConfigTransActivity.transIconIds.length - 1;

	public static boolean effectsEnabled = true, debugMode = false,
						  previewEnabled = true;
	
	public static float zoomMin = 0.0f, zoomMid = 0.0f,
						zoomMax = 0.0f;
	public static boolean outputStarted = false;
	/**
	 * Changed only through setCacheLevel, which keeps it at 1 or more.
	 */
	private static int cacheLevel = 1;
	public static boolean exporting = false,
						  gifMode = false,
						  hardwareEncode = true,
						  trimMode = false, savedTrimMode = trimMode, muted = false,
						  reversed = false, looping = false,
						  fastForward = false, slowMotion = false, mirrored = false,
						  rotated = false, fadeEnabled = true;
	/**
	 * Read and written only through isPermitted and setPermitted, and both ignore it outside debug
	 * mode.
	 */
	private static boolean permitted = true;
	public static boolean featureAllowed = true;
	public static int renderMode = 0;
	public static boolean blurBackground = false, autoFit = true,
						   keepAspect = true;
	public static int scaleMode = 0;
	public static boolean smoothTransition = true;
	public static int maxTracks = 3;
	public static boolean forceSoftwareDecode = false;
	public static int defaultRate = 50, maxLayers = 9;
	public static boolean cacheEnabled = true;
	public static boolean thumbnailEnabled = true,
						  lowMemoryMode = false,
						  singleThreadRender = false,
						  skipFrames = false;
	public static int noIndex = -1;
	public static boolean reverseExport = false,
						  useTextureCache = true;
	public static int cacheSize = 256;
	public static float scaleFactor = 1.1f;
	public static boolean highPerformance = true, antiAliasing = true;
	public static int defaultOrientation = 0,
					  altWidth = 2176,
					  altHeight = 3840;
	public static boolean limitResolution = false;
	public static int exportCount = 0,
					  previewCount = 0;
	public static boolean zoomTransitionEnabled = true,
						  skipOverlayNodes = false;
	public static float fpsHigh = 30.0f,
						fpsMid = 40.0f,
						fpsLow = 18.0f,
						textSizeSmall = 23.0f, textSizeMedium = 40.0f, textSizeLarge = 55.0f,
						subtitleSizeSmall = 23.0f,
						subtitleSizeLarge = 36.0f;
	public static int audioTrackCount = 0,
					  videoTrackCount = 0;
	public static boolean previewing = false, seeking = false,
						  recording = false;
	private static int hiddenCount = 0;
	public static int formatTagPrimary = 1211250229, formatTagSecondary = 1330664787;
	public static boolean exportAllowed, processing = false;

	public static String emptyText = "";

	// Hardware coding and the copies kept while an export changes it.
	public static boolean hardwareDecode = true;
	/**
	 * Copied from hardwareEncode and hardwareDecode when the class initialises, so both start
	 * true; later writes to those flags do not reach these copies.
	 */
	public static boolean videoHwEncodeEnableBackup = hardwareEncode, videoHwDecodeEnableBackup = hardwareDecode;
	public static boolean hardwareAccelForced = false, swEncodeForced = false,
						  videoHwDecodeEncodeAsymutexEnable = false, hwMuxEnabled = false;
	// Export.
	public static boolean backgroundExportEnable = false, exportNotifyEnabled = false,
						  renderThreadEnabled = false, limitExportDuration = false,
						  exportModeEnabled = false, export1080pEnabled = true;
	/**
	 * maxOutputWidth and maxOutputHeight are copied from maxWidth and cacheHeight at class
	 * initialisation (3840 and 2176) and do not follow later changes to those fields.
	 */
	public static int savedExportWidth = 0, savedPreviewWidth = 0,
					  outputWidth = 0, outputHeight = 0, savedOutputWidth = 0, savedOutputHeight = 0,
					  customWidth = 0, customHeight = 0,
					  maxOutputWidth = maxWidth, maxOutputHeight = cacheHeight;
	/** 0 until the effects are set up. */
	public static int fxInitState = 0;
	public static int defaultCacheLevel = 1;
	/** The video background: 1, 2 or 3 (blurred), as in the settings. */
	public static int videoBackgroundType = 3;
	// Watermark: shown unless pro or a reward removed it.
	public static boolean showWatermark = true, themeWatermarkEnable = true;
	// Ads on the export page.
	public static int adSource = 0;
	public static boolean primaryAdEnabled = false, secondaryAdEnabled = false, incentiveAdEnabled = false;
	/** Set for the day the login rewards unlock pro. */
	public static boolean loginRewardsPro = false;
	// Editor and render switches.
	public static boolean fixedRatioMode = false, nonSquareMode = false, perSoundVolume = false,
						  refreshRequested = false, sAllowFlag = false, backgroundCompatFlag = true;
	public static boolean flagA = false, flagAb = false, flagK = true, flagM = false, flagN = false,
						  flagO2 = false, flagS2 = false, flagV = false, flagY = false, flagZ = true;
	public static int modeL = 0;
	
	/**
	 * Takes effect only when Tools.isDebugMode reports debug mode; otherwise the call is ignored
	 * and the stored value is kept.
	 */
	public static void setPermitted(Context context, boolean permitted) {
		if (Tools.isDebugMode(context))
			FxConfig.permitted = permitted;
	}

	public static boolean isPermitted(Context context) {
		// Outside debug mode this reports false whatever was stored, so the stored value matters
		// only while debug mode is on.
		return Tools.isDebugMode(context) ? permitted : false;
	}

	public static void setCacheLevel(int level) {
		// Zero and negative levels are ignored, so starting from 1 the level never drops below 1.
		if (level > 0) {
			cacheLevel = level;
		}
	}

	public static int getCacheLevel() {
		return cacheLevel;
	}

	public static boolean checkVideoAccess(Context context) {
		// Returns the answer of AppConfigChecker.isDebugEnabled unchanged.
		return AppConfigChecker.isDebugEnabled(context);
	}

	public static boolean isFeatureAllowed(Context context) {
		// Outside debug mode this clears featureAllowed, and nothing here sets it back to true.
		// Later calls therefore return false even in debug mode unless other code rewrites the
		// public field.
		if (!Tools.isDebugMode(context)) {
			featureAllowed = false;
		}
		return featureAllowed;
	}

	public static int getDefaultCacheMaxWH(boolean isWidth) {
		// Picks a base size by device class: high-resolution and ordinary devices both get 1920
		// wide and 1080 high, and low-resolution devices get 1280 by 720.
		int size = isWidth ? 1920 : 1080;
		if (VideoEditorApplication.isHighResDevice()) {
			if (!isWidth) {
				size = 1080;
			} else {
				size = 1920;
			}
		} else if (VideoEditorApplication.isLowResDevice()) {
			if (isWidth) {
				size = 1280;
			} else {
				size = 720;
			}
		} else {
			if (!isWidth) {
				size = 1080;
			} else {
				size = 1920;
			}
		}
		// The width is then capped by the longer screen side and the height by the shorter one;
		// the cap is skipped while the screen size is still 0. Example: a low-resolution device
		// with a 480x854 screen gives width min(1280, 854) = 854 and height min(720, 480) = 480,
		// while a 1080x2340 ordinary device keeps 1920 and 1080.
		if (isWidth) {
			int max = Math.max(VideoEditorApplication.screenWidth,
					VideoEditorApplication.screenHeight);
			if(max > 0) {
				size = Math.min(size, max);
			}
		} else {
			int min = Math.min(VideoEditorApplication.screenWidth,
					VideoEditorApplication.screenHeight);
			if(min > 0) {
				size = Math.min(size, min);
			}
		}
		LogUtil2.logInfo(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:"
						+ isWidth + " size:" + size);
		return size;
	}

	/** Hardware encoding into the export surface needs Android 4.3 or later. */
	public static boolean isExportModeSupported(Context context) {
		return android.os.Build.VERSION.SDK_INT >= 18;
	}

	public static int getDefaultCacheCount(boolean isWidth) {
		// Fixed values that do not depend on the device: 5 when isWidth is true, 50 otherwise.
		return isWidth ? 5 : 50;
	}

	public static int getVideoRateControlId() {
		// Reads the stored setting, with 0 as the default when nothing has been saved, and logs
		// the value.
		int videoRateControlId = SettingsUtil.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
		LogUtil2.logInfo("FxConfig", "getVideoRateControlId videoRateControlId:" + videoRateControlId);
		return videoRateControlId;
	}

	public static boolean setVideoRateControlId(int videoRateControlId) {
		LogUtil2.logInfo("FxConfig", "setVideoRateControlId videoRateControlId:" + videoRateControlId);
		// Passes through the boolean that SettingsUtil returns for the store.
		return SettingsUtil.setVideoRateControlId(VideoEditorApplication.getInstance(), videoRateControlId);
	}

}
