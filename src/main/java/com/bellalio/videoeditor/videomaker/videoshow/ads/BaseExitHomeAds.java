/*
 * Builds the view for an exit dialog with an ad area, an optional fast-charge checkbox and a
 * confirm button that ends the process. Subclasses choose ids per app flavor with the helper
 * methods and supply fillAds, which initAds calls after the ad views are found and sized. initAds
 * must run before show, because show uses rootView and the checkbox row found in it. show reuses
 * one Dialog, decides whether to offer fast charge, clears the pending exit-ad flag and shows the
 * dialog. When the dialog is dismissed, it logs whether fast charge ended up on.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

public abstract class BaseExitHomeAds {
    private static final String TAG = "BaseExitHomeAds";
    /**
     * Created in show on first use and reused on later calls.
     */
    private Dialog dialog;
    private View rootView;
    /**
     * Read and written only through isLoaded and setIsLoaded. Nothing in this class sets it
     * itself.
     */
    private boolean isLoaded = false;
    private ImageView powerOff;
    private LinearLayout mla_exit_power_off;

    /**
     * Picks the id matching the current app flavor (main, lab or lite).
     */
    protected String getPlacementId(String mainId, String labId, String liteId) {
        // mainId is the default when no flavor check matches. Example: a beta build returns labId.
        String placementId = mainId;
        if (VideoEditorApplication.isNormalVersion()) {
            placementId = mainId;
        } else if (VideoEditorApplication.isBetaVersion()) {
            placementId = labId;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placementId = liteId;
        }
        return placementId;
    }

    /**
     * Picks the id matching the current app flavor (main or lite).
     */
    protected String getUnitId(String mainId, String liteId) {
        // There is no beta branch, so a beta build falls back to mainId.
        String placementId = mainId;
        if (VideoEditorApplication.isNormalVersion()) {
            placementId = mainId;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placementId = liteId;
        }
        return placementId;
    }

    /**
     * Picks the numeric id matching the current app flavor (main, lab or lite).
     */
    protected int getSoloId(int mainId, int labId, int liteId) {
        // mainId is kept when no flavor check matches.
        int soloId = mainId;
        if (VideoEditorApplication.isNormalVersion()) {
            soloId = mainId;
        } else if (VideoEditorApplication.isBetaVersion()) {
            soloId = labId;
        } else if (VideoEditorApplication.isLiteVersion()) {
            soloId = liteId;
        }
        return soloId;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    protected void initAds(final Context context) {
        // The screen width sets the size of the ad area below.
        int w = VideoEditorApplication.getScreenWidth(context, true);
        LayoutInflater inflater = (LayoutInflater) VideoEditorApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.app_ad_exit_home, null);

        powerOff = (ImageView) rootView.findViewById(R.id.tv_exit_power_off);
        mla_exit_power_off = (LinearLayout) rootView.findViewById(R.id.la_exit_power_off);
        // Each tap flips the stored fast-charge setting and swaps the checkbox image to match the
        // value just saved.
        powerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isFastChargeEnabled(context)) {
                    powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox));
                    AppSettings.setFastChargeEnabled(context, false);
                } else {
                    powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                    AppSettings.setFastChargeEnabled(context, true);
                }
            }
        });

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.ll_ad);
        RelativeLayout rl_ad = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
        // Example: w = 1080 gives a width of 918 and a big-image height of 459, a 2:1 box.
        int width = (int) (w * 0.85);

        RelativeLayout.LayoutParams adRlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 2);
        ImageView ivBigAd = (ImageView) rootView.findViewById(R.id.iv_big_ad);
        ivBigAd.setLayoutParams(adRlLp);
        final ImageView ivAppIcon = (ImageView) rootView.findViewById(R.id.iv_app_icon);
        final TextView tvAppDescription = (TextView) rootView.findViewById(R.id.tv_app_description);
        final TextView tvAppName = (TextView) rootView.findViewById(R.id.tv_app_name);
        Button btnInstall = (Button) rootView.findViewById(R.id.btn_install);
        LinearLayout llAdChoices = (LinearLayout) rootView.findViewById(R.id.ad_choices);
        // Both ad containers get the same fixed width, with a weight of 17.
        rl_ad.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 17f));
        adView.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 17f));
        // Called after the views are sized, so subclasses only bind content into them.
        fillAds(ivBigAd,ivAppIcon,tvAppDescription,tvAppName,btnInstall,llAdChoices,adView);

        Button confirm = (Button) rootView.findViewById(R.id.exit_confirmation);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Clears the tracked activities and marks the app as not running before the
                // process ends.
                VideoEditorApplication.getActivityList().clear();
                SettingsUtil.setAppRunning(VideoEditorApplication.getInstance(),
                        "false");
                System.exit(0);
            }
        });

    }

    protected abstract void fillAds(final ImageView ivBigAd,final ImageView ivAppIcon,final TextView tvAppDescription,
                                        final TextView tvAppName,final Button btnInstall,final LinearLayout llAdChoices,
                                        final LinearLayout adView);

    public void show(final Context mContext) {
        // The first context passed creates the dialog. Later calls reuse that dialog even when
        // they pass another context.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.fade_dialog_style);
        }
        // The row is shown only when fast charge is offered and currently off. In that case the
        // box is ticked and the setting is turned on at once. Example: offered and off makes the
        // row visible and turns the setting on, so the next show hides the row.
        if (AppSettings.shouldOfferFastCharge(mContext)) {
            if (!AppSettings.isFastChargeEnabled(mContext)) {
                mla_exit_power_off.setVisibility(View.VISIBLE);
                powerOff.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_press));
                AppSettings.setFastChargeEnabled(mContext, true);
            } else {
                mla_exit_power_off.setVisibility(View.GONE);
            }
        } else {
            mla_exit_power_off.setVisibility(View.GONE);
        }

        // Clears the pending exit-ad flag before display, whether or not the show succeeds.
        AppSettings.setExitAdPending(mContext,false);
        dialog.setContentView(rootView);
        // If showing throws, the process exits, the same as confirming.
        if (dialog != null && !dialog.isShowing()) {
            try {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SHOW");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(0);
            }
        }

        // Reports FAST_CHARGE_ON on dismiss only if the row was shown and the setting is still on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mla_exit_power_off.getVisibility() == View.VISIBLE) {
                    if (AppSettings.isFastChargeEnabled(mContext)) {
                        MobclickAgent.onEvent(mContext, "FAST_CHARGE_ON", "退出广告打开");
                    }
                }
            }
        });

    }

}
