/*
 * Downloads each kind of store material from a local server through StoreFlow, then opens the
 * editor screen that reads that material. Each test checks that the download is listed in that
 * screen's list and ends up in the project. Pages are opened by index: 1 themes, 2 music, 3 FX, 4
 * text styles, 7 sounds and 8 fonts. The ids checked are 1001 theme, 2001 sticker, 3001 music,
 * 4001 sound, 5001 FX, 6001 text style and 7001 GIF. Downloaded material is unpacked into
 * "<id>material" folders. The project is read from the editor's private mediaDatabase field by
 * reflection. Every test starts the server in start and stops it in stop.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static com.bellalio.videoeditor.videomaker.videoshow.StoreFlow.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import server.LocalServer;

/**
 * Each kind of material downloaded from the store shows in the list of the editor's screen
 * that reads it, and applies to the project.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedMaterialInEditorTest {
    /**
     * Kept in a field so that one test can stop the server partway through, and so that stop can
     * shut it down after each test.
     */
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
    public void downloadedThemeGoesWithThePickedPictureToTheEditor() throws Exception {
        // The picture that the picker later chooses; its path has to come back as the project's
        // first clip.
        File picture = StoreFlow.addPicture();
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        // download returns the list row of entry 0 once that entry has downloaded, so the row's
        // own icons can be tapped next.
        View sunrise = StoreFlow.download(themes, pageList(themes), 0);

        // its "add" icon: pick the pictures of a new project, which opens with the theme
        AppFlow.tap(sunrise.findViewById(AppFlow.view(themes, "iv_download_state_material_item").getId()));
        // nextIntent only reads the intent. The picker activity is built from it with setup on the
        // next line.
        Intent choose = AppFlow.nextIntent(themes, EditorChooseActivityTab.class);
        // The theme id travels as "apply_new_theme_id". The default of 0 would show that the extra
        // is missing.
        assertEquals(1001, choose.getIntExtra("apply_new_theme_id", 0));
        Intent editor = StoreFlow.pickPicture(Robolectric.buildActivity(EditorChooseActivityTab.class, choose).setup().get());

        // The picker passes the same theme id on to the editor, together with the project it has
        // built.
        assertEquals(1001, editor.getIntExtra("apply_new_theme_id", 0));
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(picture.getPath(), project.getClip(0).path);
        // the editor's theme list (type 5 of the download table), with the unpacked theme
        List<Material> downloaded = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(5);
        // Exactly one entry, because the theme is the only thing downloaded in this test.
        assertEquals(1, downloaded.size());
        // For example, id 1001 unpacks to the folder "1001material" under the theme directory,
        // with a config.json inside it.
        File themeDir = new File(FileManager.getThemeNewDir(), "1001material");
        assertEquals(themeDir, new File(downloaded.get(0).getSave_path()));
        assertTrue(new File(themeDir, "config.json").isFile());
        // the editor applies it to the project on its start
        EditorActivity opened = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
        MediaDatabase themed = ReflectionHelpers.getField(opened, "mediaDatabase");
        assertEquals(1001, themed.getFxThemeU3DEntity().fxThemeId);
        // The path stored in the project ends with a separator after the theme folder.
        assertEquals(themeDir.getPath() + File.separator, themed.getFxThemeU3DEntity().u3dThemePath);
    }

    @Test
    public void failedThemeDownloadIsNotListedInTheEditor() throws Exception {
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        // the server is gone when the download runs: it fails
        server.stop();
        // The first row's download button is tapped directly and the download is run by
        // runDownload while the server is down.
        AppFlow.tap(pageList(themes).getChildAt(0).findViewById(R.id.btn_download_material_item));
        StoreFlow.runDownload(themes);
        // Waits until task "1001" reaches state 6, so that the editor's list is read only after
        // the download attempt has ended.
        StoreFlow.waitFor(() -> VideoEditorApplication.getInstance().taskList.get("1001").state == 6);

        HorizontalListView list = (HorizontalListView) AppFlow.view(EditorFlow.openEditor(), "ln_editor_theme");
        // The list must not be empty; otherwise the loop below would pass without checking
        // anything.
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals(1001, ((MaterialItem) list.getAdapter().getItem(i)).id);
        }
    }

    @Test
    public void downloadedThemeAndMusicAreListedInTheEditorAndApplied() throws Exception {
        MaterialCategoryActivity themes = StoreFlow.openPage(StoreFlow.openStore(), 1);
        StoreFlow.download(themes, pageList(themes), 0);
        MaterialCategoryActivity music = StoreFlow.openPage(StoreFlow.openStore(), 2);
        StoreFlow.clickItem(pageList(music), 0);
        MaterialMusicActivity category = AppFlow.next(music, MaterialMusicActivity.class);
        AdapterView<?> tracks = (AdapterView<?>) AppFlow.view(category, "lv_material");
        // The server's music category lists two tracks; waiting for both means the list has
        // finished loading.
        StoreFlow.waitFor(() -> StoreFlow.items(tracks) == 2);
        StoreFlow.download(category, tracks, 0);
        String song = new File(FileManager.getMusicDownloadDir(), "3001material/music.wav").getPath();
        // The media player shadow is given a duration for each path it will be asked to play: 2000
        // ms for the downloaded track, and 3000 ms for the theme's own song below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2000, 0));

        String themeSong = new File(FileManager.getThemeNewDir(), "1001material/music.wav").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(themeSong), new ShadowMediaPlayer.MediaInfo(3000, 0));

        EditorActivity editor = EditorFlow.openEditor();
        HorizontalListView list = (HorizontalListView) AppFlow.view(editor, "ln_editor_theme");
        int at = 0;
        // Walks the theme list until it reaches the entry with id 1001, the downloaded theme.
        while (((MaterialItem) list.getAdapter().getItem(at)).id != 1001) {
            at++;
        }
        AppFlow.tapItem(list, at);
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        // The theme is applied after the tap, so the test waits for it before reading it.
        EditorFlow.waitFor(() -> project.getFxThemeU3DEntity() != null);
        assertEquals(1001, project.getFxThemeU3DEntity().fxThemeId);
        assertEquals(new File(FileManager.getThemeNewDir(), "1001material").getPath() + File.separator,
                project.getFxThemeU3DEntity().u3dThemePath);
        // with the theme's music, named in its config.json
        EditorFlow.waitFor(() -> project.getSoundList() != null && !project.getSoundList().isEmpty());
        assertEquals(themeSong, project.getSoundList().get(0).path);

        // the project has the theme's music: the music panel offers to replace it
        AppFlow.click(editor, "toolbox_preset_music");
        // The project already has music, so the panel's replace entry is used to open the picker.
        AppFlow.click(editor, "ln_click_replace_music");
        MusicActivityNew picker = EditorFlow.nextForResult(editor, MusicActivityNew.class);
        // The picker pager's first page is the downloaded list; firstList finds the list inside
        // that fragment's view.
        ListView downloaded = (ListView) StoreFlow.firstList(
                ((FragmentPagerAdapter) ((ViewPager) AppFlow.view(picker, "viewpager_music")).getAdapter()).getItem(0).getView());
        EditorFlow.waitFor(() -> downloaded.getAdapter().getCount() > 0);
        // The downloaded track 3001 is listed first.
        assertEquals("Rising Star", ((SongInfo) downloaded.getAdapter().getItem(0)).name);
        AppFlow.tapItem(downloaded, 0);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, picker);
        MediaDatabase after = ReflectionHelpers.getField(editor, "mediaDatabase");
        // The project's first sound is now the downloaded song instead of the theme's song.
        assertEquals(song, after.getSoundList().get(0).path);
    }

    @Test
    public void downloadedFxStickerAndGifAreListedInTheirToolsAndPlaced() throws Exception {
        MaterialCategoryActivity fxPage = StoreFlow.openPage(StoreFlow.openStore(), 3);
        StoreFlow.clickItem(pageList(fxPage), 0);
        MaterialFxActivity category = AppFlow.next(fxPage, MaterialFxActivity.class);
        AdapterView<?> fxs = StoreFlow.firstList(category.getWindow().getDecorView());
        // The FX category lists two entries; the first one is downloaded.
        StoreFlow.waitFor(() -> StoreFlow.items(fxs) == 2);
        StoreFlow.download(category, fxs, 0);

        EditorActivity editor = EditorFlow.openEditor();
        // The editor's tool list has the FX tool at position 2.
        ConfigFxActivity fxTool = EditorToolsTest.openTool(editor, 2, ConfigFxActivity.class);
        GridView fxList = (GridView) AppFlow.view(fxTool, "gv_fx_material");
        // The grid's adapter returns the FX name as its item.
        assertEquals("Star Fall", fxList.getAdapter().getItem(0));
        AppFlow.tapItem(fxList, 0);
        shadowOf(fxTool).clickMenuItem(R.id.action_next_tick);
        MediaDatabase project = EditorToolsTest.backToEditor(editor, fxTool);
        FxU3DEntity fx = project.getFxU3DEntityList().get(0);
        assertEquals(5001, fx.fxId);
        // u3dFxPath is the unpacked FX folder, with config.json inside it.
        assertTrue(new File(fx.u3dFxPath, "config.json").isFile());
        // The FX's sound goes with it.
        FxSoundEntity sound = project.getFxSoundEntityList().get(0);
        // The FX's sound.wav is taken from the same folder, and its end time matches the FX.
        assertEquals(new File(fx.u3dFxPath, "sound.wav").getPath(), sound.path);
        assertEquals(fx.gVideoEndTime, sound.gVideoEndTime);
        // and plays again from its start past the file's end, as long as the FX lasts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FxSoundService sounds = Robolectric.buildService(FxSoundService.class).create().get();
        sounds.setFxSoundList(project.getFxSoundEntityList());
        // Seeks to 1500 ms into a 1000 ms file. Since the sound repeats, the player should stand
        // at 1500 − 1000 = 500 ms.
        sounds.syncPosition(sound.gVideoStartTime + 1500, false);
        // Lets the posted playback work run before the position is read.
        AppFlow.idle(10);
        assertEquals(500, ((MediaPlayer) ReflectionHelpers.getField(sounds, "mediaPlayer")).getCurrentPosition());

        // the sticker tool's "more" opens the sticker store; the sticker's page downloads it, then hands it back
        ConfigStickerActivity stickerTool = EditorToolsTest.openTool(editor, 5, ConfigStickerActivity.class);
        AppFlow.click(stickerTool, "conf_more_button");
        MaterialCategoryActivity stickers = EditorFlow.nextForResult(stickerTool, MaterialCategoryActivity.class);
        // Waits until the sticker page has a list and that list has entries.
        StoreFlow.waitFor(() -> pageList(stickers) != null && StoreFlow.items(pageList(stickers)) > 0);
        AppFlow.tap(pageList(stickers).getChildAt(0).findViewById(R.id.fl_material_material_item));
        MaterialStickerDetailActivity detail = EditorFlow.nextForResult(stickers, MaterialStickerDetailActivity.class);
        AppFlow.click(detail, "btn_sticker_detail_action");
        StoreFlow.runDownload(detail);
        TextView apply = (TextView) AppFlow.view(detail, "btn_sticker_detail_action");
        // The detail button's text switches to the app's "apply" string once the download has
        // finished.
        StoreFlow.waitFor(() -> apply.getText().toString().equals(detail.getString(R.string.apply)));
        AppFlow.tap(apply);
        // Results are handed back innermost first, in the reverse of the order the screens were
        // opened: detail to store, then store to tool.
        EditorFlow.returnResult(stickers, detail);
        EditorFlow.returnResult(stickerTool, stickers);
        // The sticker downloaded as 2001 is the first entry of the tool's grid.
        AppFlow.tapItem((GridView) AppFlow.view(stickerTool, "gv_sticker_material"), 0);
        shadowOf(stickerTool).clickMenuItem(R.id.action_next_tick);
        String star = EditorToolsTest.backToEditor(editor, stickerTool).getStickerList().get(0).path;
        assertTrue(star, star.endsWith("2001material" + File.separator + "star.png"));

        // the GIF tool's add opens the GIF page of the store; the downloaded GIF's add icon places it
        ConfigGifActivity gifTool = EditorToolsTest.openTool(editor, 3, ConfigGifActivity.class);
        AppFlow.click(gifTool, "conf_add_button");
        MaterialCategoryActivity gifs = EditorFlow.nextForResult(gifTool, MaterialCategoryActivity.class);
        StoreFlow.waitFor(() -> pageList(gifs) != null && StoreFlow.items(pageList(gifs)) > 0);
        AppFlow.tap(StoreFlow.download(gifs, pageList(gifs), 0).findViewById(R.id.iv_download_state_material_item));
        EditorFlow.returnResult(gifTool, gifs);
        shadowOf(gifTool).clickMenuItem(R.id.action_next_tick);
        project = EditorToolsTest.backToEditor(editor, gifTool);
        // The expected path joins the GIF directory and "7001.gif" with no separator, so the check
        // relies on the directory value ending in one.
        assertEquals(FileManager.getGiphyDir() + "7001.gif", project.getGifStickerList().get(0).path);
    }

    @Test
    public void downloadedTextStyleAndFontAreListedInTheTextToolAndApplied() throws Exception {
        // no font loaded yet; the font store of the font service's stand-in is a folder on the shared storage
        VideoEditorApplication.fontEntityMap.clear();
        File fontStore = new File(Environment.getExternalStorageDirectory(), "FontSDK/store");
        fontStore.mkdirs();
        // The server's font file is copied in under the name Oblique.ttf.
        Files.copy(Paths.get(LocalServer.DEFAULT_MATERIALS, "font/8001/files/DejaVuSansMono-Oblique.ttf"),
                new File(fontStore, "Oblique.ttf").toPath());
        MaterialCategoryActivity styles = StoreFlow.openPage(StoreFlow.openStore(), 4);
        StoreFlow.download(styles, pageList(styles), 0);
        MaterialCategoryActivity fonts = StoreFlow.openPage(StoreFlow.openStore(), 8);
        View font = pageList(fonts).getChildAt(0);
        AppFlow.tap(font.findViewById(R.id.btn_download_material_item));
        // The row's state icon becoming visible is the test's sign that the font download has
        // finished.
        StoreFlow.waitFor(() -> font.findViewById(R.id.iv_download_state_material_item).getVisibility() == View.VISIBLE);

        EditorActivity editor = EditorFlow.openEditor();
        // The text tool is at position 1 of the tool list. The text is added before the style
        // popup is opened.
        ConfigTextActivity tool = EditorToolsTest.openTool(editor, 1, ConfigTextActivity.class);
        EditorToolsTest.addText(tool, "Styled");
        AppFlow.click(tool, "bt_text_set");
        // The popup is read from the tool's private fontPopup field, because the test reaches its
        // views through its content view.
        View popup = ((PopupWindow) ReflectionHelpers.getField(tool, "fontPopup")).getContentView();
        // the style list: the plain style, then the downloaded one
        AppFlow.tap(EditorToolsTest.layout(popup.findViewById(R.id.rv_effect)).getChildAt(1));
        AppFlow.idle(300);
        AppFlow.tap(popup.findViewById(R.id.toolbox_font));
        // The text's font type is the MD5 of the font's path under FontSDK/fonts, where the font
        // lands after it is downloaded.
        String downloadedFont = Md5Util.md5(new File(Environment.getExternalStorageDirectory(), "FontSDK/fonts/Oblique.ttf").getPath());
        EditorToolsTest.pickFont(popup, downloadedFont);
        AppFlow.tap(popup.findViewById(R.id.btn_config_text_ok));
        shadowOf(tool).clickMenuItem(R.id.action_next_tick);
        TextEntity text = EditorToolsTest.backToEditor(editor, tool).getTextList().get(0);
        assertEquals(6001, text.subtitleU3dId);
        // The text style's path is its "6001material" folder under the material directory, ending
        // with a separator.
        assertEquals(new File(FileManager.getMaterialDir(), "6001material").getPath() + File.separator, text.subtitleU3dPath);
        assertEquals(downloadedFont, text.font_type);
    }

    @Test
    public void downloadedSoundIsListedInTheSoundPickerAndHandedBack() {
        MaterialCategoryActivity sounds = StoreFlow.openPage(StoreFlow.openStore(), 7);
        StoreFlow.clickItem(pageList(sounds), 0);
        MaterialSoundsActivity category = AppFlow.next(sounds, MaterialSoundsActivity.class);
        AdapterView<?> list = (AdapterView<?>) AppFlow.view(category, "lv_material");
        // The sound category lists two entries; entry 0 is downloaded.
        StoreFlow.waitFor(() -> StoreFlow.items(list) == 2);
        StoreFlow.download(category, list, 0);

        // nothing in the app opens the sound picker (see AudioFlowTest): it is started here
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        AdapterView<?> picked = (AdapterView<?>) AppFlow.view(picker, "audio_picker_listview");
        // Only the downloaded sound is listed, so the picker shows exactly one row.
        StoreFlow.waitFor(() -> picked.getChildCount() == 1);
        AppFlow.tap(picked.getChildAt(0).findViewById(R.id.bt_add));
        // The add button returns the downloaded file's path in the "extra_data" result extra.
        assertEquals(new File(FileManager.getAudioDir(), "4001material/sound.wav").getPath(),
                shadowOf(picker).getResultIntent().getStringExtra("extra_data"));
    }
}
