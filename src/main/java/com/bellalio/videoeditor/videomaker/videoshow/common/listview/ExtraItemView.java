/*
 * Builds the trailing tile of the video grid in code: a rounded placeholder image, a centered icon
 * button and a pink label placed under the icon. setAddMore switches the icon, the label and what
 * a click opens, so it should be called before the tile is shown or clicked, and setItemSize sizes
 * the image. Touches on the icon shrink the whole tile to 90% and grow it back, while onClick
 * starts one of two activities with the same set of string extras.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MyStudioActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoMediumTextView;

public class ExtraItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Fixed view id given to the icon so the label can be positioned with a BELOW rule that refers
     * to it.
     */
    private static final int EXTRA_ICON_ID = 0x7f346732;
    private RoundedImageView mRoundedImageView;
    private RobotoMediumTextView mTextView;
    private ImageView mExtraButton;

    /**
     * Current scale shared by both animators, so each new animation starts where the previous one
     * was cancelled.
     */
    private float scale = 1.0f;
    private ValueAnimator touchDownAnim;
    private ValueAnimator touchUpAnim;

    /**
     * Set by setAddMore and false until then; it selects the icon, the label text and the click
     * target.
     */
    private boolean isAddMore = false;

    public ExtraItemView(Context context) {
        super(context);
        initView(context);
    }

    public ExtraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtraItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sizes are converted from dp to pixels: at density 2.0 the radius is 16 px and each
        // margin is (int) 6.0 = 6 px.
        final float ROUNDED_CORNER_RADIUS = 8 * metrics.density;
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
        mRoundedImageView.setImageResource(getDrawableId("empty_photo"));
        addView(mRoundedImageView, params);

        // A fresh params object is needed because the first one now belongs to the image; the icon
        // is centered without margins, so it sits over the middle of the image.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mExtraButton = new ImageView(context);
        mExtraButton.setId(EXTRA_ICON_ID);
        addView(mExtraButton, params);
        mExtraButton.setOnClickListener(this);
        mExtraButton.setOnTouchListener(new OnTouchListener() {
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
                // Returning false leaves the event unconsumed, so the button still performs its
                // click and onClick runs after ACTION_UP.
                return false;
            }
        });

        mTextView = new RobotoMediumTextView(getContext());
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextView.setTextColor(0xFFFF74B0);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, EXTRA_ICON_ID);
        addView(mTextView, params);
    }

    /**
     * Looks up resources by name at run time; getIdentifier yields 0 when no resource of that name
     * and type exists in the app package.
     */
    private int getDrawableId(String id) {
        return getResources().getIdentifier(id, "drawable", getContext().getPackageName());
    }

    private int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getContext().getPackageName());
    }

    /**
     * Edits the image's existing layout params in place, so it only works after initView has added
     * the image; the icon and label keep their own sizes.
     */
    public void setItemSize(int size) {
        mRoundedImageView.getLayoutParams().width = size;
        mRoundedImageView.getLayoutParams().height = size;
    }

    /**
     * The add-more form shows the create icon and label and leads to the editor chooser; otherwise
     * the tile shows the view-more icon and label and leads to the studio screen.
     */
    public void setAddMore(boolean addMore) {
        isAddMore = addMore;
        if (isAddMore) {
            mExtraButton.setImageResource(getDrawableId("add_more_item_view"));
            mTextView.setText(getStringId("my_studio_create_one"));
        } else {
            mExtraButton.setImageResource(getDrawableId("view_more_icon_item"));
            mTextView.setText(getStringId("editor_theme_more"));
        }
    }

    private void touchDown() {
        if (touchUpAnim != null) {
            touchUpAnim.cancel();
        }
        // Starts from the current scale rather than 1.0, so a press arriving mid-release shrinks
        // smoothly, e.g. from 0.96 to 0.9 over 80 ms.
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
     * Cancels any shrink still running and animates back to full size from wherever it stopped,
     * e.g. a quick tap released at 0.95 grows from 0.95 to 1.0.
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
        // Both branches send the same type, load_type and bottom_show extras; only the target
        // activity and the editortype value differ.
        if (isAddMore) {
            Intent intent = new Intent();
            intent.setClass(getContext(), EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_video");
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            getContext().startActivity(intent);
        }
    }
}
