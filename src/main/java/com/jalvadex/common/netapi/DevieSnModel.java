package com.jalvadex.common.netapi;

/**
 * Reply of /device/check/pair: the payload is the serial number of the camera that has just
 * registered, empty until it has. Same JSON keys as ApiModel.
 */
public class DevieSnModel<T> extends ApiModel<T> {
}
