/*
 * Carries no fields; an instance is told apart from others only by its type.
 */
package com.jalvadex.common.network.bean;

public class TokenInvalidMsg {
}
