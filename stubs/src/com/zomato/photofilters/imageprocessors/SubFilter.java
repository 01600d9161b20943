/*
 * STAND-IN for the photofilters library (com.zomato.photofilters), which no registry here serves.
 * Only the members the app calls are written.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a {@link Filter}: takes a bitmap and returns the processed one.
 */
public interface SubFilter {

    /**
     * Processes the bitmap. A mutable input may be changed in place and returned.
     */
    Bitmap process(Bitmap inputImage);
}
