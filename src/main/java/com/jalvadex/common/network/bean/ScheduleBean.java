/*
 * Serializable entry holding a position, a week date value and a checked flag. Checked starts
 * false and both ints start at 0, so a new bean is unchecked at position 0 until its setters are
 * called.
 */
package com.jalvadex.common.network.bean;

import java.io.Serializable;

public class ScheduleBean implements Serializable {

    private int position;
    private int weekDate;
    private boolean checked = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(int weekDate) {
        this.weekDate = weekDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
