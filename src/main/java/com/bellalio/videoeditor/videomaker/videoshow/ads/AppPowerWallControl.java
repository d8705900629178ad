/*
 * Opens an ad app wall for a given unit id using the app's own colors and layouts. getInstace
 * returns a lazily created shared instance. onShowMobvista fetches the library's default wall
 * properties for that id, overrides the theme entries, then builds an MvWallHandler from the map
 * and starts the wall.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.mobvista.msdk.out.MvWallHandler;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import java.util.Map;

public class AppPowerWallControl {

    private static AppPowerWallControl mAppPower;

    public static AppPowerWallControl getInstace() {
        if (mAppPower == null) {
            mAppPower = new AppPowerWallControl();
        }
        return mAppPower;
    }

    public void onShowMobvista(final Context context, final String adsTye) {
        Map<String, Object> properties = MvWallHandler.getWallProperties(adsTye);
        // The overrides have to be in the map before the MvWallHandler is constructed from it
        // below.
        properties.put("wall_title_background_id", R.drawable.actionbar_bgcolor);
        properties.put("wall_main_background_id", R.color.vsc_default_bg_color);
        properties.put("wall_tab_background_id", R.color.theme_bg_color);
        properties.put("wall_tab_line_background_id", R.color.colorAccent);
        properties.put("wall_button_background_id", R.drawable.btn_download_material);
        properties.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);
        MvWallHandler wall = new MvWallHandler(properties, context);
        wall.startWall();
    }
}
