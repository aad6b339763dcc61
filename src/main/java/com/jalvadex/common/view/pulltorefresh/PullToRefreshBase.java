/*
 * Stacks a start indicator, a frame holding the scrolling view and an end indicator vertically,
 * and turns vertical drags at either edge of that view into refreshes. onInterceptTouchEvent
 * watches drags that begin at the top or bottom and, once one passes the touch slop, takes the
 * gesture; onTouchEvent then sizes the matching indicator from the finger's travel and, on release
 * past the trigger distance, switches it to the spinner and calls the listener. mRefreshing blocks
 * all touch handling until onRefreshComplete clears it.
 */
package com.jalvadex.common.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * Pull-to-refresh container around a scrolling view. Dragging down while the view is at its
 * top shows the start indicator and, when released far enough, starts the pull-down refresh;
 * dragging up while it is at its bottom does the same for the pull-up (load more) refresh.
 * The indicator keeps spinning until the owner calls onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pull directions are allowed; DISABLED turns off touch handling but not setRefreshing.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final FrameLayout mWrapper;
    private final Indicator mStartIndicator;
    private final Indicator mEndIndicator;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final int mMaxPull;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mFromStart;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pulls of at least 64 dp fire a refresh on release, and the pull height is capped at 120
        // dp; at density 2 these are 128 px and 240 px.
        mTriggerDistance = (int) (64 * density);
        mMaxPull = (int) (120 * density);

        // The abstract factory runs while this superclass constructor is executing, before any
        // subclass field initialisers or constructor body; mRefreshableView is set before
        // addStartIndicator so overrides can use getRefreshableView().
        mRefreshableView = createRefreshableView(context, attrs);
        mWrapper = new FrameLayout(context);
        mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 makes the frame fill the space the two indicators leave.
        addView(mWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mStartIndicator = new Indicator(context, R.string.pull_to_refresh_pull, (int) (48 * density));
        mEndIndicator = new Indicator(context, R.string.pull_to_refresh_pull_up, (int) (48 * density));
        addStartIndicator(mStartIndicator);
        addView(mEndIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Resetting after the indicators are attached matters: Indicator.setHeight does nothing
        // until layout params exist, and this collapses both to zero height.
        mStartIndicator.reset();
        mEndIndicator.reset();
    }

    /** Creates the scrolling view this container wraps. Called from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the pull-down indicator; by default above the scrolling view. */
    protected void addStartIndicator(View indicator) {
        addView(indicator, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The frame that holds the scrolling view (and an empty view, if one is set). */
    protected FrameLayout getRefreshableViewWrapper() {
        return mWrapper;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Shows the pull-down refresh (pull-up when only that is allowed) and calls the listener. */
    public void setRefreshing() {
        if (!mRefreshing) {
            // Every mode except PULL_FROM_END refreshes from the start, DISABLED included.
            startRefreshing(mMode != Mode.PULL_FROM_END);
        }
    }

    /** Ends the running refresh and hides the indicators. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mStartIndicator.reset();
        mEndIndicator.reset();
    }

    protected boolean isReadyForPullStart() {
        // Being unable to scroll up means the view is at its top.
        return !mRefreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    private void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        mFromStart = fromStart;
        (fromStart ? mStartIndicator : mEndIndicator).showRefreshing();
        if (mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private void startDragIfReady(float dy) {
        // Moves within the touch slop are ignored so taps and small jitters still reach the child.
        if (Math.abs(dy) <= mTouchSlop) {
            return;
        }
        // The sign of the travel picks the direction: downward needs the start allowed and the
        // view at its top, upward needs the end allowed and the view at its bottom; otherwise
        // nothing starts and later moves try again.
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mDragging = true;
            mFromStart = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mDragging = true;
            mFromStart = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches pass straight to the scrolling view.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfReady(ev.getY() - mDownY);
                }
                break;
            default:
                // Up, cancel and any other action, such as a second pointer, end the drag.
                mDragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        // Half the finger's travel in the pull direction, floored at 0 and capped at mMaxPull: at
        // density 2, pulling down 300 px gives 150 px, past the 128 px trigger, and 600 px gives
        // 300, capped to 240.
        int distance = Math.min((int) (Math.max(mFromStart ? dy : -dy, 0f) / 2), mMaxPull);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                // Reached when no child took the down event; returning true keeps the gesture
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfReady(dy);
                }
                if (mDragging) {
                    (mFromStart ? mStartIndicator : mEndIndicator).showPull(distance, distance >= mTriggerDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A cancel never fires a refresh, and neither does a release short of the
                    // trigger; both collapse the indicator.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mTriggerDistance) {
                        startRefreshing(mFromStart);
                    } else {
                        (mFromStart ? mStartIndicator : mEndIndicator).reset();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Spinner and label whose height follows the pull; zero height when idle. */
    private static class Indicator extends LinearLayout {
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final int mPullLabel;
        private final int mRefreshingHeight;

        Indicator(Context context, int pullLabel, int refreshingHeight) {
            super(context);
            mPullLabel = pullLabel;
            mRefreshingHeight = refreshingHeight;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgress);
            mLabel = new TextView(context);
            // The gap between spinner and label is a quarter of the refreshing height.
            mLabel.setPadding(refreshingHeight / 4, 0, 0, 0);
            addView(mLabel);
        }

        void showPull(int height, boolean releaseToRefresh) {
            mProgress.setVisibility(GONE);
            mLabel.setText(releaseToRefresh ? R.string.pull_to_refresh_release : mPullLabel);
            setHeight(height);
        }

        void showRefreshing() {
            mProgress.setVisibility(VISIBLE);
            mLabel.setText(R.string.pull_to_refresh_refreshing);
            setHeight(mRefreshingHeight);
        }

        void reset() {
            setHeight(0);
        }

        private void setHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Skipping equal heights avoids a layout request on every move that leaves the size
            // unchanged.
            if (lp != null && lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }
}
