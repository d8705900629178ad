/*
 * Draws a horizontal seek bar: a grey track, a theme-coloured progress bar up to thumbX and a
 * thumb bitmap centred on it. Touch moves thumbX and reports values on a 0 to maxValue scale to
 * SeekBarChangeListener, and setProgress moves it from outside except while a drag is in progress.
 * Values and pixels map linearly over viewWidth, which onMeasure sets, and maxValue from setMax
 * fixes the scale.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.xvideo.videoeditor.database.MediaDatabase;

public class MSeekbarNew extends View {

    /**
     * 显示滑块偏移量
     */
    private final float thumbOffset;
    /**
     * 画笔
     */
    private final Paint paint = new Paint();
    /**
     * 当指针不是空闲时，显示的滑块
     */
    private Bitmap thumbPressedBitmap;
    /**
     * 指针为在空态是，显示的滑块
     */
    private Bitmap thumbBitmap;
    /**
     * 滑块的宽度
     */
    private final float thumbWidth;
    /**
     * 滑块宽度的一半
     */
    private final float halfThumbWidth;
    /**
     * 滑块高度的一半
     */
    private final float halfThumbHeight;
    /**
     * 进度条颜色
     */
    private int trackColor;
    /**
     * 一半的画笔的宽度
     */
    private float strokeHalfWidth;
    /**
     * View的宽度
     */
    private int viewWidth;
    /**
     * 进度条背景的范围
     */
    private RectF trackRect;
    /**
     * 进度条覆盖的范围
     */
    private RectF progressRect;
    /**
     * 指针的当前的位置相对View
     */
    float thumbX;
    /**
     * x数轴相对位移
     */
    private float currentX;
    /**
     * 触碰状态
     */
    private boolean touching = false;
    /**
     * 是否接收触摸事件
     */
    private boolean touchable;
    /**
     * 用于接收拖动进度条回调接口
     */
    private SeekBarChangeListener listener = null;
    /**
     * 进度条最大值
     */
    private float maxValue;
    /**
     * Thumb position at the last reported change; moves of 0.1 pixel or less from it send no
     * callback.
     */
    private float lastTouchX = 0;

    /**
     * Must be set with setList before setSingleBackGround(false), which writes to it.
     */
    private MediaDatabase mediaDatabase;
    /**
     * While false, every draw resets currentX to 0.
     */
    private boolean singleBackground;
    /**
     * Created on the constructing thread, so the posted redraw runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Both thumb bitmaps load the same drawable. The rects built here use a height and width of 0
     * since nothing is measured yet, and onMeasure replaces them. strokeHalfWidth is 1.8 dp, so at
     * density 3 the track is 10.8 pixels tall.
     */
    public MSeekbarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);
        thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);
        thumbWidth = thumbBitmap.getWidth();
        halfThumbWidth = 0.5f * thumbWidth ;
        halfThumbHeight = 0.5f * thumbBitmap.getHeight();
        thumbOffset = halfThumbWidth;
        trackColor = Color.parseColor("#515151");
        strokeHalfWidth = getResources().getDisplayMetrics().density
                * 1.8f;
        trackRect = new RectF(0, (getHeight() >> 1) - strokeHalfWidth, viewWidth,
                (getHeight() >> 1) + strokeHalfWidth);
        progressRect = new RectF(0, (getHeight() >> 1) - strokeHalfWidth, viewWidth,
                (getHeight() >> 1) + strokeHalfWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // With width 1000 and a 40 pixel thumb the track spans -20 to 1020; progressRect starts at
        // 0 and its right edge is overwritten on each draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // 横向范围向正负方向各扩大半个滑块宽度
        trackRect = new RectF(-halfThumbWidth, (getMeasuredHeight() >> 1)
                - strokeHalfWidth, viewWidth + halfThumbWidth, (getMeasuredHeight() >> 1)
                + strokeHalfWidth);
        // 进度条的范围是起点为相对于View的位置到，当前指针的位置
        progressRect = new RectF(0, (getMeasuredHeight() >> 1) - strokeHalfWidth, halfThumbWidth,
                (getMeasuredHeight() >> 1) + strokeHalfWidth);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // 开始绘制进度条背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);
        if (!singleBackground) {
            currentX = 0f;
        }
        drawProgress(thumbX, false, canvas);
    }

    /**
     * 开始绘制滑块覆盖到的部分为有色
     *
     */
    private void drawProgress(float value, final boolean isThumbPressed,
                              final Canvas canvas) {
        // The thumb may sit up to half a thumb past viewWidth, matching the track's overhang, and
        // the bitmap is centred on value both ways.
        float maxPx = viewWidth + halfThumbWidth;
        if(value >= maxPx){
            value = maxPx;
        }
        progressRect.right = value;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.theme_color));
        canvas.drawRect(progressRect, paint);
        Bitmap thumb = isThumbPressed ? thumbPressedBitmap
                : thumbBitmap;
        canvas.drawBitmap(thumb, value - halfThumbWidth, 0.5f
                * getHeight() - halfThumbHeight, paint);
    }

    /**
     * 不用的时间值，转换为像素坐标值
     *
     */
    private float valueToX(final float value) {
        // With width 1000 and maxValue 20, a value of 5 maps to 250.
        return viewWidth * value / maxValue;
    }

    /**
     * 不用的像素坐标值，转换为时间值
     *
     */
    private float xToValue(final float x) {
        // x is held within 0 to viewWidth before scaling, so the overhang gives maxValue; with
        // width 1000 and maxValue 20, x 250 gives 5. Returns 0 while the view is no wider than one
        // thumb.
        if (viewWidth <= 2 * thumbOffset) {
            return 0;
        }
        return (float) (Math.min(1.0, Math.max(0.0, x / viewWidth)) * maxValue);
    }

    /**
     * 设置接收触摸事件
     *
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * 重新计算指针滑块的x坐标，并且相应的要重绘。
     *
     * @param event
     *            接收的触碰事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not touchable lets the press pass to other views.
        if (touchable){
            switch (event.getAction()) {
                // 当指针接触View
                case MotionEvent.ACTION_DOWN:
                    // A press puts the thumb under the finger without clamping; only moves clamp
                    // it.
                    thumbX = event.getX();
                    if (listener != null) {
                        listener.onStartTracking(xToValue(thumbX));
                    }
                    invalidate();
                    lastTouchX = thumbX;
                    break;

                // 当指针离开View或触摸被取消
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {

                        LogUtil2.logInfo("mSeekbar", "mSeekbar gap2:" + (viewWidth - thumbWidth) + " screen_value:" + thumbX);
                        // At the far clamp the value is taken at viewWidth - 1, just under
                        // maxValue: 19.98 with width 1000 and maxValue 20.
                        if (thumbX ==  viewWidth + halfThumbWidth) {

                            listener.onStopTracking(xToValue(viewWidth -1));
                        } else {

                            listener.onStopTracking(xToValue(thumbX));
                        }
                    }
                    // Clearing touching lets setProgress move the thumb again.
                    touching = false;
                    invalidate();
                    break;

                // 当指针移动时触碰屏幕
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    // thumbX is held between 0 and viewWidth plus half a thumb.
                    if(event.getX() < 0){
                        thumbX = 0;
                    }else if (event.getX() > (viewWidth + halfThumbWidth)){
                        thumbX = viewWidth  + halfThumbWidth;
                    }else {
                        thumbX = event.getX();
                    }
                    invalidate();
                    // lastTouchX moves only when a change is reported, so slow drags report once
                    // they add up past 0.1 pixel.
                    if(Math.abs(lastTouchX - thumbX) > 0.1f && listener != null){
                        if (listener != null) {
                            LogUtil2.logInfo("mSeekbar", "mSeekbar gap1:" + (viewWidth - thumbWidth) + " screen_value:" + thumbX);
                            if (thumbX ==  viewWidth + halfThumbWidth) {
                                listener.onProgressChanging(xToValue(viewWidth -1));
                            } else {
                                listener.onProgressChanging(xToValue(thumbX));
                            }
                        }
                        lastTouchX = thumbX;
                    }


                    break;
            }
            return  true;
        }else{
            return false;
        }
    }

    /**
     * 滑动监听器
     *
     */
    public void setmOnSeekBarChangeListener(
            final SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 不用时间来设置seekbar的进度
     *
     */
    public void setProgress(float value) {
        // Outside updates are dropped during a drag so the thumb stays under the finger, but a
        // redraw is still requested.
        if (!touching) {
            LogUtil2.logInfo("mSeekbar", "setProgress value=" + value);

            if (value <= 0) {
                thumbX = 0;
            } else {
                thumbX = valueToX(value);
            }
        }
        invalidate();
    }

    /**
     * 时间轴移动
     *
     */
    public void setCurrentX(float value) {
        // Converts like setProgress but only stores the result in currentX, with no redraw.
        if (value <= 0) {
            currentX = 0;
        } else {
            currentX = valueToX(value);
        }
    }

    // 设置最大数值
    public synchronized void setMax(float value) {
        maxValue = value;
    }

    public void setList(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        invalidate();
    }

    /**
     * With false, mediaDatabase must already be set, since its isExecution flag is set to true.
     * The redraw is posted through handler instead of done at once.
     */
    public void setSingleBackGround(boolean value) {
        singleBackground = value;
        if (!singleBackground) {
            mediaDatabase.isExecution = true;

        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                postInvalidate();
            }
        });

    }

    /**
     * 进度条状态回调接口
     *
     */
    public interface SeekBarChangeListener {
        /**
         * Each callback gets a value from xToValue; onProgressChanging fires during moves and
         * onStopTracking once on release or cancel.
         */
        void onProgressChanging(final float time);

        void onStartTracking(final float time);

        void onStopTracking(final float time);
    }

}
