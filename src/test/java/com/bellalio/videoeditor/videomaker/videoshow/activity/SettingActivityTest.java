/*
 * Drives the settings screen reached from the home screen. It checks that each dialog choice and
 * switch is stored and shown again on return, and that the rows open their screens, dialogs and
 * links. It also covers resetting the tips and changing the language, which finishes settings and
 * restarts the home screen. The helpers open a row's dialog, pick a choice by its place, or read
 * which place is checked. They reuse MyStudioActivityTest's view search and dialog confirmation,
 * and each test starts with mounted storage and a new database file.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.AdStateHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void mountedStorageAndNewDatabase() {
        MainActivityTest.mountedStorageAndNewDatabaseFile();
    }

    static SettingActivity openSettings(MainActivity main) {
        // Settings is opened from the home screen's re_home_transcode button.
        AppFlow.homeButton(main, "re_home_transcode");
        return AppFlow.next(main, SettingActivity.class);
    }

    /** The choices of the dialog that a tap on the row opens. */
    static RadioGroup choices(SettingActivity settings, String row) {
        AppFlow.click(settings, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's choices are the first RadioGroup in its view tree.
        return MyStudioActivityTest.find(dialog.getWindow().getDecorView(), RadioGroup.class);
    }

    /** Taps a row, then the choice at the given place in its dialog. */
    static void choose(SettingActivity settings, String row, int choice) {
        // The choice is picked by its place among the group's children.
        AppFlow.tap(choices(settings, row).getChildAt(choice));
        AppFlow.idle(200);
    }

    /** The place of the checked choice in the row's dialog, which is then closed. */
    static int checked(SettingActivity settings, String row) {
        RadioGroup group = choices(settings, row);
        // The dialog is closed so the next row opens its own. The group is still read after
        // closing.
        ShadowDialog.getLatestDialog().dismiss();
        // Maps the checked id back to a place. With nothing checked the id is NO_ID, the lookup
        // gives null, and the result is -1.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    @Test
    public void eachOptionIsStoredAndShownAgainOnTheNextVisit() {
        MainActivity main = AppFlow.startHome();
        SettingActivity settings = openSettings(main);
        String[] rows = {"ln_setting_editor", "ln_square_mode", "ln_setting_watermark",
                "ln_setting_video_background", "ln_setting_export_mode"};
        for (String row : rows) {
            // Place 1 in each row.
            choose(settings, row, 1);
        }
        // A single tap turns each switch off, as the asserts below show.
        AppFlow.tap(((CompoundButton) AppFlow.view(settings, "bt_setting_push_switch")));
        AppFlow.tap(((CompoundButton) AppFlow.view(settings, "bt_setting_file_scan")));

        // The stored value does not always equal the place. For example, place 1 stores 2 for the
        // video background, and the file-scan switch being off stores 2.
        assertEquals(1, SettingsUtil.getExportQuality(settings, 0));
        assertEquals(1, SettingsUtil.getSquareMode(settings));
        assertEquals(1, SettingsUtil.getWatermarkMode(settings));
        assertEquals(2, SettingsUtil.getVideoBackground(settings, 3));
        assertEquals(1, SettingsUtil.getExportMode(settings, 0));
        assertFalse(SettingsUtil.isPushEnabled(settings));
        assertEquals(2, SettingsUtil.getFileScanMode(settings));

        // Going back and reopening makes the new screen read the stored values rather than keep
        // the old screen's state.
        settings.onBackPressed();
        SettingActivity again = openSettings(main);
        assertEquals(again.getString(R.string.export_mode_fast),
                ((TextView) AppFlow.view(again, "tv_setting_quality_subtitle")).getText().toString());
        for (String row : rows) {
            assertEquals(row, 1, checked(again, row));
        }
        assertFalse(((CompoundButton) AppFlow.view(again, "bt_setting_push_switch")).isChecked());
        assertFalse(((CompoundButton) AppFlow.view(again, "bt_setting_file_scan")).isChecked());
    }

    @Test
    public void theVideoBackgroundStartsAtBlurAndBlurCanBeChosenAgain() {
        SettingActivity settings = openSettings(AppFlow.startHome());
        // Blur is place 2 and starts checked.
        assertEquals(2, checked(settings, "ln_setting_video_background"));
        // Another choice comes first, so picking blur afterwards is a real change. Place 2 stores
        // 3, one above its place, as place 1 stored 2 in the first test.
        choose(settings, "ln_setting_video_background", 0);
        choose(settings, "ln_setting_video_background", 2);
        assertEquals(3, SettingsUtil.getVideoBackground(settings, 3));
    }

    @Test
    public void theRowsOpenTheGuideHelpTermsChangelogAboutShareRateAndUpdate() {
        MainActivity main = AppFlow.startHome();
        SettingActivity settings = openSettings(main);
        assertEquals(View.GONE, AppFlow.view(settings, "ln_setting_sign_out").getVisibility());

        AppFlow.click(settings, "ln_setting_edit_guide");
        EditGuideActivity guide = AppFlow.next(settings, EditGuideActivity.class);
        assertEquals(3, ((ViewPager) AppFlow.view(guide, "guide_viewpager")).getAdapter().getCount());
        AppFlow.click(settings, "ln_setting_help");
        AppFlow.next(settings, SettingHelpActivity.class);
        View terms = AppFlow.view(settings, "ln_setting_terms_privacy");
        // The terms row reacts to a raw down and up touch, 100 ms apart, rather than to a click.
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
        AppFlow.next(settings, SettingTermsPrivacyActivity.class);

        AppFlow.click(settings, "ln_setting_changelog");
        ListView changelog = MyStudioActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("1.0: the first build of this code base.", changelog.getAdapter().getItem(0));
        AppFlow.click(settings, "ln_setting_about");
        // The about dialog is an instance of HomeAdvPagerAdapter, and it shows version "1.0".
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeAdvPagerAdapter);
        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_version)).getText().toString());

        AppFlow.click(settings, "ln_setting_sendapp");
        // Inviting a friend opens a chooser. The text intent inside it starts with the invite
        // prefix.
        Intent send = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, send.getAction());
        Intent text = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.invite_friend_prefix)));

        AppFlow.click(settings, "ln_setting_evaluate");
        // Rating asks for confirmation first, then opens a link naming the app's package.
        MyStudioActivityTest.confirm();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains(settings.getPackageName()));
        AppFlow.click(settings, "ln_setting_update");
        assertEquals("market://search?q=pname:" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void resettingTheTipsShowsThemAgainFromANewHomeScreen() {
        MainActivity main = AppFlow.startHome();
        // The home menu tip is marked as seen, so the reset below must turn it back to true.
        VideoEditorApplication.getGuidePreferences().edit().putBoolean("main_menu", false).commit();
        SettingActivity settings = openSettings(main);
        AppFlow.click(settings, "ln_setting_guide");
        assertTrue(VideoEditorApplication.getGuidePreferences().getBoolean("main_menu", false));
        Intent home = AppFlow.nextIntent(settings, MainActivity.class);
        // The mask keeps only the CLEAR_TOP flag; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity newHome = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppFlow.idle(1000);
        // After the new home screen settles, the sticker tip is visible again.
        assertEquals(View.VISIBLE, AppFlow.view(newHome, "btn_preview_conf_sticker").getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void choosingALanguageClosesTheSettingsAndRestartsTheHomeScreenInIt() {
        MainActivity main = AppFlow.startHome();
        SettingActivity settings = openSettings(main);
        // A device hands a receiver that an activity registered the activity itself; Robolectric hands
        // it the activity's base context, on which the home screen's receiver cannot start an activity.
        // So the home screen's receiver is handed the broadcast here, as a device does.
        BroadcastReceiver homeReceiver = null;
        // The home screen's receiver is picked by the language action and by a class name that
        // starts with MainActivity's name, which also matches its nested classes.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction("SETTING_LANGUAGE_BROADER") && wrapper.broadcastReceiver.getClass().getName().startsWith(MainActivity.class.getName())) {
                homeReceiver = wrapper.broadcastReceiver;
            }
        }
        // Unregistered so the broadcast is not delivered to it through the base context; it is
        // handed over directly below.
        main.unregisterReceiver(homeReceiver);

        choose(settings, "ln_setting_language", 1);
        assertEquals(1, AdStateHelper.getLanguageMode(settings));
        assertTrue(settings.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the one the language choice sent, delivered with the home
        // screen as the context.
        homeReceiver.onReceive(main, sent.get(sent.size() - 1));
        assertTrue(main.isFinishing());
        MainActivity restarted = AppFlow.next(main, MainActivity.class);
        AppFlow.idle(1000);
        // The test starts in French. Place 1 stores mode 1, and the restarted home screen runs in
        // English.
        assertEquals("en", restarted.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
    }
}
