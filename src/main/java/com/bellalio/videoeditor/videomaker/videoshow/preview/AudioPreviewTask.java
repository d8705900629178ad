package com.bellalio.videoeditor.videomaker.videoshow.preview;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;

/**
 * Plays one material's audio once as a preview. The player is prepared in the background; once
 * it starts, the row's play icon shows and animates until the audio ends or stopPlayback runs.
 * The row view that was disabled for the click is enabled again when preparing ends.
 */
public class AudioPreviewTask extends AsyncTask<String, Void, MediaPlayer> {
    private Material material;
    private View rowView;
    private ImageView playIconView;
    private MediaPlayer mediaPlayer;
    private boolean stopped = false;

    public AudioPreviewTask(Material material, View rowView, ImageView playIconView, ImageView iconView, Button addButton) {
        this.material = material;
        this.rowView = rowView;
        bindViews(playIconView, iconView, addButton);
    }

    /**
     * Points the task at the views of the row that now shows its material, since list rows are
     * recycled. Only the play icon changes with the preview.
     */
    public void bindViews(ImageView playIconView, ImageView iconView, Button addButton) {
        this.playIconView = playIconView;
        if (mediaPlayer != null && !stopped) {
            showPlaying(true);
        }
    }

    @Override
    protected MediaPlayer doInBackground(String... params) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(material.getAudioPath());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
        return player;
    }

    @Override
    protected void onPostExecute(MediaPlayer player) {
        if (rowView != null) {
            rowView.setEnabled(true);
        }
        if (player == null) {
            return;
        }
        // A stop that came while preparing wins: the prepared player is released unplayed.
        if (stopped) {
            player.release();
            return;
        }
        mediaPlayer = player;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
            }
        });
        mediaPlayer.start();
        showPlaying(true);
    }

    /**
     * Stops and releases the player and hides the play icon. Calling it again does nothing more.
     */
    public void stopPlayback() {
        stopped = true;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        if (playIconView == null) {
            return;
        }
        playIconView.setVisibility(playing ? View.VISIBLE : View.GONE);
        Drawable drawable = playIconView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            if (playing) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }
}
