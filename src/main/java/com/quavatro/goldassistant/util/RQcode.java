/*
 * Encodes a string as a 300 by 300 pixel QR code with ZXing and turns the module matrix into a
 * black-on-white ARGB bitmap, or returns null when encoding fails.
 */
package com.quavatro.goldassistant.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a QR code of a goods code, for Glide to show.
 */
public class RQcode {
    private static final int SIZE = 300;

    public static Bitmap getRQcode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major order: pixel x 2, y 1 lands at index 1*300 + 2 = 302, the layout
                    // createBitmap reads.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
