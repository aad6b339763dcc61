/*
 * Final class holding two public byte fields, both zero until assigned.
 */
package com.jalvadex.common.network.bean;

public final class Devicepir {
    public byte pro;
    public byte tye;
}
