/*
 * Shows one page of a three-page guide: an image, a title and a description, each chosen by the
 * page index from the argument bundle. On the last page, onCreateView registers a receiver for the
 * "FuncGuideFragment" broadcast action. When that broadcast arrives, the receiver shows the start
 * button, which finishes the host activity. The button starts hidden, and is hidden again when the
 * last page pauses or when hideStartButton is called. onDestroy unregisters the receiver.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoLightTextView;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoMediumTextView;

public class FuncGuideFragment extends Fragment {

    /**
     * The title, description and image arrays are parallel and indexed by page. images.length (3)
     * drives the page count and the last-page test, so every array must keep that length.
     */
    private static int[] titleIdsZh = {
            R.string.guide11,R.string.guide21,R.string.guide31
    };
    private static int[] descriptionIdsZh = {
            R.string.guide12,R.string.guide22,R.string.guide32
    };
    private static int[] images = {  R.drawable.guide_01,
            R.drawable.guide_02,R.drawable.guide_03
    };

    private static int[] titleIds = {
            R.string.guide11,R.string.guide21,R.string.guide31
    };

    private static int[] descriptionIds = {
            R.string.guide12,R.string.guide22,R.string.guide32
    };

    /**
     * When true, picks the non-zh arrays even on a zh-CN device.
     */
    private static boolean forceEnglish = false;

    private int page;
    private BroadcastReceiver receiver;
    final private String logTag = "FuncGuideFragment";
    private int startBgZh = R.drawable.bg_btn_func_guide_start_selector;
    private int startBg = R.drawable.bg_btn_func_guide_start_selector;
    private boolean active = true;
    private Button startButton;
    Bitmap bitmap = null;


    /**
     * Returns images.length, 3, whatever language is passed.
     */
    public static int getPageCount(String systemLanuage) {
        return images.length;
    }

    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment fragment = new FuncGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

            LogUtil2.logInfo(logTag, "onAttach");
        // Without arguments the page is 0. The page must lie in 0..2, or the array lookups in
        // onCreateView throw.
        this.page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
            LogUtil2.logInfo(logTag, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_func_guide, null);

        ImageView funcImage = (ImageView) view.findViewById(R.id.func_image);
        RobotoMediumTextView tvFirst = (RobotoMediumTextView) view.findViewById(R.id.tv_content_first);
        RobotoLightTextView tvSecond = (RobotoLightTextView) view.findViewById(R.id.tv_content_second);
        startButton = (Button) view.findViewById(R.id.func_guide_start);
        startButton.setVisibility(View.GONE);
        int[] imagesToShow;
        int[] titleIdsToShow;
        int[] descriptionIdsToShow;
        int bgResId;
        // Both branches currently pick arrays with the same ids, so the language only decides
        // which array fields are read.
        if ("zh-CN".equals(DeviceInfo.getLanguageCountry(getActivity())) && !forceEnglish) {
            imagesToShow = images;
            titleIdsToShow = titleIdsZh;
            descriptionIdsToShow = descriptionIdsZh;
            bgResId = startBgZh;
        } else {
            imagesToShow = images;
            titleIdsToShow = titleIds;
            descriptionIdsToShow = descriptionIds;
            bgResId = startBg;
        }
        // Only the last page listens, so only it can reveal the start button.
        if (page == images.length - 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FuncGuideFragment");
            getActivity().registerReceiver(receiver, intentFilter);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        funcImage.setImageResource(imagesToShow[page]);
        tvFirst.setText(titleIdsToShow[page]);
        tvSecond.setText(descriptionIdsToShow[page]);

        return view;
    }

    @Override
    public void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();

        try {
            // The receiver is registered only on the last page, and unregistering one that was
            // never registered throws IllegalArgumentException. The catch absorbs that for the
            // other pages.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    {
        // Created at construction so that the receiver already exists when onCreateView registers
        // it. It checks the page again before revealing the button.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("FuncGuideFragment") && page == images.length - 1) {
                    if (startButton != null) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                }


            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the button on the last page, so after a resume it shows only once the broadcast is
        // sent again.
        if (page == images.length - 1) {
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDetach() {

        // Setting bitmap to null after recycling makes the second of onDestroy and onDetach a
        // no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetach();
    }

    public void hideStartButton() {
        if (startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

}
