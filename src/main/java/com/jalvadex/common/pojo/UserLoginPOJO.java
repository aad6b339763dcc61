/*
 * Holds the last login form entries so the login and register screens can be filled in again.
 * emailLogin picks which identifier is in use, email or mobile. The country fields and the area
 * code keep the chosen country. Every String starts as "", so a freshly built instance returns
 * empty text instead of null.
 */
package com.jalvadex.common.pojo;

/**
 * Last login form entries (email or phone, country, area code with "+"), kept in preferences
 * to prefill the login and register screens.
 */
public class UserLoginPOJO {
    /**
     * Picks which identifier is current. The other one keeps whatever was stored last.
     */
    private boolean emailLogin;
    /**
     * Starts as "" so the screens can show it without a null check. Only an explicit
     * setEmail(null) makes it null.
     */
    private String email = "";
    private String mobile = "";
    /**
     * country, countryCh and countryUs are separate strings that the caller sets independently.
     * This class does not keep them consistent.
     */
    private String country = "";
    private String countryCh = "";
    private String countryUs = "";
    /**
     * Stored with the "+" sign. For example, CountryCodePOJO areaCode "93" becomes "+93" here.
     */
    private String mobileAreaCode = "";
    /**
     * Defaults to 0 when no country has been picked.
     */
    private int countryID;

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCh() {
        return countryCh;
    }

    public void setCountryCh(String countryCh) {
        this.countryCh = countryCh;
    }

    public String getCountryUs() {
        return countryUs;
    }

    public void setCountryUs(String countryUs) {
        this.countryUs = countryUs;
    }

    public String getMobileAreaCode() {
        return mobileAreaCode;
    }

    public void setMobileAreaCode(String mobileAreaCode) {
        this.mobileAreaCode = mobileAreaCode;
    }

    public int getCountryID() {
        return countryID;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }
}
