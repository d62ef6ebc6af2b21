package com.github.yoojia.qrcode.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the yoojia QR code encoder (com.github.yoojia.qrcode, not served here), under the
 * obfuscated names the caller writes: {@code d} is the encoder and {@code d.a_2} its builder. It
 * hands the text to zxing's QRCodeWriter and paints the matrix black on white into a bitmap of the
 * given size (or the code's smallest size when that is larger).
 */
public class d {

    private final int width;
    private final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Bitmap encode(String content) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // zxing never makes the matrix smaller than the code needs, so its size is the bitmap's.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class a_2 {
        private int width;
        private int height;

        public a_2 width(int width) {
            this.width = width;
            return this;
        }

        public a_2 height(int height) {
            this.height = height;
            return this;
        }

        public d build() {
            return new d(width, height);
        }
    }
}
