/*
 * Wraps a list of FridentsBean entries; the list is null until assigned.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class FamilyBean {
    public List<FridentsBean> data;
}
