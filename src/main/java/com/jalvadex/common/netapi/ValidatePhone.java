/*
 * Gson model of the phone check reply. The data block holds phoneTypeCode.
 */
package com.jalvadex.common.netapi;

/**
 * Reply of /member/validate/phone: {"err_code":0,"err_msg":"","data":{"phoneTypeCode":0}};
 * phoneTypeCode 0 means the number may register.
 */
public class ValidatePhone {
    private int err_code;
    private String err_msg;
    /**
     * Null when the reply has no data object. Check it before calling getPhoneTypeCode.
     */
    private DataBean data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A primitive, so it reads 0 when the key is absent.
         */
        private int phoneTypeCode;

        public int getPhoneTypeCode() {
            return phoneTypeCode;
        }
    }
}
