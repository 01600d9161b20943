/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Adds the same value to red, green and blue (clamped to 0..255).
 */
public class BrightnessSubFilter extends ChannelSubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    void filter(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
