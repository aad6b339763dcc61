/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvadex.common.network.bean;

public class bean {
}
