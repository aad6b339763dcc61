// Stand-in for CalendarView (com.haibin.calendarview, not served by Maven here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical container for a CalendarView and the content below it. shrink() reduces the calendar
 * to the selected week, expand() shows the whole month. Dragging up collapses it; dragging down
 * expands it again, but only while isScrollTop() says the content is at its top.
 */
public class CalendarLayout extends LinearLayout {
    private final int touchSlop;
    private boolean shrunk;
    private boolean dragHandled;
    private float downX;
    private float downY;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the whole month; false when it already was shown or there is no calendar. */
    public boolean expand() {
        return setShrunk(false);
    }

    /** Shows only the selected week; false when it already was or there is no calendar. */
    public boolean shrink() {
        return setShrunk(true);
    }

    /** Whether the content below the calendar is scrolled to its top. */
    protected boolean isScrollTop() {
        View content = contentView();
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean setShrunk(boolean shrink) {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView == null || shrunk == shrink) {
            return false;
        }
        shrunk = shrink;
        // Switches at once; the library's CalendarLayout animates shrinking and expanding.
        calendarView.setWeekOnly(shrink);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragHandled = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragHandled) {
                    return true;
                }
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    if (dy > 0 && shrunk && isScrollTop()) {
                        dragHandled = expand();
                    } else if (dy < 0 && !shrunk) {
                        dragHandled = shrink();
                    }
                }
                return dragHandled;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragHandled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragHandled = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** First direct child that neither is nor holds the CalendarView. */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (findCalendarView(child) == null) {
                return child;
            }
        }
        return null;
    }

    private static CalendarView findCalendarView(View view) {
        if (view instanceof CalendarView) {
            return (CalendarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarView found = findCalendarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
