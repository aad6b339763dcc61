package com.jalvadex.common.network.bean;

/**
 * EventBus message from the picture-setting screens: type 0 flip, 1 resolution, 2 quality,
 * with the chosen value.
 */
public class Object_gridview_tag {
    /**
     * Both fields are final, so a posted message cannot be altered by any subscriber.
     */
    private final int type;
    private final int value;

    /**
     * type selects what value means: 0 flip, 1 resolution, 2 quality.
     */
    public Object_gridview_tag(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Object_gridview_tag{type=" + type + ", value=" + value + '}';
    }
}
