package com.jalvadex.common.network.bean;

/**
 * Payload of /device/member: {"nickname":"..."} of the member using a camera.
 */
public class NickNamePOJO {
    /**
     * Null when the reply has no nickname field.
     */
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
