/*
 * Holds the country list read from the countrycode.json asset. Each entry pairs an id and
 * two-letter code with a dialing code and names in two languages. CountryPOJO reuses the same
 * entry type, so the asset and the server list can be handled by one code path.
 */
package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Country list from asset countrycode.json:
 * {"data":[{"id":1,"code":"AF","areaCode":"93","cnName":"阿富汗","enName":"Afghanistan"}]}.
 * code is the ISO 3166 alpha-2 code, areaCode the dialing code without "+".
 */
public class CountryCodePOJO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String code;
        /**
         * Digits only, for example "93". UserLoginPOJO keeps the area code with "+", so code
         * moving between the two must add or strip the sign.
         */
        private String areaCode;
        private String cnName;
        private String enName;

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public String getCnName() {
            return cnName;
        }

        public String getEnName() {
            return enName;
        }
    }
}
