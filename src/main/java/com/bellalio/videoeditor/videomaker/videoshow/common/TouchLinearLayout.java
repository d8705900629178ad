/*
 * Gives a LinearLayout a press effect. A finger down shrinks the whole layout to 90% over 80 ms,
 * and lifting or cancelling grows it back to full size. Each animation starts from the current
 * scale and cancels the opposite one, so a quick tap reverses smoothly instead of jumping.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchLinearLayout extends LinearLayout {

  /**
   * Current scale, shared by both animators so either can start where the other stopped.
   */
  private float scale = 1f;

  private ValueAnimator touchDownAnim;
  private ValueAnimator touchUpAnim;

  public TouchLinearLayout(Context context) {
    super(context);
  }

  public TouchLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  /**
   * Reacts to the gesture and still passes every event to super, so children and click handling
   * receive it unchanged.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
          touchDown();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchUp();
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  private void touchDown(){
    if(null!=touchUpAnim){
      touchUpAnim.cancel();
    }
    // Starts at the current scale rather than 1, so a press during the grow-back shrinks from
    // where it is.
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

  private void touchUp(){
    if(null!=touchDownAnim){
      touchDownAnim.cancel();
    }

    // Example: released 40 ms into the press, the scale is about 0.95, so this animates 0.95 to 1
    // over a full 80 ms.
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
