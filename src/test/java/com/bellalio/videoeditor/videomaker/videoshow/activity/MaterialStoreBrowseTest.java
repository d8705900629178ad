package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.items;
import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperAbsListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.LocalServer;

/** Job 1: the store, its banner, each category page and the screens of one category. */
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
    public void storeShowsBannersAndEachCategoryPageListsTheServersMaterials() throws Exception {
        // the font store of the font service's stand-in is a folder on the shared storage
        File fontStore = new File(Environment.getExternalStorageDirectory(), "FontSDK/store");
        fontStore.mkdirs();
        Files.copy(Paths.get(LocalServer.DEFAULT_MATERIALS, "font/8001/files/DejaVuSansMono-Oblique.ttf"),
                new File(fontStore, "DejaVuSansMono-Oblique.ttf").toPath());

        MaterialActivity store = StoreFlow.openStore();
        ListView rows = (ListView) ((SuperAbsListview<?>) AppFlow.view(store, "superlistview")).getList();
        StoreFlow.waitFor(() -> ((ViewFlipper) AppFlow.view(store, "home_advFlipper")).getChildCount() == 3);

        // rows 1..8: theme, music, fx, text style, gif, sticker, sound, font; the count each page lists
        int[] expected = {3, 2, 1, 2, 3, 3, 1, 1};
        MaterialCategoryActivity[] pages = new MaterialCategoryActivity[9];
        for (int row = 1; row <= 8; row++) {
            rows.performItemClick(null, row, row);
            MaterialCategoryActivity page = AppFlow.next(store, MaterialCategoryActivity.class);
            StoreFlow.waitFor(() -> pageList(page) != null && items(pageList(page)) > 0);
            assertEquals("row " + row, expected[row - 1], items(pageList(page)));
            pages[row] = page;
        }

        // one music category, the tags, one fx and one sound category, one sticker, a GIF search
        StoreFlow.clickItem(pageList(pages[2]), 0);
        MaterialMusicActivity music = AppFlow.next(pages[2], MaterialMusicActivity.class);
        StoreFlow.waitFor(() -> items((AdapterView<?>) AppFlow.view(music, "lv_material")) == 2);

        StoreFlow.clickItem(pageList(pages[3]), 0);
        MaterialFxActivity fx = AppFlow.next(pages[3], MaterialFxActivity.class);
        StoreFlow.waitFor(() -> StoreFlow.firstList(fx.getWindow().getDecorView()) != null
                && items(StoreFlow.firstList(fx.getWindow().getDecorView())) == 2);

        StoreFlow.clickItem(pageList(pages[7]), 0);
        MaterialSoundsActivity sounds = AppFlow.next(pages[7], MaterialSoundsActivity.class);
        StoreFlow.waitFor(() -> StoreFlow.firstList(sounds.getWindow().getDecorView()) != null
                && items(StoreFlow.firstList(sounds.getWindow().getDecorView())) == 2);

        AdapterView<?> stickers = pageList(pages[6]);
        stickers.getChildAt(0).findViewById(AppFlow.view(pages[6], "fl_material_material_item").getId()).performClick();
        MaterialStickerDetailActivity sticker = AppFlow.next(pages[6], MaterialStickerDetailActivity.class);
        assertEquals("Star", ((TextView) AppFlow.view(sticker, "tv_sticker_detail_name")).getText().toString());

        EditText search = (EditText) AppFlow.view(pages[5], "edt_toolbar_search");
        search.setText("star");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StoreFlow.waitFor(() -> items(pageList(pages[5])) == 1);
    }
}
