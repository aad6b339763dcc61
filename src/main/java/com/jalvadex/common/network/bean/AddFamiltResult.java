/*
 * Carries a type code and an optional alias id; the one-argument constructor leaves aliasId null.
 */
package com.jalvadex.common.network.bean;

public class AddFamiltResult {

    public int type;

    public String aliasId;

    public AddFamiltResult(int type) {
        this.type = type;
    }

    public AddFamiltResult(int type, String aliasId) {
        this.type = type;
        this.aliasId = aliasId;
    }
}
