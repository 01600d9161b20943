/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Moves each channel towards or away from the pixel's grey value
 * g = (299 r + 587 g + 114 b) / 1000 (integer division): c' = g + round((c - g) * level),
 * clamped to 0..255. Level 0 gives grey, 1 leaves the pixel as it is, above 1 strengthens colour.
 */
public class SaturationSubFilter extends ChannelSubFilter {

    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    void filter(int[] rgb) {
        int grey = (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2]) / 1000;
        for (int i = 0; i < 3; i++) {
            rgb[i] = grey + Math.round((rgb[i] - grey) * level);
        }
    }
}
