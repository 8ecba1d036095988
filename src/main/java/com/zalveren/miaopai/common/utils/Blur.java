package com.zalveren.miaopai.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 高斯模糊 in plain Java: a small copy of the image gets three box blur passes (close to a
 * Gaussian); the view stretches it back.
 */
public class Blur {
    private static final float SCALE = 0.25f;
    private static final int RADIUS = 4;

    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * SCALE));
        int h = Math.max(1, Math.round(bitmap.getHeight() * SCALE));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, h, w, 1, w);   // rows
            boxBlur(tmp, pixels, w, h, w, 1);   // columns
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel over RADIUS neighbours on each side along one direction: len pixels per
     * line at step, lines apart by lineStep. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int len, int step, int lineStep) {
        int size = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int in = src[base + clamp(i + RADIUS + 1, len) * step];
                int outP = src[base + clamp(i - RADIUS, len) * step];
                a += (in >>> 24) - (outP >>> 24);
                r += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
