/*
 * Plain holder with a single public, mutable access token field.
 */
package com.jalvadex.common.content;

public class LoginTelInfo {

    public String accessToken;

}
