/*
 * Holds the parsed /country/list reply: err_code, err_msg and a list of countries, each in the
 * same shape as the asset entries.
 */
package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Reply of /country/list: {"err_code":0,"err_msg":"","data":[{country as in countrycode.json}]}.
 */
public class CountryPOJO {
    private int err_code;
    private String err_msg;
    /**
     * Reuses CountryCodePOJO.DataBean, so the server's country entries must have the same field
     * names as the asset file.
     */
    private List<CountryCodePOJO.DataBean> data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public List<CountryCodePOJO.DataBean> getData() {
        return data;
    }
}
