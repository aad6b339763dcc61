/*
 * A CalendarLayout that reports whether it is scrolled to the top from a flag the caller sets, not
 * from its content.
 */
package com.jalvadex.common.view.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import com.haibin.calendarview.CalendarLayout;

public class MyCalendarLayout extends CalendarLayout {
    private Context mContext;
    
    public MyCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    /**
     * Starts as true, so the layout counts as being at the top until setTop changes it.
     */
    private boolean isTop = true;
    
    public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	@Override
    protected boolean isScrollTop() {
        return isTop();
    }
}
