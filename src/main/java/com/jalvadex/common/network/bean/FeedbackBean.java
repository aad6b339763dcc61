package com.jalvadex.common.network.bean;

import java.io.Serializable;

/**
 * One FAQ entry (/faqs/new list, /faq/info): {"id":1,"title":"...","content":"<html>"}.
 * Passed between screens as an Intent extra.
 */
public class FeedbackBean implements Serializable {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Holds HTML markup, so it has to be rendered as HTML rather than shown as plain text.
     */
    public String getContent() {
        return content;
    }
}
