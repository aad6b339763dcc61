package com.jalvadex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob (knob right and blue when on).
 * A tap flips it and reports the new state to the OnToggleChanged listener (unless the owner
 * sets its own click listener and calls toggle itself); setting the state from code does not
 * call the listener.
 */
public class ToggleButton extends View {

    private static final int COLOR_ON = Color.parseColor("#1E6FD9");
    private static final int COLOR_OFF = Color.parseColor("#C8C8C8");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // This default listener is replaced if the owner calls setOnClickListener, and then taps
        // flip nothing on their own.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
    }

    /** Flips the state and tells the listener, as a tap does (there is no animation to skip). */
    public void toggle(boolean animate) {
        // The state changes before the listener runs, so isToggleOn() inside the callback already
        // returns the new value.
        setToggleState(!mToggleOn);
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public void setToggleOn() {
        setToggleState(true);
    }

    public void setToggleOff() {
        setToggleState(false);
    }

    /**
     * Only redraws; the listener is not called.
     */
    public void setToggleState(boolean on) {
        mToggleOn = on;
        invalidate();
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 50 × 28 dp, which is 100 × 56 px at density 2; resolveSize uses an exact
        // size and caps the default at an at-most size.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as radius makes the track ends semicircles and lets the knob fit the
        // track's height.
        float radius = h / 2;
        mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Example: at h = 56, the knob radius is 28 - 5.6 = 22.4, leaving a 5.6 px ring of track
        // colour around it.
        float inset = h * 0.1f;
        // The knob centre sits one radius from the track end, so it lines up with the rounded end
        // for both states.
        float cx = mToggleOn ? left + w - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
