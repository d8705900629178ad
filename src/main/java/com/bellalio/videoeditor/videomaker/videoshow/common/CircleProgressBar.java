/*
 * Draws a ring-shaped progress indicator: two thin circles outline a track, and a thick arc with
 * round ends fills that track clockwise from the top. The progress value lives in this class's own
 * field rather than in ProgressBar's. setProgress only stores the value and requests a redraw.
 * onDraw works out every radius from the view's smaller side and the density-scaled widths that
 * init sets once.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

	 /**
	  * Arc bounds object, reset on every draw so onDraw allocates nothing.
	  */
	 private RectF mRectF;
	  private Paint mPaintCircle;
	  private Paint mPaintProgress;

	  private int mCircleWidth;
	  private int mProgressWidth;

	  /**
	   * Percent on a 0–100 scale; until setProgress is called a half ring is drawn.
	   */
	  private int progress = 50;

	  public CircleProgressBar(Context context) {
		    super(context);
		    init(context);
		  }

		  public CircleProgressBar(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    init(context);
		  }

		  public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		    super(context, attrs, defStyleAttr);
		    init(context);
		  }

		  private void init(Context context) {
		    // 缩放因子
		    float scale = context.getResources().getDisplayMetrics().density;

		    mCircleWidth = (int) (1 * scale);
		    mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		    mPaintCircle.setStyle(Paint.Style.STROKE);
		    mPaintCircle.setStrokeWidth(mCircleWidth);
		    mPaintCircle.setColor(0xFFFF74B0);

		    mProgressWidth = (int) (10 * scale);
		    mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
		    mPaintProgress.setStyle(Paint.Style.STROKE);
		    // The arc stroke is 2dp thinner than the track, which leaves a 1dp gap on each side;
		    // at density 2 the track is 20px and the stroke 16px.
		    mPaintProgress.setStrokeWidth(mProgressWidth - (int) (2 * scale));
		    mPaintProgress.setStrokeJoin(Paint.Join.ROUND);
		    mPaintProgress.setStrokeCap(Paint.Cap.ROUND);
		    mPaintProgress.setColor(0xFFFF74B0);

		    mRectF = new RectF();
		  }

		  @Override
		  public synchronized void setProgress(int progress) {
		    this.progress = progress;
		    invalidate();
		  }

		  @Override
		  protected void onDraw(Canvas canvas) {
		    if (getWidth() == 0 || getHeight() == 0)
		      return;
		    // 中心点坐标
		    float width = Math.min(getWidth(), getHeight());
		    float cx = getWidth() / 2f;
		    float cy = getHeight() / 2f;
		    
		    float radius = width / 2;
		    // Example for a 200px square at density 2: radius 100, outer circle at 99, inner
		    // circle at 100-2-20-1=77, arc centre line at 88, so the 16px arc spans 80 to 96,
		    // between circle edges at 78 and 98.
		    float cr1 = radius - mCircleWidth / 2f;
		    float cr2 = radius - mCircleWidth - mProgressWidth - mCircleWidth / 2f;
		    float pr = radius - mCircleWidth - mProgressWidth / 2f;

		    // 画圆
		    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, cr1, mPaintCircle);
		    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, cr2, mPaintCircle);

		    // 画进度
		    float sweep = progress * 360f / 100f;
		    // The sweep is progress times 3.6 degrees, so 25 gives 90, and it is not clamped; the
		    // start angle -90 is twelve o'clock and a positive sweep runs clockwise.
		    mRectF.set(cx - pr, cy - pr, cx + pr, cy + pr);
		    canvas.drawArc(mRectF, -90, sweep, false, mPaintProgress);
		  }
}
