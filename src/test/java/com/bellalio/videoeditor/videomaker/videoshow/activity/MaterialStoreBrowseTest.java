package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.items;
import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.GiphyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.LocalServer;

/** The store, its banner, each category page and the screens of one category. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreBrowseTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = StoreFlow.startServer();
    }

    @After
    public void stop() {
        StoreFlow.stopServer(server);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storeShowsBannersAndEachCategoryPageListsTheServersMaterials() throws Exception {
        // the font store of the font service's stand-in is a folder on the shared storage
        File fontStore = new File(Environment.getExternalStorageDirectory(), "FontSDK/store");
        fontStore.mkdirs();
        Files.copy(Paths.get(LocalServer.DEFAULT_MATERIALS, "font/8001/files/DejaVuSansMono-Oblique.ttf"),
                new File(fontStore, "DejaVuSansMono-Oblique.ttf").toPath());

        MaterialActivity store = StoreFlow.openStore();
        StoreFlow.waitFor(() -> ((ViewFlipper) AppFlow.view(store, "home_advFlipper")).getChildCount() == 3);

        // rows 1..8: theme, music, fx, text style, gif, sticker, sound, font; the count each page lists
        int[] expected = {3, 2, 1, 2, 3, 3, 1, 1};
        MaterialCategoryActivity[] pages = new MaterialCategoryActivity[9];
        for (int row = 1; row <= 8; row++) {
            pages[row] = StoreFlow.openPage(store, row);
            assertEquals("row " + row, expected[row - 1], items(pageList(pages[row])));
            assertNoAdShown(pageList(pages[row]));
        }

        // the screens of one music category, of the music tags, of one fx and one sound category
        RecyclerView tags = (RecyclerView) AppFlow.view(pages[2], "hlv_music_tag");
        StoreFlow.waitFor(() -> tags.getChildCount() > 0);
        Object[][] screens = {{pages[2], MaterialMusicActivity.class}, {tags, MaterialMusicAllTagActivity.class},
                {pages[3], MaterialFxActivity.class}, {pages[7], MaterialSoundsActivity.class}};
        for (Object[] screen : screens) {
            if (screen[0] == tags) {
                AppFlow.tap(tags.getChildAt(0));
            } else {
                StoreFlow.clickItem(pageList((MaterialCategoryActivity) screen[0]), 0);
            }
            Activity list = AppFlow.next(store, (Class<? extends Activity>) screen[1]);
            StoreFlow.waitFor(() -> StoreFlow.firstList(list.getWindow().getDecorView()) != null
                    && items(StoreFlow.firstList(list.getWindow().getDecorView())) == 2);
            assertNoAdShown(StoreFlow.firstList(list.getWindow().getDecorView()));
        }

        // one sticker's page
        AdapterView<?> stickers = pageList(pages[6]);
        AppFlow.tap(stickers.getChildAt(0).findViewById(R.id.fl_material_material_item));
        MaterialStickerDetailActivity sticker = AppFlow.next(pages[6], MaterialStickerDetailActivity.class);
        assertEquals("Star", ((TextView) AppFlow.view(sticker, "tv_sticker_detail_name")).getText().toString());
    }

    /** No row shows the views of an ad (none is served): they sit in the part the row hides. */
    private static void assertNoAdShown(AdapterView<?> list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View ad = list.getChildAt(i).findViewById(R.id.tv_ad_name_material_item);
            assertTrue(ad == null || !ad.isShown());
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void gifSearchOnAChinesePhoneFindsATranslatedWordAndAnUnknownWord() {
        MaterialCategoryActivity gifs = StoreFlow.openPage(StoreFlow.openStore(), 5);
        AdapterView<?> list = pageList(gifs);
        EditText search = (EditText) AppFlow.view(gifs, "edt_toolbar_search");
        // a word the translation doesn't know is searched as typed: part of the heart's Chinese name
        search.setText("\u5fc3");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StoreFlow.waitFor(() -> items(list) == 1 && "7002".equals(((GiphyList) list.getAdapter().getItem(0)).getId()));
        // the Chinese name of the fx category Sparkles, a keyword of the star
        search.setText("\u95ea\u5149");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StoreFlow.waitFor(() -> items(list) > 0 && "7001".equals(((GiphyList) list.getAdapter().getItem(0)).getId()));
    }
}
