/*
 * Holds one user's account profile as public mutable fields with matching getters and setters, so
 * callers can read or write either way. The fields cover identity, contact details and their
 * binding status, language, two-step verification, push settings and device-status subscription.
 * Several of them mirror arguments of the MainPageApi account calls. toString renders most of the
 * fields for logging.
 */
package com.jalvadex.common.netapi;

public class UserInfo {
    /**
     * Every String field starts as "", so a fresh instance returns empty text rather than null
     * from each String getter. A setter given null stores null unchanged.
     */
    public String aliasId = "";
    public String avatar = "";
    /**
     * country and autoLanguage have no initializer, so both read 0 until they are set.
     */
    public int country ;
    public String devicePwd = "";
    public String email = "";
    public String fingerprint ="";
    public String language = "";
    public String mobile = "";
    public String nickname = "";
    /**
     * Under the mapping beside it, a fresh instance reports two-step verification as off.
     * MainPageApi.openTwo takes this value as an int but takes twiceVerifyType as a String, so
     * callers must convert the type before sending.
     */
    public int twiceVerify = 1;//1关闭0开启
    public int twiceVerifyType = 0;
    public String mobileAreaCode = "";
    public int autoLanguage ;
    /**
     * accountType starts at 1, unlike the other int fields, which start at 0 or -1.
     */
    public int accountType =1 ;
    /**
     * mobileStatus, emailStatus and pushType are the only fields that start below zero, at -1.
     * MainPageApi.openPush takes pushType as a String, so callers convert it first.
     */
    public int mobileStatus =-1 ;
    public int emailStatus =-1 ;
    public int pushType =-1 ;
    /**
     * MainPageApi.deviceStatsSubscribed sends this flag as a String named status, so the int must
     * be converted before the call.
     */
    public int deviceStatsSubscribed =0 ; //关注设备状态推送0关闭1开启

    public int getDeviceStatsSubscribed() {
        return deviceStatsSubscribed;
    }

    public void setDeviceStatsSubscribed(int deviceStatsSubscribed) {
        this.deviceStatsSubscribed = deviceStatsSubscribed;
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTwiceVerify() {
        return twiceVerify;
    }

    public void setTwiceVerify(int twiceVerify) {
        this.twiceVerify = twiceVerify;
    }

    public int getTwiceVerifyType() {
        return twiceVerifyType;
    }

    public void setTwiceVerifyType(int twiceVerifyType) {
        this.twiceVerifyType = twiceVerifyType;
    }

    public String getMobileAreaCode() {
        return mobileAreaCode;
    }

    public void setMobileAreaCode(String mobileAreaCode) {
        this.mobileAreaCode = mobileAreaCode;
    }
    public int getAutoLanguage() {
        return autoLanguage;
    }

    public void setAutoLanguage(int autoLanguage) {
        this.autoLanguage = autoLanguage;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    /**
     * Lists the fields in a fixed order that differs from the declaration order, with
     * twiceVerifyType last. autoLanguage is not part of the output.
     */
    @Override
    public String toString() {
        // Every value is wrapped in single quotes, ints included. A fresh instance therefore
        // prints as UserInfo{aliasId='', avatar='', country='0', … , twiceVerify='1',
        // accountType='1', …, pushType='-1', deviceStatsSubscribed='0', twiceVerifyType='0'}.
        return "UserInfo{" +
                "aliasId='" + aliasId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", country='" + country + '\'' +
                ", devicePwd='" + devicePwd + '\'' +
                ", email='" + email + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", language='" + language + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", twiceVerify='" + twiceVerify + '\'' +
                ", accountType='" + accountType + '\'' +
                ", mobileAreaCode='" + mobileAreaCode + '\'' +
                ", mobileStatus='" + mobileStatus + '\'' +
                ", emailStatus='" + emailStatus + '\'' +
                ", pushType='" + pushType + '\'' +
                ", deviceStatsSubscribed='" + deviceStatsSubscribed + '\'' +
                ", twiceVerifyType='" + twiceVerifyType + '\'' +
                '}';
    }
}
