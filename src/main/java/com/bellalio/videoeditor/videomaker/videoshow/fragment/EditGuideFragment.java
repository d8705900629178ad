/*
 * Shows one page of a three-page guide: an image, a title and a description chosen by the page
 * index passed to newInstance. The index is stored in the arguments, read back in onAttach and
 * used in onCreateView to pick resources. The close button starts hidden and is shown only on the
 * last page, when a broadcast with action EditGuideFragment arrives. onPause and hideCloseButton
 * hide it again, and tapping it finishes the host activity.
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
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoLightTextView;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoMediumTextView;

public class EditGuideFragment extends Fragment {

    private Bitmap bitmap;
    private int page;
    private Button closeButton;

    /**
     * The Zh and En tables hold the same string IDs, so both language branches in onCreateView end
     * up with identical resources.
     */
    private static int[] guideTitlesZh = { R.string.guide11, R.string.guide21, R.string.guide31};
    private static int[] guideDescZh = { R.string.guide12, R.string.guide22, R.string.guide32};
    private static int[] guideTitlesEn = { R.string.guide11, R.string.guide21, R.string.guide31};
    private static int[] guideDescEn = { R.string.guide12, R.string.guide22, R.string.guide32};

    public static int[] guideImages = { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03};

    /**
     * The language argument is ignored; the count is always the length of the image table, which
     * is 3.
     */
    public static int getPageCount(String language) {
        return guideImages.length;
    }

    public static EditGuideFragment newInstance(int page) {
        EditGuideFragment fragment = new EditGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the last page acts on the broadcast, and only once its close button exists.
     */
    private BroadcastReceiver guideReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("EditGuideFragment")) {
                if (page == guideImages.length - 1 && closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without arguments the fragment falls back to the first page.
        if (getArguments() != null) {
            page = getArguments().getInt("page");
        } else {
            page = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_guide, null);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.func_image);

        RobotoMediumTextView titleTextView = (RobotoMediumTextView)view.findViewById(R.id.tv_content_first);
        RobotoLightTextView descTextView = (RobotoLightTextView)view.findViewById(R.id.tv_content_second);
        closeButton = (Button)view.findViewById(R.id.bt_close);
        closeButton.setVisibility(View.GONE);
        int[] images;
        int[] titles;
        int[] descs;
        // Both branches pick tables with identical contents and the same image table.
        if("zh-CN".equals(DeviceInfo.getLanguageCountry(getActivity()))) {
            images = guideImages;
            titles = guideTitlesZh;
            descs = guideDescZh;
        } else {
            images = guideImages;
            titles = guideTitlesEn;
            descs = guideDescEn;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Only the last page registers the receiver, so only that page can ever show the close
        // button.
        if (page == guideImages.length - 1) {// 最后一页特殊
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction("EditGuideFragment");
            getActivity().registerReceiver(guideReceiver, itFilter);
        }

        // page must lie between 0 and 2; any other index throws ArrayIndexOutOfBoundsException
        // here.
        imageView1.setImageResource(images[page]);
        titleTextView.setText(titles[page]);
        descTextView.setText(descs[page]);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the button on pause means it comes back only after another broadcast arrives.
        if (page == guideImages.length - 1 && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pages other than the last never registered the receiver, so unregistering throws
            // IllegalArgumentException for them; the catch absorbs it.
            getActivity().unregisterReceiver(guideReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The null check covers calls made before onCreateView has assigned the button.
     */
    public void hideCloseButton() {
        if (closeButton!=null) {
            closeButton.setVisibility(View.GONE);
        }
    }
}
