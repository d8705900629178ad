/*
 * Extends ListView with a header row that a negative top padding equal to its measured height
 * hides above the first item, and that a downward drag from the top of the list pulls into view.
 * The scroll callbacks record the first visible position and scroll state. onTouchEvent uses them
 * to move a state field between DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and
 * updateHeaderState makes the header's padding, arrow, wheel and texts match that state. Releasing
 * past the threshold calls the registered OnRefreshListener, and the header then stays open, with
 * drags ignored, until onRefreshComplete sets DONE.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Header states. state starts at the int default 0, which is PULL_To_REFRESH, so before any
     * refresh the first release, or a move at or above the start point, sets it to DONE.
     */
    private static final int RELEASE_To_REFRESH = 1;
    private static final int PULL_To_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private LayoutInflater inflater;

    private LinearLayout headView;

    private TextView tipsText;
    private TextView lastUpdatedText;

    private ImageView arrowImage;
    private ProgressWheel progressWheel;

    private int headWidth;
    private int headHeight;

    /**
     * Top padding taken from the layout; REFRESHING restores it so the whole header shows.
     */
    private int initialPaddingTop;

    /**
     * startY is the y where the tracked drag began, and tempY - startY is the pull distance in
     * pixels.
     */
    private int startY;
    /**
     * Set by onScroll; a drag is tracked only while position 0, the header row, is the first
     * visible item.
     */
    private int firstVisibleItem;
    private int scrollState;

    private int state;

    /**
     * isDragging runs from the start of a tracked drag until ACTION_UP/CANCEL. isBouncingBack is
     * set on entering RELEASE_To_REFRESH so that a return to PULL_To_REFRESH plays
     * reverseAnimation.
     */
    private boolean isDragging;
    private boolean isBouncingBack;

    /**
     * Both turn the arrow 180 degrees about its centre in 100 ms and keep the end angle, so a flip
     * followed by a reverse brings it back to where it started.
     */
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseAnimation;

    public OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToRefreshListView(Context context,AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        initView(context);
    }

    private void initView(Context context) {
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(100);
        flipAnimation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(100);
        reverseAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the header has no layout params yet; measureView supplies
        // defaults.
        headView = (LinearLayout)inflater.inflate(R.layout.pull_to_refresh_head, null);

        arrowImage = (ImageView)headView.findViewById(R.id.head_arrowImageView);
        arrowImage.setMinimumWidth(50);
        arrowImage.setMinimumHeight(50);
        progressWheel = (ProgressWheel)headView.findViewById(R.id.progress_wheel);
        tipsText = (TextView)headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView)headView.findViewById(R.id.head_lastUpdatedTextView);

        initialPaddingTop = headView.getPaddingTop();

        // The header is measured here, before any layout pass, because headHeight is needed now to
        // hide it.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();

        // A top padding of -headHeight shifts all header content out of its bounds; for an 80 px
        // header the padding is -80.
        headView.setPadding(headView.getPaddingLeft(), -1 * headHeight, headView.getPaddingRight(),
                headView.getPaddingBottom());
        headView.invalidate();


        addHeaderView(headView);
        setOnScrollListener(this);
    }


    /**
     * Only hides the header: false leaves it as it is, and the pull state machine keeps running
     * while it is gone.
     */
    public void setHideHeadViews(boolean hideHeadViews) {
        if(hideHeadViews&&headView!=null)
            headView.setVisibility(View.GONE);
    }

    /**
     * Position 0 here means the header row is at the top, which onTouchEvent requires before
     * tracking a pull.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * RELEASE_To_REFRESH can only be entered while this is SCROLL_STATE_TOUCH_SCROLL.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag is armed on DOWN only when the list is at its top; otherwise MOVE arms it
                // later, once scrolling reaches the top.
                if (firstVisibleItem == 0 && !isDragging) {
                    startY = (int)ev.getY();
                    isDragging = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, a partial pull closes the header and a pull past the threshold
                // enters REFRESHING and calls the listener. A release during REFRESHING or DONE
                // leaves the state unchanged.
                if (state != REFRESHING && state != DONE) {
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        updateHeaderState();
                    } else if(state == RELEASE_To_REFRESH){
                        state = REFRESHING;
                        updateHeaderState();
                        notifyRefresh();
                    }
                }

                isDragging = false;
                isBouncingBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int)ev.getY();

                // Arms the drag mid-gesture when the list has scrolled back to its top, using the
                // current y as the start.
                if (!isDragging && firstVisibleItem == 0) {
                    isDragging = true;
                    startY = tempY;
                }

                // The threshold is headHeight + 20 px. With an 80 px header, a pull of 100 px or
                // more during a touch scroll moves PULL to RELEASE, a pull back under 100 returns
                // to PULL, and a pull of 0 or less gives DONE.
                if (state != REFRESHING && isDragging) {
                    if (state == RELEASE_To_REFRESH) {
                        if ((tempY - startY) < headHeight + 20 && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            updateHeaderState();
                        }
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeaderState();
                        }
                    }
                    else if (state == PULL_To_REFRESH) {
                        if ((tempY - startY) >= headHeight + 20 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            state = RELEASE_To_REFRESH;
                            isBouncingBack = true;
                            updateHeaderState();
                        }
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeaderState();
                        }
                    }
                    else if (state == DONE) {
                        if (tempY - startY > 0) { state = PULL_To_REFRESH;
                            updateHeaderState();
                        }
                    }

                    // Both open states give padding -headHeight + pull. With an 80 px header, a 30
                    // px pull shows 30 px of it, and a 120 px pull leaves 40 px of space above it.
                    if (state == PULL_To_REFRESH) {
                        headView.setPadding(headView.getPaddingLeft(), -1 * headHeight + (tempY - startY),
                                headView.getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();
                    }

                    if (state == RELEASE_To_REFRESH) {
                        headView.setPadding(headView.getPaddingLeft(), tempY - startY - headHeight,
                                headView.getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();
                    }
                }
                break;
        }

        // If the list's own handling throws IndexOutOfBoundsException, the trace is printed and
        // the event is reported as not handled.
        boolean handled = false;
        try{
            handled = super.onTouchEvent(ev);
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return handled;
    }

    /**
     * Maps state to the header's visuals and padding; it runs after each state change in
     * onTouchEvent and in onRefreshComplete.
     */
    private void updateHeaderState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipAnimation);
                tipsText.setText(R.string.pull_to_refresh_release_label);
                break;

            case PULL_To_REFRESH:
                progressWheel.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);

                // Plays the reverse turn only when coming back from RELEASE_To_REFRESH, and clears
                // the flag so later PULL updates don't replay it.
                if (isBouncingBack) {
                    isBouncingBack = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(reverseAnimation);
                }
                tipsText.setText(R.string.pull_to_refresh_pull_label);
                break;

            case REFRESHING:

                // Shows the header at its layout padding while the refresh runs; onTouchEvent
                // skips its drag handling until onRefreshComplete.
                headView.setPadding(headView.getPaddingLeft(), initialPaddingTop,
                        headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();

                progressWheel.setVisibility(View.VISIBLE);

                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdatedText.setVisibility(View.GONE);
                break;

            case DONE:
                // Hides the header again and resets the arrow image and tip text for the next
                // pull.
                headView.setPadding(headView.getPaddingLeft(), -1 * headHeight,
                        headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();


                progressWheel.setVisibility(View.GONE);


                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.xlistview_arrow);
                tipsText.setText(R.string.pull_to_refresh_pull_label);

                tipsText.setVisibility(View.GONE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    /**
     * Called by the listener's owner when the refresh has ended: the header closes and a new pull
     * can start the next refresh.
     */
    public void onRefreshComplete() {
        state = DONE;
        updateHeaderState();
    }


    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * With no listener set, nothing is called, but the header still stays in REFRESHING until
     * onRefreshComplete.
     */
    private void notifyRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Measures a view that has not been laid out. Width comes from its layout params (FILL_PARENT
     * when it has none). Height is exact if the params give a positive height; otherwise it is
     * unconstrained, so the view takes its content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
