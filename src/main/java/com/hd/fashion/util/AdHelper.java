package com.hd.fashion.util;

import android.content.Context;

/**
 * The ad switches and counters, kept in the default preferences next to the settings
 * LocalBaseActivity reads (add_data, add_data_actual, direct_add, direct_position, ...).
 * <ul>
 * <li>ads are on unless "ads_enabled" is stored as false;</li>
 * <li>the due-based path (processAd) shows an ad every "ad_position" calls, counted in "ad_counter";</li>
 * <li>the direct path shows an ad every "direct_position" calls, counted in "direct_ad_counter";</li>
 * <li>no interstitial follows another within "min_ad_gap_millis" of "previous_load_add_timemills";</li>
 * <li>each loaded banner and interstitial advances the rotation counter LocalBaseActivity reads
 * ("banner_ad_loading_generate_count", "interstitial_ad_loading_generate_count", both starting at 1
 * as LocalBaseActivity's defaults say), so fills alternate between the networks.</li>
 * </ul>
 */
public class AdHelper {

    public static final String TAG = "AdHelper";

    private static final int DEFAULT_AD_POSITION = 3;
    private static final int DEFAULT_DIRECT_POSITION = 3;
    private static final long DEFAULT_MIN_AD_GAP_MILLIS = 30000L;

    public static boolean isAdEnabled(Context context) {
        return AppUtils.getPreference(context, "ads_enabled", true);
    }

    /**
     * Counts one call of the due-based path.
     */
    public static void updateAdCounter(Context context) {
        increment(context, "ad_counter", 0);
    }

    /**
     * True on every "ad_position"-th counted call; never when the position is 0 or less.
     */
    public static boolean isAdDue(Context context) {
        return isDue(AppUtils.getPreference(context, "ad_counter", 0),
                AppUtils.getPreference(context, "ad_position", DEFAULT_AD_POSITION));
    }

    /**
     * True when no interstitial was loaded within the minimum gap. Nothing stored yet, or a stored
     * time in the future (the clock was set back), does not block ads.
     */
    public static boolean canShowAd(Context context) {
        long previous = AppUtils.getPreference(context, "previous_load_add_timemills", 0L);
        long gap = AppUtils.getPreference(context, "min_ad_gap_millis", DEFAULT_MIN_AD_GAP_MILLIS);
        long elapsed = System.currentTimeMillis() - previous;
        boolean canShow = previous <= 0 || elapsed < 0 || elapsed >= gap;
        AppLogger.logDebug(TAG, "canShowAd elapsed:" + elapsed + " gap:" + gap + " >> " + canShow);
        return canShow;
    }

    /**
     * Counts one call of the direct path.
     */
    public static void incrementDirectAdCounter(Context context) {
        increment(context, "direct_ad_counter", 0);
    }

    /**
     * True on every "direct_position"-th counted direct call; never when the position is 0 (the
     * due-based path is used then).
     */
    public static boolean canShowDirectAd(Context context) {
        return isDue(AppUtils.getPreference(context, "direct_ad_counter", 0),
                AppUtils.getPreference(context, "direct_position", DEFAULT_DIRECT_POSITION));
    }

    /**
     * Counts an interstitial that could not be requested because no unit id is set.
     */
    public static void incrementDirectAdError(Context context) {
        increment(context, "direct_ad_error_count", 0);
    }

    /**
     * Counts a failed Facebook interstitial.
     */
    public static void incrementFacebookDirectAdError(Context context) {
        increment(context, "facebook_direct_ad_error_count", 0);
    }

    /**
     * Counts a failed AdMob interstitial.
     */
    public static void incrementGoogleDirectAdError(Context context) {
        increment(context, "google_direct_ad_error_count", 0);
    }

    /**
     * Advances the interstitial rotation counter after a fill.
     */
    public static void recordAdLoaded(Context context) {
        increment(context, "interstitial_ad_loading_generate_count", 1);
    }

    /**
     * Counts a shown interstitial.
     */
    public static void recordInterstitialShown(Context context) {
        increment(context, "interstitial_shown_count", 0);
    }

    /**
     * Advances the banner rotation counter after a fill.
     */
    public static void recordBannerLoaded(Context context) {
        increment(context, "banner_ad_loading_generate_count", 1);
    }

    private static boolean isDue(int counter, int position) {
        return position > 0 && counter > 0 && counter % position == 0;
    }

    private static void increment(Context context, String key, int defaultValue) {
        int value = AppUtils.getPreference(context, key, defaultValue) + 1;
        AppUtils.setPreference(context, key, value);
        AppLogger.logDebug(TAG, key + " >> " + value);
    }
}
