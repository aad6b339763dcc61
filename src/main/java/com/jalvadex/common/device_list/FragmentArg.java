/*
 * Declares an empty marker annotation with no elements and default class-file retention.
 */
package com.jalvadex.common.device_list;

public @interface FragmentArg {
}
