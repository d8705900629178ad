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

    /**
     * The music of one category or tag: the bundle carries category_type (the category or tag
     * id), categoryTitle, material_music_tag_from, tag_name, pushOpen and is_show_add_icon.
     */
    public static void openMusicCategory(Context context, Bundle bundle) {
        launch(context, MaterialMusicActivity.class, bundle);
    }

    /**
     * The same page, whose result comes back to the activity under requestCode.
     */
    public static void openMusicCategoryForResult(Context context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, MaterialMusicActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The sounds of one category: the bundle carries category_type (the category id),
     * categoryTitle, pushOpen and is_show_add_icon.
     */
    public static void openSoundCategory(Context context, Bundle bundle) {
        launch(context, MaterialSoundsActivity.class, bundle);
    }

    /**
     * The same page, whose result comes back to the activity under requestCode.
     */
    public static void openSoundCategoryForResult(Context context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, MaterialSoundsActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The FX of one category: the bundle carries category_type (the category id), categoryTitle,
     * pushOpen and is_show_add_icon.
     */
    public static void launch(Context context, Bundle bundle) {
        launch(context, MaterialFxActivity.class, bundle);
    }

    /**
     * The same page, whose result comes back to the activity under requestCode.
     */
    public static void launch(Context context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, MaterialFxActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
