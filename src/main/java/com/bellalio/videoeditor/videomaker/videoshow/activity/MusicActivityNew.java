package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MusicConfigFragment;
import com.bellalio.videoeditor.videomaker.videoshow.util.MusicPlayHelper;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The music picker, started for a result by the editor (request 12), its music tool and the
 * camera. Three MusicConfigFragment pages list the downloaded and preset music (type 0), the
 * device's music (type 1) and the play history (type 2); a tapped track is played and becomes the
 * chosen one. The tick returns it as a SoundEntity ("item") with the project
 * ("serializableImgData") under the caller's RESULT_CODE; leaving with back keeps it in
 * pendingSound, which the caller takes when no data comes back. The pages can also clear the
 * project's music or mute the videos' own sound, which returns at once.
 */
public class MusicActivityNew extends BaseActivity implements MusicPlayHelper.MusicCallback {
    private static final String TAG = "MusicActivityNew";

    /**
     * A track picked in another app, parsed by the device page; handed back to that page when this
     * screen shows again.
     */
    public static SongInfo mulitChooseMusicInfoList;
    public static boolean isFromOtherAppMusic;
    /**
     * The chosen track while the picker is open, for a caller that gets no data back.
     */
    public static SoundEntity pendingSound;

    private static MusicActivityNew instance;

    private MediaDatabase mediaDatabase;
    private int resultCode;
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private MusicConfigFragment[] pages = new MusicConfigFragment[3];
    private SongInfo chosenSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_new);
        instance = this;
        pendingSound = null;
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        resultCode = intent.getIntExtra("RESULT_CODE", RESULT_OK);
        mediaPlayer = new MediaPlayer();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        boolean musicClear = mediaDatabase == null || mediaDatabase.getSoundList().isEmpty();
        for (int type = 0; type < pages.length; type++) {
            pages[type] = new MusicConfigFragment(this, mediaPlayer, type);
            pages[type].setMusicClear(musicClear);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager_music);
        tabGroup = (RadioGroup) findViewById(R.id.rg_music_tab);
        final RadioButton[] tabs = {
                (RadioButton) findViewById(R.id.rb_music_downloaded),
                (RadioButton) findViewById(R.id.rb_music_local),
                (RadioButton) findViewById(R.id.rb_music_history) };
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs[position].setChecked(true);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        tabs[0].setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A track picked in another app goes to the device page, which checks, lists and plays it.
        if (isFromOtherAppMusic) {
            isFromOtherAppMusic = false;
            if (mulitChooseMusicInfoList != null) {
                SongInfo song = mulitChooseMusicInfoList;
                mulitChooseMusicInfoList = null;
                viewPager.setCurrentItem(1);
                pages[1].selectMusic(song);
            }
        }
    }

    /**
     * A page reports the tapped track ("item", a SongInfo) here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        SongInfo song = (SongInfo) data.getSerializableExtra("item");
        if (song == null || song.path == null) {
            return;
        }
        chosenSong = song;
        pendingSound = buildSound(song, song.duration);
    }

    /**
     * The chosen track as a whole-track music of the project, looping, at volume 50.
     */
    private SoundEntity buildSound(SongInfo song, int duration) {
        return SoundEntity.createSoundEntity(song.name, song.path, 0, 0, duration, duration, true, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_next_tick:
                returnChosenSound();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the chosen track; a track whose length the list did not know takes the player's.
     */
    private void returnChosenSound() {
        if (chosenSong == null) {
            finish();
            return;
        }
        int duration = chosenSong.duration;
        if (duration <= 0) {
            duration = mediaPlayer.getDuration();
        }
        Intent intent = new Intent();
        intent.putExtra("item", buildSound(chosenSong, duration));
        intent.putExtra("serializableImgData", mediaDatabase);
        pendingSound = null;
        setResult(resultCode, intent);
        finish();
    }

    /**
     * The clear-music entry of the pages: the project goes back without music.
     */
    public static void removeAllOtherAppMusicPlay() {
        if (instance == null || instance.mediaDatabase == null) {
            return;
        }
        instance.mediaPlayer.stop();
        pendingSound = null;
        instance.mediaDatabase.getSoundList().clear();
        instance.mediaDatabase.upCameraClipAudio();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", instance.mediaDatabase);
        instance.setResult(instance.resultCode, intent);
        instance.finish();
    }

    /**
     * The mute entry of the pages: the project goes back with the videos' own sound switched off,
     * or on again when it was off.
     */
    public static void removeOrRestoreVideosOriginalVoice() {
        if (instance == null || instance.mediaDatabase == null) {
            return;
        }
        instance.mediaPlayer.stop();
        Intent intent = new Intent();
        intent.putExtra("isVideosMuteFlag", true);
        intent.putExtra("isVideosMute", !instance.mediaDatabase.isVideosMute);
        intent.putExtra("serializableImgData", instance.mediaDatabase);
        instance.setResult(instance.resultCode, intent);
        instance.finish();
    }

    public static boolean isVideosOriginalVoiceRemoved() {
        return instance != null && instance.mediaDatabase != null && instance.mediaDatabase.isVideosMute;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
