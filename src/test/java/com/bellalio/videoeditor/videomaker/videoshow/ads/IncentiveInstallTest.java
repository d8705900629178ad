package com.bellalio.videoeditor.videomaker.videoshow.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.duapps.ad.DuNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.FxConfig;

/**
 * The watermark incentive ad: installing the advertised app after clicking the ad removes the
 * watermark. The DU network serves no ad here, so the test plays the network: it hands the
 * placement an ad through the placement's own listener and reports the user's click the same way;
 * the network's install broadcast then reaches the app's manifest receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class IncentiveInstallTest {
    private Application app;
    private BaiDuNativeAdShareDialog placement;
    private DuNativeAd served;

    @Before
    public void serveAnAd() {
        app = RuntimeEnvironment.getApplication();
        FxConfig.showWatermark = true;
        AdConfig.incentiveADType = AdConfig.INCENTIVE_AD_WATER_NAME;
        VideoEditorApplication.isIncentiveAdClicked = false;
        placement = BaiDuNativeAdShareDialog.getInstance();
        placement.isOnClicked = false;
        placement.initAds(app, "");
        AppFlow.idle(100); // the network answers "no fill" first, as it does here
        served = new DuNativeAd(app, placement.mBaiduAdPid, 1);
        placement.mAdsListener.onAdLoaded(served);
        AppFlow.idle(100);
        assertTrue(placement.isLoaded());
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    @Test
    public void installAfterTheAdClickRemovesTheWatermark() {
        placement.mAdsListener.onClick(served);
        assertEquals(AdsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL"));
        AppFlow.idle(100);

        assertFalse(FxConfig.showWatermark);
        assertTrue(broadcasts().contains("ad_install_watermark"));
        assertFalse(placement.isOnClicked);
    }

    @Test
    public void installWithoutAClickGrantsNothing() {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.advertised")));
        app.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL"));
        AppFlow.idle(100);

        assertTrue(FxConfig.showWatermark);
        assertFalse(broadcasts().contains("ad_install_watermark"));
        assertFalse(AppSettings.isExport1080pUnlocked(app));
        assertFalse(AppSettings.isMaterialUnlocked(app));
    }
}
