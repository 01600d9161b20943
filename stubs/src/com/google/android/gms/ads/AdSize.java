// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: BANNER is 320x50dp, SMART_BANNER is full width
 * and 50dp high.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    /** Width in dp, -1 for full width. */
    final int width;
    /** Height in dp. */
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
