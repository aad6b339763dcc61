package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Locally kept log of camera-provisioning errors ({"data":[{"code","date":<epoch ms>}]}),
 * sent to /pair/code/add as the JSON of the list.
 */
public class APLogPOJO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Entries have setters only. Their field names become the JSON keys, so renaming code or
         * date changes what is sent.
         */
        private String code;
        private long date;

        public void setCode(String code) {
            this.code = code;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }
}
