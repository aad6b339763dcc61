package com.jalvadex.common.utils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide URL for the app's picture links, which are signed: the query string (signature and
 * expiry) changes on every server reply while the picture stays the same. The cache key is the
 * address without the query, so a picture is downloaded once and then served from the cache.
 */
public class MyGlideUrl extends GlideUrl {

    /**
     * Kept because the cache key is built from the full URL string.
     */
    private final String mUrl;

    public MyGlideUrl(String url) {
        super(url);
        mUrl = url;
    }

    @Override
    public String getCacheKey() {
        int query = mUrl.indexOf('?');
        return query < 0 ? mUrl : mUrl.substring(0, query);
    }
}
