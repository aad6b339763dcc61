/*
 * Session data parsed from the login reply and stored with Gson. It holds the access and refresh
 * tokens, the area code, the member alias and the profile in mUserInfo.
 */
package com.jalvadex.common.netapi;

/**
 * Login session: tokens plus the account profile. Returned by the login endpoints and saved
 * with Gson as "login_info" in the per-user preferences file.
 */
public class LoginMessage {
    /**
     * Starts non-null, so code reading mUserInfo works before any profile is loaded.
     */
    public UserInfo mUserInfo = new UserInfo();
    /**
     * Gson uses the no-arg constructor, so keys missing from the JSON keep these empty strings
     * instead of null.
     */
    private String accessToken = "";
    private String refreshToken = "";
    private String mobileAreaCode = "";
    private String memberAliasId = "";

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getMobileAreaCode() {
        return mobileAreaCode;
    }

    public String getMemberAliasId() {
        return memberAliasId;
    }

    public void setMemberAliasId(String memberAliasId) {
        this.memberAliasId = memberAliasId;
    }

    @Override
    public String toString() {
        // The tokens are left out of the text. The output shows only whether a non-empty access
        // token is present; a null token prints false.
        return "LoginMessage{memberAliasId='" + memberAliasId + "', mobileAreaCode='" + mobileAreaCode
                + "', accessToken set=" + (accessToken != null && accessToken.length() > 0)
                + ", userInfo=" + (mUserInfo == null ? "null" : mUserInfo.aliasId) + '}';
    }
}
