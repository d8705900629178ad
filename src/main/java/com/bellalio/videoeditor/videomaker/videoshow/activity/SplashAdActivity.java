/*
 * Shows a full-screen native ad behind a seven-second countdown when a network connection is
 * active, and otherwise goes straight to MainActivity. onCreate builds the views, starts the ad
 * load and starts the timer. The timer's onFinish sets isExit, and only after that do a click on
 * the root layout or the back key leave the splash. A failed ad load, or any exception while
 * setting up, also leaves at once through openMain.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsSplash;

public class SplashAdActivity extends AppCompatActivity {

    private CountDownTimer countDownTimer;
    private TextView mTextTimeSkip;
    /**
     * Becomes true only in the timer's onFinish, so it gates both the root-layout click and
     * onBackPressed until the countdown has run out.
     */
    private boolean isExit = false;
    private FrameLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isConnected(this)) {
            try {
                // The layout and view ids are looked up by name at runtime, so a missing resource
                // shows up as an exception or a null view; either one is caught below and falls
                // back to openMain.
                setContentView(
                        getResources().getIdentifier("act_splash_ad", "layout", getPackageName()));
                mTextTimeSkip = (TextView) findViewById(getId("iv_campaign_big"));
                adView = (FrameLayout) findViewById(getId("rl_top_big"));
                findViewById(getId("rl_MainRlayout")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExit){
                            openMain();
                        }
                    }
                });

                initAds();
                // Runs for 7000 ms with a tick every 1000 ms. Each tick shows the whole seconds
                // left by integer division, for example 6500 ms / 1000 = 6.
                countDownTimer = new CountDownTimer(7000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateSkipAds((int) (millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        isExit = true;
                        mTextTimeSkip.setVisibility(View.GONE);
                    }
                }.start();
            }catch (Exception e){
                e.printStackTrace();
                openMain();
            }
        }else{
            openMain();
        }
    }

    private void initAds(){
        // The ad view is added to the container right away, before loading finishes, so it fills
        // in whenever the ad arrives.
        final NativeAdsSplash adsBig = new NativeAdsSplash(this);
        adsBig.load(SplashAdActivity.this, new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A load failure leaves without waiting for the countdown or for isExit.
                openMain();
            }
        });
        adView.addView(adsBig);
    }

    private void updateSkipAds(int time) {
        mTextTimeSkip.setText(time + "");
    }

    private int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish and onTick from touching the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    public boolean isConnected(Context context) {
        try {
            NetworkInfo info = this.getNetworkInfo(context);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Passing 0 and 0 turns off the transition animation, and finish() takes the splash off
        // the back stack so back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the countdown ends.
        if (isExit){
            openMain();
        }
    }
}
