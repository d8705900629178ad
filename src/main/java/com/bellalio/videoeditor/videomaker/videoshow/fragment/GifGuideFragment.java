/*
 * Shows one page of an animated guide. Pages 0 to 7 show a title and a GIF read from the app's
 * assets, and the final page, index 8, shows only a static image. The page index is read from the
 * arguments on each use, so instances must come from newInstance. onCreateView sizes the GIF view,
 * onResume loads the GIF stream each time the page resumes, and onDestroyView releases the view.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifView;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.io.IOException;

public class GifGuideFragment extends Fragment {
    private TextView descriptionView;
    private GifView gifView;
    private ImageView lastGuideView;


    private static int[] titleIds = { R.string.guide_nice_video, R.string.guide_add_sticker,
            R.string.guide_add_subtitle, R.string.guide_add_music, R.string.guide_draw_video,
            R.string.guide_zoom_rotate, R.string.guide_add_sound, R.string.guide_video_motion};

    /**
     * Must stay parallel to titleIds: page n uses titleIds[n] and gifNames[n].
     */
    private static String[] gifNames = { "guide_nice_video.gif", "guide_add_sticker.gif",
            "guide_add_subtitle.gif", "guide_add_music.gif", "guide_draw_video.gif",
            "guide_zoom_rotate.gif", "guide_add_sound.gif", "guide_video_motion.gif"};

    private static String[] gifNamesDefault = gifNames;



    /**
     * Both branches return 8 + 1 = 9, since gifNamesDefault is the same array as gifNames; the
     * extra page is the closing image.
     */
    public static int getPageCount(String systemLanuage) {
        if (systemLanuage != null && systemLanuage.equalsIgnoreCase("zh-CN"))
            return gifNames.length + 1;
        return gifNamesDefault.length + 1;
    }

    public static Fragment newInstance(int page) {
        Fragment f = new GifGuideFragment();
        Bundle b = new Bundle();
        b.putInt("page", page);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif_guide, container, false);
        descriptionView = (TextView) view.findViewById(R.id.tv_skill_description);
        gifView = (GifView) view.findViewById(R.id.guide_gifview);
        lastGuideView = (ImageView) view.findViewById(R.id.iv_last_guide);
        // Pages at or past titleIds.length (8) count as the final page and never touch the GIF
        // view.
        boolean lastPage = getPage() >= titleIds.length;
        if (lastPage) {
            lastGuideView.setVisibility(View.VISIBLE);
        } else {
            lastGuideView.setVisibility(View.GONE);
            descriptionView.setText(getTitle());
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Subtracts four top margins and two text heights from the screen height, then keeps a
            // 540:960 aspect ratio. For a 1920-pixel screen and a margin of 200, the height is
            // 1720 and the width is 540 * 1720 / 960 = 967 after integer division. Multiplying
            // before dividing keeps that precision.
            int margin = getResources().getDimensionPixelSize(R.dimen.guide_text_margin_top) * 4
                    + getResources().getDimensionPixelSize(R.dimen.guide_text_size) * 2;
            int viewHeight = (displayMetrics.heightPixels - margin);
            int viewWidth = 540 * viewHeight / 960;
            gifView.setDisplaySize(viewWidth, viewHeight);
            gifView.setGifImageType(GifView.GifDecodeMode.SYNC_DECODER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            layoutParams.gravity = Gravity.CENTER;
            gifView.setLayoutParams(layoutParams);
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGif();
    }

    /**
     * Runs on every resume, opening a fresh asset stream for the current page's GIF. An
     * IOException is only printed and leaves the view without a new image.
     */
    private void loadGif() {
        if (getPage() < titleIds.length) {
            String html = String.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>",getGifFileName());
            AssetManager am = getActivity().getAssets();

            try {
                gifView.setGifImage(am.open(getGifFileName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // gifView is the view from the latest onCreateView, released each time that view is torn
        // down.
        gifView.destroy();
    }

    private String getGifFileName() {
        int page = getPage();
        String lang = DeviceInfo.getLanguageCountry(getActivity());
        // Both branches index arrays with the same names, so the language does not change the file
        // chosen.
        if (lang != null && lang.equalsIgnoreCase("zh-CN"))
            return gifNames[page];
        else
            return gifNamesDefault[page];
    }

    private String getTitle() {
        return getResources().getString(titleIds[getPage()]);
    }
    private int getPage() {
        // getArguments() is null unless the fragment came from newInstance, and this call then
        // throws.
        return getArguments().getInt("page");
    }
}
