/*
 * Gson model of a reply that carries a boolean isExist next to the error code and message.
 */
package com.jalvadex.common.netapi;

/**
 * Reply of /member/check/user and /device/warns/delete: {"err_code":0,"err_msg":"","isExist":true}.
 */
public class CheckEmailPOJO {
    private int err_code;
    private String err_msg;
    private boolean isExist;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public boolean isIsExist() {
        return isExist;
    }
}
