package com.quavatro.goldassistant.bluetoothPrint.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into an ESC/POS raster image (GS v 0) as wide as the label.
 */
public class PrintPic {
    private static final int LABEL_WIDTH = 400;
    private static PrintPic instance;
    private int rowBytes, height;
    private byte[] bits;

    public static synchronized PrintPic getInstance() {
        if (instance == null) {
            instance = new PrintPic();
        }
        return instance;
    }

    /** Keeps a black-and-white copy of the picture, so the caller may recycle it afterwards. */
    public void init(Bitmap bitmap) {
        height = bitmap.getHeight() * LABEL_WIDTH / bitmap.getWidth();
        int[] pixels = new int[LABEL_WIDTH * height];
        Bitmap.createScaledBitmap(bitmap, LABEL_WIDTH, height, true)
                .getPixels(pixels, 0, LABEL_WIDTH, 0, 0, LABEL_WIDTH, height);
        rowBytes = (LABEL_WIDTH + 7) / 8;
        bits = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < LABEL_WIDTH; x++) {
                int c = pixels[y * LABEL_WIDTH + x];
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // transparent pixels are blank paper
                if (255 - Color.alpha(c) * (255 - gray) / 255 < 128) {
                    bits[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
    }

    /** The whole label: reset, the raster image, then a feed. */
    public byte[] printDraw() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(GPrinterCommand.reset, 0, GPrinterCommand.reset.length);
        byte[] head = {0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        out.write(head, 0, head.length);
        out.write(bits, 0, bits.length);
        for (int i = 0; i < 3; i++) {
            out.write(GPrinterCommand.print, 0, GPrinterCommand.print.length);
        }
        return out.toByteArray();
    }
}
