/*
 * Integer result codes: zero means success, and each failure has its own negative value.
 */
package com.cynetec;

public class QbErrorCode {
    public static final int ERROR_CODE_NO_ERROR = 0;
    public static final int ERROR_CODE_UNKNOWN = -1;
    public static final int ERROR_CODE_TIMEOUT = -2;
    public static final int ERROR_CODE_UNSUPPORTED = -3;
}
