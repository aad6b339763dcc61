/*
 * Update record holding type, revision, notes and creation time as strings. It has getters only
 * and no constructor arguments, so code outside the class can fill the fields only by reflection.
 */
package com.jalvadex.common.network.bean;

public class CheckAppUpdate {

    private String type;
    private String revision;
    private String notes;
    private String createdTime;

    public String getRevision() {
        return revision;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
