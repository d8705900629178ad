/*
 * Follows a theme from the store's theme page into the editor. The preview screen is started for a
 * result and built by hand from that intent; for a downloaded theme it is then applied. Its result
 * goes back to the store page, which opens the picture picker, and the editor intent then carries
 * the theme id. A second test previews a theme that is not downloaded and finds no apply button.
 * StoreFlow's local server is started before each test and stopped after it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;

/** A theme previewed from its store page, then applied to a new project in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = StoreFlow.startServer();
    }

    @After
    public void stop() {
        StoreFlow.stopServer(server);
    }

    /** Taps the theme's preview; the preview screen it opens for result. */
    private static ShadowActivity.IntentForResult preview(MaterialCategoryActivity themes, View theme) {
        // Taps the preview button inside the list item; the started intent is taken off the queue
        // so the caller can build the preview screen from it.
        AppFlow.tap(theme.findViewById(R.id.btn_preview_material_item));
        ShadowActivity.IntentForResult started = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(ThemeVideoPriviewDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        // The store page uses this request code for a preview, and the result is later delivered
        // under the same request.
        assertEquals(8, started.requestCode);
        return started;
    }

    @Test
    public void previewedThemeIsAppliedToTheProjectOfThePickedPicture() throws Exception {
        StoreFlow.addPicture();
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        // Item 0 on page 1 is downloaded first so that it can be applied.
        View sunrise = StoreFlow.download(themes, pageList(themes), 0);

        ShadowActivity.IntentForResult started = preview(themes, sunrise);
        ThemeVideoPriviewDialogActivity preview = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class,
                started.intent).setup().get();
        assertEquals("Sunrise", ((TextView) preview.findViewById(R.id.tv_theme_preview_name)).getText().toString());
        AppFlow.tap(preview.findViewById(R.id.btn_theme_preview_apply));
        assertTrue(preview.isFinishing());
        // The preview was built apart from the store page, so its result code and intent are
        // handed to the page by hand, as the system would do on return.
        shadowOf(themes).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        Intent choose = AppFlow.nextIntent(themes, EditorChooseActivityTab.class);
        // Applying a theme leaves the store page: it starts the picker and finishes.
        assertTrue(themes.isFinishing());
        Intent editor = StoreFlow.pickPicture(Robolectric.buildActivity(EditorChooseActivityTab.class, choose).setup().get());
        // The editor intent must carry the theme id; getIntExtra falls back to 0 if the extra is
        // absent, which fails this check.
        assertEquals(1001, editor.getIntExtra("apply_new_theme_id", 0));
    }

    @Test
    public void aThemeNotDownloadedCanBePreviewedButNotApplied() {
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        // Item 1 is left undownloaded.
        ShadowActivity.IntentForResult started = preview(themes, pageList(themes).getChildAt(1));
        ThemeVideoPriviewDialogActivity preview = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class,
                started.intent).setup().get();

        assertEquals("Ocean", ((TextView) preview.findViewById(R.id.tv_theme_preview_name)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_theme_preview_apply).getVisibility());
    }
}
