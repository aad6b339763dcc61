/*
 * Draws the 27 index letters in equal-height cells down the view and maps the height of each touch
 * to one of those cells. A touch down or drag reports a letter only when it differs from the one
 * already chosen, highlights it and shows it in the overlay; lifting or cancelling clears the
 * choice and hides the overlay. mChoose is the state that drawing and touch handling share.
 */
package com.jalvadex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A–Z (and "#") index beside a sorted list. Touching or dragging over it reports the
 * letter under the finger and shows it in the optional overlay TextView until the finger lifts.
 */
public class QuickLocationBar extends View {

    public interface OnTouchLetterChangedListener {
        void touchLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFF4F78FE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter, or -1 while no finger is down.
     */
    private int mChoose = -1;

    public QuickLocationBar(Context context) {
        this(context, null);
    }

    public QuickLocationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLocationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener listener) {
        mListener = listener;
    }

    /** The TextView that shows the touched letter while the finger is down. */
    public void setTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each letter gets an equal share of the padded height; for example 540 px gives 20 px per
        // cell.
        float cellHeight = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so this moves the baseline until the vertical middle of the glyph
        // sits at the middle of the cell.
        float baselineOffset = cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_SELECTED : COLOR_NORMAL);
            mPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + cellHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Scales the touch's offset from the top padding to a cell index: with 540 px of height, y
        // = 100 gives 100 / 540 × 27 = 5, the letter "F".
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Touches above or below the letters are clamped to the first or last letter, and a view
        // with no height (index -1) lands on the first, so the lookups below never go out of
        // range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.touchLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                // Returning true for every action keeps the rest of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
