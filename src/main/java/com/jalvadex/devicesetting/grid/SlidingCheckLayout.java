/*
 * Takes every touch away from the RecyclerView it contains and maps each touch point to the
 * adapter position of the cell under it. A touch down records and reports that cell; each move
 * into a different cell reports the pair (start cell, current cell); up or cancel forget both.
 * mStartPosition and mLastPosition carry this state across one gesture.
 */
package com.jalvadex.devicesetting.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps the grid's RecyclerView and turns touches into cell positions: a touch down reports the
 * cell under the finger, and each further cell that a drag enters is reported with the cell where
 * the drag started.
 */
public class SlidingCheckLayout extends FrameLayout {

    public interface OnSlidingPositionListener {
        void onSlidingPosition(int position);

        void onSlidingRangePosition(int startPosition, int endPosition);
    }

    private OnSlidingPositionListener mListener;
    private int mStartPosition = RecyclerView.NO_POSITION;
    private int mLastPosition = RecyclerView.NO_POSITION;

    public SlidingCheckLayout(Context context) {
        super(context);
    }

    public SlidingCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidingPositionListener(OnSlidingPositionListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means the list never sees touches, so cells get no clicks of
        // their own and the grid does not scroll from drags inside this layout.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = positionAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartPosition = position;
                mLastPosition = position;
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onSlidingPosition(position);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a change of cell is reported: a drag from cell 3 over 4 and 5 gives (3, 4)
                // then (3, 5), and moving back to 4 gives (3, 4) again. The start stays
                // NO_POSITION if the touch began over no cell.
                if (position != RecyclerView.NO_POSITION && position != mLastPosition && mListener != null) {
                    mLastPosition = position;
                    mListener.onSlidingRangePosition(mStartPosition, position);
                }
                return true;
            default:
                mStartPosition = RecyclerView.NO_POSITION;
                mLastPosition = RecyclerView.NO_POSITION;
                return true;
        }
    }

    private int positionAt(float x, float y) {
        RecyclerView list = findList(this);
        if (list == null) {
            return RecyclerView.NO_POSITION;
        }
        // Event coordinates are relative to this layout, so the list's offset is subtracted; gaps
        // between cells give no child and so NO_POSITION.
        View child = list.findChildViewUnder(x - list.getLeft(), y - list.getTop());
        return child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
    }

    /**
     * Depth-first search that returns the first RecyclerView found; it runs on every touch event.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
