/*
 * Holds a start and an end value as strings, both set by the constructor; no ordering between them
 * is checked.
 */
package com.jalvadex.common.network.bean;

public class Select_time_Bean {
    public String start;
    public String end;

    public Select_time_Bean(String start, String end) {
        this.start = start;
        this.end = end;
    }
}
