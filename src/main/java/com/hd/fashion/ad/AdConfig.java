package com.hd.fashion.ad;

/**
 * The ad unit ids of the two ad networks. These are placeholders of no real account; an empty id
 * turns that unit off (LocalBaseActivity checks each id's length before it loads).
 */
public class AdConfig {

    private static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";
    private static final String FACEBOOK_BANNER_ID = "000000000000000_000000000000001";
    private static final String FACEBOOK_NATIVE_ID = "000000000000000_000000000000002";
    private static final String FACEBOOK_INTERSTITIAL_ID = "000000000000000_000000000000003";

    public String getAdmobBannerId() {
        return ADMOB_BANNER_ID;
    }

    public String getAdmobInterstitialId() {
        return ADMOB_INTERSTITIAL_ID;
    }

    public String getFacebookBannerId() {
        return FACEBOOK_BANNER_ID;
    }

    public String getFacebookNativeId() {
        return FACEBOOK_NATIVE_ID;
    }

    public String getFacebookInterstitialId() {
        return FACEBOOK_INTERSTITIAL_ID;
    }
}
