// Stand-in for CalendarView (com.haibin.calendarview, not served by Maven here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one month as a grid of days (weeks start on Sunday). Tapping a day selects it, a
 * horizontal fling moves to the next or previous month. Days given to setSchemeDate are drawn
 * in their scheme colour. Inside a CalendarLayout it can be shrunk to the selected day's week.
 */
public class CalendarView extends LinearLayout {
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;
    private static final int SELECTED_BACKGROUND = 0x333F51B5;
    private static final int DEFAULT_SCHEME_COLOR = 0xFF3F51B5;
    private static final int DAY_TEXT_COLOR = 0xFF333333;

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls this method, because it has no date range, while the library calls
         * it for a day outside its minimum and maximum dates.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /**
     * This stub has no setter for this listener, so these callbacks are never called, while the
     * library calls them when a day is long-pressed.
     */
    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    private final LinearLayout[] rows = new LinearLayout[ROWS];
    private final TextView[] cells = new TextView[ROWS * COLUMNS];
    private final GestureDetector gestureDetector;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private boolean weekOnly;

    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to LinearLayout, so none of the library's own CalendarView XML attributes
     * are read here, such as the week start, colours or date range.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int cellHeight = (int) (40 * density);

        LinearLayout header = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < COLUMNS; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(weekdays[java.util.Calendar.SUNDAY + i]);
            header.addView(label, new LayoutParams(0, cellHeight, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        OnClickListener cellClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = dayOfCell((Integer) v.getTag());
                if (day > 0) {
                    onDayTapped(makeDay(shownYear, shownMonth, day));
                }
            }
        };
        for (int r = 0; r < ROWS; r++) {
            rows[r] = new LinearLayout(context);
            for (int c = 0; c < COLUMNS; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                cell.setTag(r * COLUMNS + c);
                cell.setOnClickListener(cellClick);
                cells[r * COLUMNS + c] = cell;
                rows[r].addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(rows[r], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a fast, mostly horizontal fling changes the month here, while the library's
                // month pages follow a drag as a ViewPager does.
                if (Math.abs(velocityX) > Math.abs(velocityY) * 1.5f) {
                    if (velocityX < 0) {
                        scrollToNext();
                    } else {
                        scrollToPre();
                    }
                    return true;
                }
                return false;
            }
        });

        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        render();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent() {
        Calendar today = today();
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
    }

    /**
     * This stub moves by a whole month even while shrunk to one week, while the library moves by
     * one week while its week view is shown.
     */
    public void scrollToNext() {
        if (shownMonth == 12) {
            showMonth(shownYear + 1, 1);
        } else {
            showMonth(shownYear, shownMonth + 1);
        }
    }

    public void scrollToPre() {
        if (shownMonth == 1) {
            showMonth(shownYear - 1, 12);
        } else {
            showMonth(shownYear, shownMonth - 1);
        }
    }

    /** Shows the month of the date and selects it (reported with isClick false). */
    public void scrollToCalendar(int year, int month, int day) {
        // Unlike the library, this stub does not check the date against a minimum or maximum, and
        // it does not animate the scroll.
        showMonth(year, month);
        selected = makeDay(year, month, day);
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    /** Marks the days of the map; its keys are the days' toString() ("yyyyMMdd"). */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemeDates = map == null ? new HashMap<String, Calendar>() : new HashMap<>(map);
        render();
    }

    /** Used by CalendarLayout: true shows only the week holding the selected day. */
    void setWeekOnly(boolean weekOnly) {
        this.weekOnly = weekOnly;
        render();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void onDayTapped(Calendar day) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        selected = day;
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    private void showMonth(int year, int month) {
        if (year == shownYear && month == shownMonth) {
            return;
        }
        int oldYear = shownYear;
        shownYear = year;
        shownMonth = month;
        render();
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
        if (year != oldYear && yearListener != null) {
            yearListener.onYearChange(year);
        }
    }

    /** Day of month shown in the cell, or 0 for a cell outside the shown month. */
    private int dayOfCell(int index) {
        int day = index - firstWeekday(shownYear, shownMonth) + 1;
        return day >= 1 && day <= daysInMonth(shownYear, shownMonth) ? day : 0;
    }

    private void render() {
        int selectedRow = -1;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = dayOfCell(i);
            // Cells outside the shown month stay blank and cannot be tapped here, while the
            // library by default also shows the days of the neighbouring months in those cells.
            if (day == 0) {
                cell.setText("");
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            cell.setText(String.valueOf(day));
            cell.setClickable(true);
            Calendar marked = schemeDates.get(makeKey(shownYear, shownMonth, day));
            if (marked != null) {
                // A marked day is shown only as bold text in its scheme colour
                // (DEFAULT_SCHEME_COLOR when that colour is 0), while the library draws marks
                // through its month view class.
                cell.setTextColor(marked.getSchemeColor() != 0 ? marked.getSchemeColor() : DEFAULT_SCHEME_COLOR);
                cell.setTypeface(null, Typeface.BOLD);
            } else {
                cell.setTextColor(DAY_TEXT_COLOR);
                cell.setTypeface(null, Typeface.NORMAL);
            }
            boolean isSelected = selected != null && selected.getYear() == shownYear
                    && selected.getMonth() == shownMonth && selected.getDay() == day;
            cell.setBackgroundColor(isSelected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            if (isSelected) {
                selectedRow = i / COLUMNS;
            }
        }
        int lastRow = (firstWeekday(shownYear, shownMonth) + daysInMonth(shownYear, shownMonth) - 1) / COLUMNS;
        int weekRow = selectedRow >= 0 ? selectedRow : 0;
        for (int r = 0; r < ROWS; r++) {
            boolean visible = weekOnly ? r == weekRow : r <= lastRow;
            rows[r].setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private Calendar makeDay(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        java.util.Calendar jc = java.util.Calendar.getInstance();
        jc.clear();
        jc.set(year, month - 1, day);
        c.setWeek(jc.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY);
        // Only the mark's text and colour are copied to the new day, not its list of added
        // Schemes, which the library's days also carry.
        Calendar marked = schemeDates.get(c.toString());
        if (marked != null) {
            c.setScheme(marked.getScheme());
            c.setSchemeColor(marked.getSchemeColor());
        }
        return c;
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar c = new Calendar();
        c.setYear(now.get(java.util.Calendar.YEAR));
        c.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        c.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        c.setWeek(now.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY);
        return c;
    }

    private static String makeKey(int year, int month, int day) {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    /** Column of the month's first day, 0 = Sunday. */
    private static int firstWeekday(int year, int month) {
        java.util.Calendar jc = java.util.Calendar.getInstance();
        jc.clear();
        jc.set(year, month - 1, 1);
        return jc.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private static int daysInMonth(int year, int month) {
        java.util.Calendar jc = java.util.Calendar.getInstance();
        jc.clear();
        jc.set(year, month - 1, 1);
        return jc.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
