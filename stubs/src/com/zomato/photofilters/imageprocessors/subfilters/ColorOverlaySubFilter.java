/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Tints the picture: adds round(depth * red), round(depth * green) and round(depth * blue) to
 * the matching channels (clamped to 0..255).
 */
public class ColorOverlaySubFilter extends ChannelSubFilter {

    private final int[] add = new int[3];

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        add[0] = Math.round(depth * red);
        add[1] = Math.round(depth * green);
        add[2] = Math.round(depth * blue);
    }

    @Override
    void filter(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += add[i];
        }
    }
}
