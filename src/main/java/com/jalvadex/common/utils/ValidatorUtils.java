package com.jalvadex.common.utils;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens.
 */
public class ValidatorUtils {

    /**
     * Needs a top-level part of two or more letters. Only the email is trimmed before matching.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * No length bound and no "+". An empty string fails, since "+" needs one digit.
     */
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");
    /** 8 to 30 characters without spaces, as the register screen's strength meter expects. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{8,30}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True for a phone number given as digits only. */
    public static boolean isNumericM(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
