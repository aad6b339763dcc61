package com.jalvadex.common.netapi;

import com.google.gson.annotations.SerializedName;

/**
 * Common server reply envelope: {"err_code":0,"err_msg":"","data":<payload>}.
 * The payload sits under "data", the same key the raw upload replies and the
 * list replies (AlertsListPOJO, ValidatePhone, CountryCodePOJO) use.
 * Used raw too; then the payload is whatever Gson makes of it (a String for a token).
 */
public class ApiModel<T> {
    /**
     * Gson leaves 0 when the key is absent.
     */
    private int err_code;
    private String err_msg;
    /**
     * The Java field is named result, but it is read from "data". Renaming the field leaves the
     * JSON key unchanged.
     */
    @SerializedName("data")
    private T result;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public T getResult() {
        return result;
    }
}
