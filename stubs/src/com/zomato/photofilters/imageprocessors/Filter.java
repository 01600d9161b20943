/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 * Only the members the app calls are written. The real library does the pixel work in its native
 * part (libNativeImageProcessor); this stand-in does it in plain Java in its sub filters, so its
 * native part (stubs/native) is empty.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A named filter: an ordered list of sub filters applied one after another.
 */
public class Filter {

    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Runs every sub filter in the order added and returns the result. A mutable input is changed
     * in place; a null input gives null.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        if (outputImage != null) {
            for (SubFilter subFilter : subFilters) {
                outputImage = subFilter.process(outputImage);
            }
        }
        return outputImage;
    }
}
