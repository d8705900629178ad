/*
 * Adds a press effect to a RelativeLayout. When the first finger goes down, the whole layout
 * animates to 90% size in 80 ms, and when the gesture ends or is cancelled it animates back to
 * 100%. The two animators share one scale field, and each cancels the other before starting. That
 * way the last applied value is the starting point, and a short tap never snaps.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    
    /**
     * Last animated scale, applied to both axes; starts at normal size.
     */
    private float scale = 1f;

    private ValueAnimator touchDownAnim;
    private ValueAnimator touchUpAnim;
    
    public TouchRelativeLayout(Context context) {
        super(context);
    }
    
    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * The scale change happens before super handles the event, and the return value is super's, so
     * touch delivery to children is unaffected.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp();
                break;
            default:
                break;
        }
        
        return super.dispatchTouchEvent(event);
    }
    
    private void touchDown() {
        // Stops a running grow-back so both animators never write scale at once.
        if (null != touchUpAnim) {
            touchUpAnim.cancel();
        }
        // Shrinks from whatever scale is current toward 0.9 over 80 ms.
        touchDownAnim = ValueAnimator.ofFloat(scale, 0.9f);
        touchDownAnim.setDuration(80);
        touchDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        touchDownAnim.start();
    }
    
    private void touchUp() {
        // Halts the shrink midway if the finger lifts early.
        if (null != touchDownAnim) {
            touchDownAnim.cancel();
        }
        
        // Example: cancelled at scale 0.93, this goes 0.93 to 1 in 80 ms.
        touchUpAnim = ValueAnimator.ofFloat(scale, 1f);
        touchUpAnim.setDuration(80);
        touchUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        touchUpAnim.start();
    }

}
