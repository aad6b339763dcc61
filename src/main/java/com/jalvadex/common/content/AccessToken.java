/*
 * Empty class with no fields or methods.
 */
package com.jalvadex.common.content;

public class AccessToken {
}
