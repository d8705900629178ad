/*
 * An ImageView subclass that adds nothing of its own: each of its three constructors passes its
 * arguments straight to ImageView, so it measures and draws just as an ImageView does.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail of an item in the editor's tool list.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
