/*
 * Keeps at most one interstitial object per ad network for the whole process.
 * preloadInterstitialAd starts a load, the network listeners clear isPreloading and may chain one
 * retry on the other network, and showInterstitialAd parks the waiting screen's callback in
 * pendingCallback until the ad's close listener hands it back. The two ad fields and isPreloading
 * are the shared load state that every listener updates, while the show count and show time go to
 * preferences through AdHelper and AppUtils. The image loader is set up in onCreate, which runs
 * before any activity is created.
 */
package com.hd.fashion;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.hd.fashion.ad.AdConfig;
import com.hd.fashion.ag.Analytics;
import com.hd.fashion.util.AdCallback;
import com.hd.fashion.util.AdHelper;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.hd.fashion.util.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.EnumSet;

/**
 * The application: sets up the image loader once, and keeps one application-level interstitial
 * that screens can show between two screens (LocalBaseActivity's direct ads).
 * <p>
 * The preload follows "add_data": modes 1 and 4 ask AdMob first, modes 2 and 3 Facebook first;
 * in modes 1 and 2 a first failure tries the other network once. Only one preload runs at a time
 * and nothing is requested while an ad is ready.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private InterstitialAd facebookInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    /**
     * Set when a load request is made and cleared by that request's loaded or failed listener; a
     * chained retry sets it again.
     */
    private boolean isPreloading;

    /**
     * The callback of the interstitial on screen, called when it closes.
     */
    private AdCallback pendingCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
    }

    /**
     * Universal Image Loader serves drawable://, assets://, file:// and http:// URIs to every
     * screen; it is set up once per process.
     */
    private void initImageLoader() {
        try {
            // The isInited check makes any later call a no-op; a setup exception is logged and
            // swallowed so application start goes on.
            if (!ImageLoader.getInstance().isInited()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build();
                ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .defaultDisplayImageOptions(options)
                        .build();
                ImageLoader.getInstance().init(configuration);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Starts loading an interstitial unless ads are off, the network is down, one is ready or one
     * is already loading.
     */
    public void preloadInterstitialAd() {
        try {
            // The isPreloading guard keeps a second request from replacing an ad object whose
            // listener is still waiting for a result.
            if (!AdHelper.isAdEnabled(this) || !AppUtils.isNetworkAvailable(this)
                    || isPreloading || isInterstitialLoaded()) {
                return;
            }
            // An unset preference gives 2, Facebook first with one AdMob fallback. A value outside
            // 1..4 requests nothing.
            int mode = AppUtils.getPreference(this, "add_data", 2);
            AppLogger.logDebug(TAG, "preloadInterstitialAd add_data:" + mode);
            if (mode == 1 || mode == 4) {
                loadGoogleInterstitialAd(false);
            } else if (mode == 2 || mode == 3) {
                loadFacebookInterstitialAd(false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isInterstitialLoaded() {
        // Either network counts; a Facebook ad that was loaded but later invalidated does not.
        return isFacebookInterstitialLoaded()
                || (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded());
    }

    public boolean isFacebookInterstitialLoaded() {
        return facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()
                && !facebookInterstitialAd.isAdInvalidated();
    }

    /**
     * Gets an interstitial ready for the next direct ad.
     */
    public void prepareDirectAd() {
        // Delegates to preloadInterstitialAd, so all of its guards apply here too.
        preloadInterstitialAd();
    }

    /**
     * Shows the ready interstitial and calls the callback with true when it closes. With none
     * ready the callback gets false at once. The callback may be null.
     */
    public void showInterstitialAd(AdCallback callback) {
        try {
            // Facebook is checked first, so when both networks hold a loaded ad the Facebook one
            // is shown.
            if (isFacebookInterstitialLoaded()) {
                // The callback is stored before show() so the dismiss listener can find it; when
                // show() returns false it is cleared and the code falls through to report false.
                pendingCallback = callback;
                if (facebookInterstitialAd.show()) {
                    return;
                }
                pendingCallback = null;
            } else if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
                pendingCallback = callback;
                // AdMob's show() returns nothing, so the ad is taken as shown and the callback
                // waits for onAdClosed.
                adMobInterstitialAd.show();
                return;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            // Dropping the stored callback on an exception keeps a later close from calling it
            // again after the false below.
            pendingCallback = null;
        }
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    /**
     * An interstitial went on screen: it is counted and its time starts the minimum gap.
     */
    private void onInterstitialShown() {
        AdHelper.recordInterstitialShown(this);
        // The show time is stored as epoch milliseconds under "previous_load_add_timemills".
        AppUtils.setPreference(this, "previous_load_add_timemills", System.currentTimeMillis());
    }

    /**
     * The interstitial on screen closed: the waiting screen goes on.
     */
    private void onInterstitialClosed() {
        AdCallback callback = pendingCallback;
        // The field is cleared before the call, so a callback that shows another ad can store its
        // own callback without it being wiped afterwards.
        pendingCallback = null;
        if (callback != null) {
            callback.onComplete(true);
        }
    }

    private void loadFacebookInterstitialAd(final boolean isRetry) {
        isPreloading = true;
        if (facebookInterstitialAd != null) {
            // An earlier Facebook ad object is destroyed before it is replaced, so its listener no
            // longer changes the shared state.
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId());
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AppLogger.logDebug(TAG, "Facebook interstitial displayed");
                onInterstitialShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AppLogger.logDebug(TAG, "Facebook interstitial dismissed");
                // The shown ad is used up: destroying and nulling it makes isInterstitialLoaded
                // false, so the next preload can ask for a fresh one.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                    facebookInterstitialAd = null;
                }
                onInterstitialClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AppLogger.logDebug(TAG, "Facebook interstitial error:" + adError.getErrorMessage());
                Analytics.logEvent(MyApplication.this, "Facebook", "Application Interstitial Failed To ReceiveAd");
                AdHelper.incrementFacebookDirectAdError(MyApplication.this);
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                    facebookInterstitialAd = null;
                }
                // isPreloading is cleared before any retry, so the retry's own load sets it again.
                // isRetry allows one switch only: in mode 2 a Facebook failure tries AdMob with
                // isRetry true, and if that fails too nothing more is requested. Modes 3 and 4
                // never fall back. The mode is read again here, so a change during the load takes
                // effect.
                isPreloading = false;
                int mode = AppUtils.getPreference(MyApplication.this, "add_data", 2);
                if (!isRetry && (mode == 1 || mode == 2)) {
                    loadGoogleInterstitialAd(true);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppLogger.logDebug(TAG, "Facebook interstitial loaded");
                Analytics.logEvent(MyApplication.this, "Facebook", "Application Interstitial Loaded");
                // The ad stays in the field, loaded, until showInterstitialAd uses it; AdHelper
                // records the load.
                isPreloading = false;
                AdHelper.recordAdLoaded(MyApplication.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.logEvent(MyApplication.this, "Facebook", "Application Interstitial Clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AppLogger.logDebug(TAG, "Facebook interstitial impression");
            }
        });
        facebookInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    private void loadGoogleInterstitialAd(final boolean isRetry) {
        isPreloading = true;
        // Each AdMob load builds a new object and replaces the earlier one in the field.
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(new AdConfig().getAdmobInterstitialId());
        adMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLogger.logDebug(TAG, "AdMob interstitial loaded");
                Analytics.logEvent(MyApplication.this, "Admob", "Application Interstitial Loaded");
                isPreloading = false;
                AdHelper.recordAdLoaded(MyApplication.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLogger.logDebug(TAG, "AdMob interstitial failed:" + errorCode);
                Analytics.logEvent(MyApplication.this, "Admob", "Application Interstitial Failed To ReceiveAd");
                AdHelper.incrementGoogleDirectAdError(MyApplication.this);
                // Nulling the failed ad keeps isInterstitialLoaded from seeing it. The retry rule
                // matches the Facebook path, so mode 1 falls back to Facebook once.
                adMobInterstitialAd = null;
                isPreloading = false;
                int mode = AppUtils.getPreference(MyApplication.this, "add_data", 2);
                if (!isRetry && (mode == 1 || mode == 2)) {
                    loadFacebookInterstitialAd(true);
                }
            }

            @Override
            public void onAdOpened() {
                AppLogger.logDebug(TAG, "AdMob interstitial opened");
                onInterstitialShown();
            }

            @Override
            public void onAdClosed() {
                AppLogger.logDebug(TAG, "AdMob interstitial closed");
                // The field is cleared before the waiting screen continues, so the next preload
                // requests a new ad instead of keeping this one.
                adMobInterstitialAd = null;
                onInterstitialClosed();
            }
        });
        // The request names ShareHelper.TEST_DEVICE_ID as a test device and marks itself as not
        // directed at children.
        adMobInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(ShareHelper.TEST_DEVICE_ID)
                .tagForChildDirectedTreatment(false)
                .build());
    }
}
