package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;

/**
 * The video-to-MP3 popup of the home screen: its button opens the picker for one video, which then goes to the trim screen in "mp3" mode.
 */
public class VideoToMp3Popup extends PopupWindow {

    public VideoToMp3Popup(final Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_video_to_mp3, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A background lets a tap outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        Button startButton = (Button) getContentView().findViewById(R.id.bt_popup_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "mp3");
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
