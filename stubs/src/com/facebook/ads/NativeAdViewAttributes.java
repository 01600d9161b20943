// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: the colours
 * NativeBannerAdView.render draws with.
 */
public class NativeAdViewAttributes {

    int backgroundColor;
    int titleTextColor;
    int descriptionTextColor;
    int buttonBorderColor;
    int buttonTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }
}
