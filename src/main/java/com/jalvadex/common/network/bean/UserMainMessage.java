/*
 * User profile record whose fields are all strings, including the counts, so numeric values must
 * be parsed before any arithmetic.
 */
package com.jalvadex.common.network.bean;

public class UserMainMessage {
    public String aliasId;
    public String nickname;
    public String deviceCount;
    public String devicePwd;
    public String twiceVerify;
    public String friendCount;
    public String language;
    public String messageCount;
    public String mobile;
}
