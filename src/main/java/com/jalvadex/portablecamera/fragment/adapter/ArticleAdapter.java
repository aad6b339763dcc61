package com.jalvadex.portablecamera.fragment.adapter;

/**
 * The older alert fragments declare a field of this type and never set or call it; it has no members.
 */
public class ArticleAdapter {
}
