/*
 * Page of FridentsBean entries with the page, page size and an int total record count.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class FridentsManagerbean {
    public List<FridentsBean> data;
    public String page;
    public String page_size;
    public int total_records;
}
