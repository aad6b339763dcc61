/*
 * Wraps a single nickname string, set by the constructor and kept in a public, mutable field.
 */
package com.jalvadex.common.network.bean;

public class ChangeNickname {

    public String name;

    public ChangeNickname(String name) {
        this.name = name;
    }
}
