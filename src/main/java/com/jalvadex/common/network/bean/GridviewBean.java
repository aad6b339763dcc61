/*
 * Pairs a display name with an integer id, both set by the constructor.
 */
package com.jalvadex.common.network.bean;

public class GridviewBean {
    public String name;
    public int id;

    public GridviewBean(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
