/*
 * Lists audio recordings stored under the app's directory. onCreate wires the toolbar, list and
 * adapter, then queryAudioFiles reads every audio row from MediaStore. It keeps rows whose folder
 * path contains the app directory fragment, whose duration is positive and whose name
 * FileUtil.isExcludedName does not reject, and hands them to AudioListAdapter. Views must be bound
 * before the query, because the query writes to the adapter and toggles the empty view.
 * Empty-state visibility is set once after loading and again whenever the adapter calls
 * showEmptyState.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.AudioListAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ImageDetailInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads local audio files from FileManager.dcimAppDir and displays them in a list.
 */
public class MyNewMp3Activity extends BaseActivity implements AudioListAdapter.AudioListListener {

    // UI views
    private Toolbar toolbar;
    /**
     * Every visibility change in this class sets listView and emptyView to opposite states.
     */
    private ListView listView;
    private LinearLayout emptyView;

    // Adapter handles all rendering & interaction
    private AudioListAdapter adapter;

    // All audio entries found in FileManager.dcimAppDir
    private List<ImageDetailInfo> mediaList = new ArrayList<>();

    // ─────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, or its findViewById calls would return
        // null.
        setContentView(R.layout.activity_my_new_mp3);

        // initViews must run first because queryAudioFiles writes to adapter, emptyView and
        // listView, which initViews assigns.
        initViews();
        loadAudioList();
    }

    // ─────────────────────────────────────────────
    //  Initialization
    // ─────────────────────────────────────────────

    /**
     * Finds and configures all views, then attaches the adapter.
     */
    private void initViews() {
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_mp3_title));
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the bar once setSupportActionBar has installed the
        // toolbar, so this order is required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        // List & empty state
        listView = findViewById(R.id.draftbox_listview);
        emptyView = findViewById(R.id.layout_my_studio_null);

        // Attach adapter; `this` receives the adapter's empty-state callback
        adapter = new AudioListAdapter(this, this);
        listView.setAdapter(adapter);
    }

    // ─────────────────────────────────────────────
    //  Navigation & Toolbar
    // ─────────────────────────────────────────────

    @Override
    public void onBackPressed() {
        // Both the system back key and the toolbar Up arrow end here, delegating to
        // VideoEditorApplication.exitActivity rather than the default back handling.
        VideoEditorApplication.exitActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in initViews; any other item falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ─────────────────────────────────────────────
    //  Data Loading
    // ─────────────────────────────────────────────

    private void loadAudioList() {
        queryAudioFiles();
    }

    /**
     * Queries MediaStore for audio files whose path contains
     * FileManager.dcimAppDir. Results sorted newest-first.
     */
    private void queryAudioFiles() {
        // Build the path fragment we filter on
        String appDirFragment = File.separator + FileManager.dcimAppDir;

        ContentResolver resolver = getContentResolver();
        // No projection, selection or arguments are passed, so every audio row on external storage
        // comes back and directory filtering happens in the loop. The loop only drops rows, so
        // mediaList keeps the newest-first order of the sort.
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        try {
            // An empty result skips the loop, so setList receives an empty list and the finally
            // block shows the empty view.
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Cuts the file name off the path: '/a/b/song.mp3' gives '/a/b'. A path with
                    // no '/' makes substring throw, which ends the scan in the catch block with
                    // the tracks collected so far.
                    String dir  = path.substring(0, path.lastIndexOf("/"));

                    // Only keep files that live inside our app directory
                    boolean inAppDir = (dir != null && dir.contains(appDirFragment));
                    // The test is a plain substring match, so a folder nested deeper under the app
                    // directory also passes. Inside do-while, continue jumps to the while
                    // condition, so moveToNext still advances past the skipped row.
                    if (!inAppDir) continue;

                    int    id          = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing; the catch block then keeps whatever was already gathered.
                    long   dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                    long   duration    = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                    // Strips only the last extension: 'clip.final.mp3' becomes 'clip.final',
                    // 'track' stays 'track', and a null display name becomes an empty string.
                    String nameWithoutExt = displayName != null
                            ? (displayName.lastIndexOf(".") >= 0
                                    ? displayName.substring(0, displayName.lastIndexOf("."))
                                    : displayName)
                            : "";

                    ImageDetailInfo track = new ImageDetailInfo();
                    track.id = id;
                    track.path = path;
                    track.modifiedTime = dateModified;
                    track.duration = duration;
                    track.name = nameWithoutExt;
                    // MediaStore's DATE_MODIFIED counts seconds since the epoch, and the value is
                    // passed to TimeUtil.formatDate unchanged.
                    track.dateText = TimeUtil.formatDate(dateModified);

                    // Skip zero-length and excluded files
                    boolean isValidRecording = track.duration > 0 && !FileUtil.isExcludedName(displayName);
                    // Rows with a duration of 0 or less are dropped. The exclusion check sees the
                    // full display name with its extension, not the stripped name.
                    if (isValidRecording) {
                        mediaList.add(track);
                    }

                } while (cursor.moveToNext());
            }

            // Push all tracks into the adapter
            adapter.setList(mediaList);

        } catch (Exception e) {
            e.printStackTrace();
            // Tracks added before the exception still reach the adapter, so a failure part-way
            // shows a partial list rather than nothing.
            adapter.setList(mediaList);
        } finally {
            // ContentResolver.query can return null. Closing here runs on both the success and the
            // exception paths.
            if (cursor != null && !cursor.isClosed()) cursor.close();

            // Toggle empty state based on results
            if (mediaList == null || mediaList.size() == 0) {
                // Running in finally makes visibility follow mediaList after success or failure:
                // no tracks shows emptyView and hides the list, otherwise the reverse.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ─────────────────────────────────────────────
    //  AudioListListener callbacks (called by adapter)
    // ─────────────────────────────────────────────

    /**
     * Called by AudioListAdapter to show the empty state.
     */
    @Override
    public void showEmptyState() {
        // Applies the same visibility pair as the empty branch at the end of queryAudioFiles.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
