/*
 * Adds no behaviour to WebView: each of its three constructors hands its arguments unchanged to
 * the matching WebView constructor, so the view can be created in code or inflated from layout
 * XML.
 */
package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the community pages (the discover page).
 */
public class VsCommunityWebView extends WebView {

    public VsCommunityWebView(Context context) {
        super(context);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
