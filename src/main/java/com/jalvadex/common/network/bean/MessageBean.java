package com.jalvadex.common.network.bean;

/**
 * Payload of /member/messages (paged). No caller reads the messages themselves.
 */
public class MessageBean {
    public String page;
    public String page_size;
    /**
     * page and page_size arrive as text while total_records is a number. Convert them before doing
     * arithmetic.
     */
    public int total_records;
}
