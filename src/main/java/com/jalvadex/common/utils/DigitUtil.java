package com.jalvadex.common.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Index letters for sorted name lists (country picker): the upper-case first letter, or "#".
 */
public class DigitUtil {

    /**
     * GB2312 codes (area * 100 + position) where the first-level hanzi of each pinyin initial
     * start; those hanzi are stored in pinyin order.
     */
    private static final int[] GB_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * No I, U or V, since no pinyin syllable starts with them.
     */
    private static final String[] GB_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    /** Pinyin initial of the first character of a Chinese name; a Latin first letter as is. */
    public static String getPinYinFirst(String cnName) {
        if (TextUtils.isEmpty(cnName)) {
            return "#";
        }
        char first = cnName.charAt(0);
        // ASCII first characters take the Latin rule: "China" gives "C", "1x" gives "#".
        if (first < 128) {
            return getWordFirst(cnName);
        }
        try {
            byte[] bytes = String.valueOf(first).getBytes("GB2312");
            // Characters GB2312 cannot encode come out as a one-byte '?'.
            if (bytes.length < 2) {
                return "#";
            }
            // GB2312 bytes are 0xA0 plus area and position; bytes 0xB0 0xA1 give 16 * 100 + 1 =
            // 1601, the first bound.
            int area = (bytes[0] & 0xff) - 160;
            int position = (bytes[1] & 0xff) - 160;
            int code = area * 100 + position;
            // Bound i + 1 closes letter i, hence one more bound than letters; codes below 1601 or
            // from 5590 on give "#".
            for (int i = 0; i < GB_LETTERS.length; i++) {
                if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                    return GB_LETTERS[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("DigitUtil", "GB2312 not supported");
        }
        return "#";
    }

    /** Upper-case first letter of an English name; "#" when it does not start with a letter. */
    public static String getWordFirst(String enName) {
        if (TextUtils.isEmpty(enName)) {
            return "#";
        }
        // Leading spaces are skipped; an all-space name gives "#".
        char first = enName.trim().isEmpty() ? ' ' : enName.trim().charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.US);
        }
        return "#";
    }
}
