package com.jalvadex.appar.nato_service;

/**
 * The same snapshot bean as the playback module's; this package's copy of the playback service
 * names it without an import, so it is joined here to the one class.
 */
public class WarnsBean extends com.example.playback.playback.adapter.WarnsBean {
}
