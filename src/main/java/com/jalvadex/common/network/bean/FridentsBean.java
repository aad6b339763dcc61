/*
 * Four public string fields for one entry: alias id, avatar, fingerprint and nickname.
 */
package com.jalvadex.common.network.bean;

public class FridentsBean {
    public String aliasId;
    public String avatar;
    public String fingerprint;
    public String nickname;
}
