package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Static helpers that open the app's screens. A bundle, when given, travels as the intent extras.
 */
public class ActivityLauncher {

    public static void openSettings(Context context) {
        launch(context, SettingActivity.class);
    }

    /**
     * The material manage screen: the bundle carries categoryIndex and category_type.
     */
    public static void openSettings(Context context, Bundle bundle) {
        launch(context, MaterialCategorySettingActivity.class, bundle);
    }

    public static void launch(Context context, Class<?> cls) {
        launch(context, cls, null);
    }

    public static void launch(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * The material store page of one kind: the bundle carries categoryIndex, categoryTitle and
     * category_type.
     */
    public static void openMaterialCategory(Context context, Bundle bundle) {
        launch(context, MaterialCategoryActivity.class, bundle);
    }

    /**
     * The same page, whose result comes back to the activity under requestCode.
     */
    public static void startMaterialCategoryForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
