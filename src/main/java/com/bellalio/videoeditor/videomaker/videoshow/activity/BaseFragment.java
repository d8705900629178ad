package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.support.v4.app.Fragment;

/**
 * Base class of the home and material pages. The host tells a page when its window gains or
 * loses focus.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void onVisibleChanged(boolean visible);
}
