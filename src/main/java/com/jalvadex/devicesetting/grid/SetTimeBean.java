package com.jalvadex.devicesetting.grid;

/** One cell of the alarm-schedule grid: a day of the week (1..7) and a two-hour slot (0..11). */
public class SetTimeBean {
    /**
     * time is the slot and week the day; check starts false, and the setters take any int without
     * checking the ranges.
     */
    private int time;
    private int week;
    private boolean check;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
