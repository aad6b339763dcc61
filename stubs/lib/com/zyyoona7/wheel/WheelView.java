// Stand-in for WheelView (com.zyyoona7.wheel, not served by Maven here): only the members this app calls.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker shown as a vertical scrolling list of the items' String.valueOf. The selected item is
 * highlighted and scrolled to the middle; tapping an item selects it.
 */
public class WheelView<T> extends ScrollView {
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int TEXT_SIZE_SP = 18;

    private final LinearLayout container;
    private final int itemHeight;
    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private boolean autoFitTextSize;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        container.removeAllViews();
        for (int i = 0; i < this.data.size(); i++) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setSingleLine(true);
            item.setText(String.valueOf(this.data.get(i)));
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemPosition(position);
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
        applyTextSize();
        setSelectedItemPosition(selectedPosition);
    }

    /**
     * Only a tap or this call changes the selection in this stub, and scrolling the list by hand
     * leaves it as it is, unlike the library's wheel, which selects whichever item comes to rest
     * in the middle.
     */
    public void setSelectedItemPosition(int position) {
        int count = data.size();
        selectedPosition = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView item = (TextView) container.getChildAt(i);
            boolean selected = i == selectedPosition;
            item.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, selectedPosition * itemHeight - (getHeight() - itemHeight) / 2);
            }
        });
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** true: each item's text shrinks as needed to fit the width on one line. */
    public void setAutoFitTextSize(boolean autoFit) {
        autoFitTextSize = autoFit;
        applyTextSize();
    }

    private void applyTextSize() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView item = (TextView) container.getChildAt(i);
            if (autoFitTextSize) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(item, 8, TEXT_SIZE_SP, 1,
                        TypedValue.COMPLEX_UNIT_SP);
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(item, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            }
        }
    }
}
