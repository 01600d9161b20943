/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Scales each channel's distance from the mid grey 128: c' = 128 + round((c - 128) * contrast),
 * clamped to 0..255. A contrast above 1 spreads the values, below 1 pulls them together.
 */
public class ContrastSubFilter extends ChannelSubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void filter(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = 128 + Math.round((rgb[i] - 128) * contrast);
        }
    }
}
