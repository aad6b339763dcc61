/*
 * Holds the parsed app text-resource reply: a date string plus a list of entries. Each entry ties
 * a keyName and a pageName to one text in each of three languages. There are no setters, so values
 * come only from deserializing the reply.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

/**
 * Reply of /app/resources (not enveloped): {"date":"...","resources":[{"keyName","pageName",
 * "cnValue","enValue","jaValue"}]} - the app's text resources in three languages.
 */
public class ResourceBean {
    /**
     * Taken as an opaque string from the reply, with no date parsing in this class.
     */
    private String date;
    private List<ResourcesBean> resources;

    public String getDate() {
        return date;
    }

    public List<ResourcesBean> getResources() {
        return resources;
    }

    /**
     * One text string. Which of cnValue, enValue or jaValue is shown is up to the caller. Any
     * value is null when the reply leaves it out.
     */
    public static class ResourcesBean {
        private String keyName;
        private String pageName;
        private String cnValue;
        private String enValue;
        private String jaValue;

        public String getKeyName() {
            return keyName;
        }

        public String getPageName() {
            return pageName;
        }

        public String getCnValue() {
            return cnValue;
        }

        public String getEnValue() {
            return enValue;
        }

        public String getJaValue() {
            return jaValue;
        }
    }
}
