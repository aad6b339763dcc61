// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven here): only the members this app calls.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * Picker shown as a vertical scrolling list of the adapter's items. The current item is
 * highlighted and scrolled to the middle; tapping an item makes it current and reports it.
 */
public class WheelView extends ScrollView {
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFF999999;

    private final LinearLayout container;
    private final int itemHeight;
    private int currentItem;
    private OnItemSelectedListener onItemSelectedListener;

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

    public void setAdapter(WheelAdapter adapter) {
        container.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setText(String.valueOf(adapter.getItem(i)));
            final int index = i;
            // Only a tap makes an item current and reports it in this stub; scrolling the list
            // selects nothing, unlike the library's wheel, which selects and reports the item that
            // settles in the middle after a scroll.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(index);
                    }
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int index) {
        int count = container.getChildCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) container.getChildAt(i);
            boolean current = i == currentItem;
            item.setTextColor(current ? SELECTED_COLOR : NORMAL_COLOR);
            item.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, currentItem * itemHeight - (getHeight() - itemHeight) / 2);
            }
        });
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
}
