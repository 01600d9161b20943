/*
 * STAND-IN for the photofilters library (com.zomato.photofilters): shared pixel loop of the
 * stand-in's sub filters (the real library runs these loops in native code).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Reads every pixel with getPixels, lets the subclass compute the new red, green and blue
 * (alpha is kept) and writes them back with setPixels. An immutable input is copied first.
 */
abstract class ChannelSubFilter implements SubFilter {

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap out = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = (p >> 16) & 0xFF;
            rgb[1] = (p >> 8) & 0xFF;
            rgb[2] = p & 0xFF;
            filter(rgb);
            pixels[i] = (p & 0xFF000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Replaces red, green and blue (rgb[0..2], each 0..255) by the filtered values; results
     * outside 0..255 are clamped afterwards.
     */
    abstract void filter(int[] rgb);

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
