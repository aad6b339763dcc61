package com.jalvadex.common.netapi;

/**
 * Envelope for paged list replies; the payload (e.g. FaceManager, AlarmPicBean) carries the
 * page fields and its own "data" list. Same JSON keys as ApiModel.
 */
public class MainDeviceApi<T> extends ApiModel<T> {
}
