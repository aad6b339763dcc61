package com.jalvadex.common.utils;

/**
 * Week plans (7 days x 24 hourly slots).
 */
public class ArrayUtil {

    /**
     * Shifts the 168 hourly slots of the week forward by shift hours, wrapping from Saturday
     * back to Sunday: slot h of the result is slot h - shift of the input. Shifting by n and then
     * by 168 - n gives the input back.
     */
    public static byte[][] newArray(byte[][] plan, int shift) {
        int days = plan.length;
        // Every row is taken to be as long as the first.
        int hours = days == 0 ? 0 : plan[0].length;
        int total = days * hours;
        byte[][] result = new byte[days][hours];
        if (total == 0) {
            return result;
        }
        // Brings any shift, negative or beyond the week, into 0..total-1: with 168 slots, -1
        // becomes 167.
        int s = ((shift % total) + total) % total;
        for (int i = 0; i < total; i++) {
            int target = (i + s) % total;
            result[target / hours][target % hours] = plan[i / hours][i % hours];
        }
        return result;
    }
}
