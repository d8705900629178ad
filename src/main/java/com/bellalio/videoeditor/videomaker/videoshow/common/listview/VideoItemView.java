/*
 * Shows one saved video as a rounded thumbnail with a centered play icon; tapping the icon hands
 * the file to whatever app handles video viewing. The adapter sets the size and path, then fills
 * the image through getImageView using the path from getVideoPath. Pressing the icon runs a
 * shrink-and-restore scale animation driven by a shared scale value, so an interrupted animation
 * continues from where it stopped.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;

public class VideoItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView mPlayButton;
    private RoundedImageView mRoundedImageView;

    /**
     * Absolute file path set by the adapter; read back as the thumbnail key and used to build the
     * file URI on click.
     */
    private String mVideoPath;

    /**
     * Last scale value written by either animator; each new animation starts from it.
     */
    private float scale = 1.0f;
    private ValueAnimator touchDownAnim;
    private ValueAnimator touchUpAnim;

    public VideoItemView(Context context) {
        super(context);
        initView(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final float ROUNDED_CORNER_RADIUS = 8 * metrics.density;
        // dp to px conversion: at density 3.0 the corner radius is 24 px and each margin is 9 px.
        final int MARGIN = (int) (3 * metrics.density);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.leftMargin = MARGIN;
        params.rightMargin = MARGIN;
        params.topMargin = MARGIN;
        params.bottomMargin = MARGIN;

        mRoundedImageView = new RoundedImageView(context);
        mRoundedImageView.setCornerRadius(ROUNDED_CORNER_RADIUS);
        mRoundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mRoundedImageView, params);

        // The play icon gets its own params without margins, centered over the image.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(getDrawableId("my_studio_play_icon"));
        addView(mPlayButton, params);
        mPlayButton.setOnClickListener(this);
        mPlayButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDown();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                }
                // Not consuming the event lets the play button's click listener fire after the
                // scale animation starts.
                return false;
            }
        });
    }

    private int getDrawableId(String id) {
        return getResources().getIdentifier(id, "drawable", getContext().getPackageName());
    }

    /**
     * Changes the image's current layout params in place; valid only after initView has attached
     * the image.
     */
    public void setItemSize(int size) {
        mRoundedImageView.getLayoutParams().width = size;
        mRoundedImageView.getLayoutParams().height = size;
    }

    /**
     * Exposes the rounded image so the thumbnail holder can set the bitmap on it directly.
     */
    public ImageView getImageView() {
        return mRoundedImageView;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Cancels a running restore so two animators never write the scale at once, then shrinks to
     * 0.9 over 80 ms.
     */
    private void touchDown() {
        if (touchUpAnim != null) {
            touchUpAnim.cancel();
        }
        touchDownAnim = ValueAnimator.ofFloat(scale, 0.9f);
        touchDownAnim.setDuration(80);
        touchDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scale = (float) animator.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });

        touchDownAnim.start();
    }

    /**
     * Restores to 1.0 from the current scale, e.g. from 0.93 to 1.0, after cancelling a shrink
     * still in progress.
     */
    private void touchUp() {
        if (touchDownAnim != null) {
            touchDownAnim.cancel();
        }
        touchUpAnim = ValueAnimator.ofFloat(scale, 1.0f);
        touchUpAnim.setDuration(80);
        touchUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scale = (float) animator.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });

        touchUpAnim.start();
    }

    @Override
    public void onClick(View v) {
        // open video with external player
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + mVideoPath), "video/*");
        getContext().startActivity(intent);
    }
}
