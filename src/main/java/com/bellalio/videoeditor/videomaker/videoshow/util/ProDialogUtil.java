/*
 * Shows two confirmation dialogs built by DialogUtils.showMessageDialog, then looks up their
 * buttons by id to relabel OK and recolor Cancel. The update dialog sends the user to the app's
 * store page. The purchase dialog logs an analytics event and opens the pro purchase flow with a
 * source tag chosen from the caller's type code.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

public class ProDialogUtil {

    public static void showUpdateAppDialog(final Context context) {
        Dialog thisDialog = DialogUtils.showMessageDialog(context, context.getString(R.string.material_updtae_state), context.getString(R.string.app_update_to_use_the_theme), true, new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_UPDATE_APP");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                    // For the zh-CN locale the generic market scheme is used, leaving the choice
                    // of store app to the system.
                    if (VideoEditorApplication.currentLangCountry.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            // When the store app is installed, the intent is pinned to its browser
                            // activity, with the web store URL as data.
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                    }
                // Fall back to the store URL when no app can handle the intent
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent.setComponent(null);
                    intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                }
                context.startActivity(intent);
            }
        });
        // The layout shown by showMessageDialog must contain bt_dialog_ok and bt_dialog_cancel, or
        // findViewById returns null and the next call throws.
        Button okbButton = (Button) thisDialog.findViewById(R.id.bt_dialog_ok);
        okbButton.setText(R.string.material_updtae_state);

        Button cancelbButton = (Button) thisDialog.findViewById(R.id.bt_dialog_cancel);
        cancelbButton.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public static void showBuyProDialog(final Context context, final int type) {
        String message = context.getString(R.string.buy_pro_tip_content_new);
        // type is captured by the listener and only read when the click fires.
        Dialog thisDialog = DialogUtils.showMessageDialog(context, context.getString(R.string.setting_pay), message, true, new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String from;
                // Each type code picks a URL-encoded source tag (%3D is "=") and an analytics
                // event. For example, type 10 yields utm_source%3Dmaterial_fx with
                // MATERIALACTIVITY_CLICK_PRO_BUY, and -1000001 is the only code that logs a
                // different event. Codes 5 and 6 share a tag, and any unlisted code gets the
                // 20other_xx tag.
                switch (type) {
                    case -1000001:
                        from = "utm_source%3D20fx_pro";
                        MobclickAgent.onEvent(context, "FXACTIVITY_CLICK_PRO_BUY_NUM_LIMIT_20");
                        break;
                    case 5:
                    case 6:
                        from = "utm_source%3Dmaterial_theme";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    case 10:
                        from = "utm_source%3Dmaterial_fx";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    case 1:
                        from = "utm_source%3Dmaterial_sticker";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    case 8:
                        from = "utm_source%3Dmaterial_text";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    case 7:
                        from = "utm_source%3Dmaterial_music";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    case 4:
                        from = "utm_source%3Dmaterial_sound";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                    default:
                        from = "utm_source%3D20other_xx";
                        MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        break;
                }
                // The encoded tag is handed to openProPurchase unchanged.
                VideoEditorApplication.openProPurchase(context, from);
            }
        });
        Button okbButton = (Button) thisDialog.findViewById(R.id.bt_dialog_ok);
        okbButton.setText(R.string.setting_purchase);
        Button cancelbButton = (Button) thisDialog.findViewById(R.id.bt_dialog_cancel);
        cancelbButton.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }
}
