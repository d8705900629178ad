package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeScreenWithItsButtons() {
        MainActivity main = AppFlow.startHome();
        assertFalse(main.isFinishing());
        for (String button : new String[] {"btn_preview_conf_sticker", "btn_preview_conf_text", "btn_web_clear",
                "btn_video_play", "re_home_transcode"}) {
            assertEquals(View.VISIBLE, AppFlow.view(main, button).getVisibility());
        }
    }
}
