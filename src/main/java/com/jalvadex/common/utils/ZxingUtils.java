/*
 * Encodes text as a QR code with ZXing and paints its module matrix into a black-and-white ARGB
 * bitmap, square and sized from 240dp at the screen's density.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures for the invite and pairing codes.
 */
public class ZxingUtils {

    private static final int SIZE_DP = 240;

    /** QR code of content, black on white, 240dp square; null when content cannot be encoded. */
    public static Bitmap createBitmap(Context context, String content) {
        // dp to pixels: on a screen with density 3.0, 240 × 3 gives a 720 px square; the cast
        // drops any fraction.
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Row-major layout: pixel (x, y) sits at y * w + x, the order setPixels reads with
            // stride w.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e("ZxingUtils", "QR code not made: " + e.getMessage());
            return null;
        }
    }
}
