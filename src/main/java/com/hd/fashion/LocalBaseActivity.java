/*
 * Shows banner, native and interstitial ads for activities that extend this class, choosing
 * between the Facebook Audience Network and Google AdMob SDKs from stored preferences and falling
 * back to the other network once when a load fails. Banner and native ads go into the layout's
 * adLayout view, whose tag records which network filled it. Interstitials are either loaded here
 * or handed to MyApplication, gated by AdHelper counters and preceded by a randomly delayed
 * progress dialog. processAdRunnable, scheduled by scheduleProcessAdCheck, and the entry points
 * checkForProcessAd and startActivityForResultWithAd decide when an interstitial may appear, while
 * the lifecycle overrides pause, resume and release the held ad objects.
 */
package com.hd.fashion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.hd.fashion.ab.PermissionHelper;
import com.hd.fashion.ad.AdConfig;
import com.hd.fashion.ag.Analytics;
import com.hd.fashion.util.AdCallback;
import com.hd.fashion.util.AdHelper;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.hd.fashion.util.ShareHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.t.shirt.photo.editor.R;

import java.util.EnumSet;
import java.util.Random;

/**
 * Subclasses need a LinearLayout with id adLayout in their content view before any banner or
 * native load, and the application context must be a MyApplication, because several methods cast
 * getApplicationContext() to it without a check.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Tag passed to every AppLogger.logDebug call in this class, so all ad logs from subclasses
     * share one filter.
     */
    private String logTag = "LocalBaseActivity";

    /**
     * Looked up lazily by the first banner or native load and then reused. Its tag is null while a
     * load is pending or after a failure, and "Facebook" or "Admob" once a banner has loaded, so
     * other code can tell which network filled it.
     */
    private LinearLayout adLayout;

    /**
     * Each banner load replaces the matching field and clears adLayout before adding its own view,
     * so the layout shows only the most recently created banner.
     */
    private AdView facebookBannerView;
    private com.google.android.gms.ads.AdView adMobBannerView;

    private NativeBannerAd nativeBannerAd;
    /**
     * These four colours are set at the start of each native load and copied into
     * nativeAdAttributes when the ad arrives, so changing them here has no effect on an ad already
     * rendered.
     */
    private int nativeBackgroundColor;
    private int nativeTitleColor;
    private int nativeButtonColor;
    private int nativeDescriptionColor;

    /**
     * Created on the first request to show it and reused afterwards. It is shared by the
     * banner-independent interstitial flows, so any one of them can hide a dialog another one
     * opened.
     */
    private Dialog progressDialog;

    private InterstitialAd facebookInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;

    /**
     * Exposed so subclasses can use it; this class only calls its openAppSettings when storage
     * permission can no longer be requested.
     */
    public PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Created with the thread that builds the activity, the main thread, so every runnable posted
     * through it runs on the UI thread and may touch views and dialogs.
     */
    public Handler handler = new Handler();

    /**
     * HEIGHT_100 matches the 100dp minimum height that loadFacebookNativeAd gives adLayout, so the
     * rendered native banner fits without the layout jumping.
     */
    private NativeBannerAdView.Type nativeBannerType = NativeBannerAdView.Type.HEIGHT_100;

    /**
     * One instance is reused for every native load; its colours are overwritten just before each
     * render.
     */
    private final NativeAdViewAttributes nativeAdAttributes = new NativeAdViewAttributes();

    @Override
    protected void onResume() {
        // Only the AdMob banner has resume and pause hooks here; the Facebook banner view is left
        // to run through the activity lifecycle by itself.
        super.onResume();
        try {
            if (adMobBannerView != null) {
                adMobBannerView.resume();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (adMobBannerView != null) {
                // Pausing happens before super.onPause so the banner stops refreshing while the
                // activity is still in a consistent state.
                adMobBannerView.pause();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            // Drops a pending processAdRunnable so it cannot run against an activity that is being
            // destroyed.
            handler.removeCallbacks(processAdRunnable);
            if (adLayout != null) {
                // Views are removed before the ad objects are destroyed, and each field is nulled
                // so later callbacks see null and skip their work.
                adLayout.removeAllViews();
                adLayout = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            if (adMobBannerView != null) {
                adMobBannerView.destroy();
                adMobBannerView = null;
            }
            if (nativeBannerAd != null) {
                nativeBannerAd.destroy();
                nativeBannerAd = null;
            }
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.destroy();
                facebookInterstitialAd = null;
            }
            if (adMobInterstitialAd != null) {
                adMobInterstitialAd = null;
            }
            // Closes the progress dialog so it is not left attached to a finishing activity's
            // window.
            showProgressDialog(false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        // super.onDestroy runs after the ads are released and every failure above is only logged,
        // so the activity is always torn down even if an ad object throws.
        super.onDestroy();
        try {
            // Runtime.gc() is only a request to the collector; nothing here depends on it actually
            // running.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Returns this activity itself; the rest of the class uses it as the Context for preferences,
     * analytics and ad constructors.
     */
    public FragmentActivity getActivity() {
        return LocalBaseActivity.this;
    }

    /**
     * Chooses a banner network from the "add_data_actual" preference, default 2: 1 prefers AdMob,
     * 2 prefers Facebook, 3 uses only Facebook, 4 uses only AdMob, and any other value, including
     * 0, loads nothing. Every first attempt is made with isRetry false, so the load callbacks may
     * still try the other network once.
     */
    public void loadBannerAd() {
        try {

            // Mode 1 when both ids are configured: AdMob is the default first choice unless
            // alternation is switched on below.
            if (AppUtils.getPreference(getActivity(),
                    "add_data_actual", 2) == 1) {
                if (new AdConfig().getAdmobBannerId().length() != 0
                        && new AdConfig().getFacebookBannerId().length() != 0) {
                    // With check_previous_load_banner_add_data on, the network alternates by count
                    // % percentage. Example with the defaults count 1 and percentage 2: 1 % 2 is
                    // 1, so AdMob loads; with count 4, 4 % 2 is 0 and Facebook loads. A stored
                    // percentage of 0 throws ArithmeticException, which the outer catch logs, and
                    // no banner loads.
                    if (AppUtils.getPreference(getActivity(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getPreference(getActivity(),
                                "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getPreference(getActivity(),
                                "banner_ad_percentage", 2);

                        AppLogger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        AppLogger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);

                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            loadGoogleBannerAd(false);

                        } else {
                            loadFacebookBannerAd(false);
                        }
                    } else {
                        loadGoogleBannerAd(false);
                    }


                } else if (new AdConfig().getAdmobBannerId().length() != 0) {
                    loadGoogleBannerAd(false);
                } else if (new AdConfig().getFacebookBannerId().length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    // With no banner id configured, the mode is set to 0, which matches no branch
                    // here, so every later banner call loads nothing until the preference is
                    // changed elsewhere.
                    AppUtils.setPreference(getActivity(), "add_data_actual", 0);
                }
            } else if (AppUtils.getPreference(getActivity(),
                    "add_data_actual", 2) == 2) {
                // Mode 2 mirrors mode 1 with the order reversed: Facebook is the default, and a
                // non-zero remainder picks Facebook instead of AdMob.
                if (new AdConfig().getAdmobBannerId().length() != 0
                        && new AdConfig().getFacebookBannerId().length() != 0) {
                    if (AppUtils.getPreference(getActivity(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getPreference(getActivity(),
                                "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getPreference(getActivity(),
                                "banner_ad_percentage", 2);

                        AppLogger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        AppLogger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);

                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            loadFacebookBannerAd(false);
                        } else {
                            loadGoogleBannerAd(false);
                        }
                    } else {
                        loadFacebookBannerAd(false);
                    }
                } else if (new AdConfig().getFacebookBannerId().length() != 0) {
                    loadFacebookBannerAd(false);
                } else if (new AdConfig().getAdmobBannerId().length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setPreference(getActivity(), "add_data_actual", 0);
                }
            } else if (AppUtils.getPreference(getActivity(),
                    "add_data_actual", 2) == 3) {
                // Mode 3 loads only Facebook; a missing id disables banners by storing mode 0.
                if (new AdConfig().getFacebookBannerId().length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    AppUtils.setPreference(getActivity(), "add_data_actual", 0);
                }
            } else if (AppUtils.getPreference(getActivity(),
                    "add_data_actual", 2) == 4) {
                // Mode 4 loads only AdMob, with the same disable-on-missing-id rule as mode 3.
                if (new AdConfig().getAdmobBannerId().length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setPreference(getActivity(), "add_data_actual", 0);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * isRetry is true only when this call is the fallback after a failed attempt. A failing retry
     * hides adLayout instead of loading again, so one loadBannerAd call makes at most two network
     * requests.
     */
    private void loadFacebookBannerAd(final boolean isRetry) {

        AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);

        // The layout is looked up and set up only once. If findViewById returns null,
        // setMinimumHeight throws, the catch logs it and adLayout stays null, so the banner is
        // created and loaded but never placed on screen.
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                // Converts 50dp to pixels for the current screen; at a density of 2.0 this is
                // 100px. The minimum height keeps space reserved while the banner is still
                // loading.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
                adLayout.setMinimumHeight(px);
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                // Software layering is forced on API 21 and on any model whose name contains
                // "nexus"; all other devices keep the default layer type.
                if (isLollipop || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }

        if (adLayout != null) {
            // The tag is cleared until onAdLoaded sets the network name, so a pending or failed
            // load never reports a stale source.
            adLayout.setTag(null);
        }


        // is_tablet comes from a resource that can differ by screen configuration; tablets get a
        // 90-pixel-high banner and phones a 50-pixel one, and both branches below build the view
        // the same way.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        if (isRetry) {
            facebookBannerView = new AdView(getActivity(), new AdConfig().getFacebookBannerId(), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerView = new AdView(getActivity(), new AdConfig().getFacebookBannerId(), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);

        }
        facebookBannerView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {
                AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    // Ad error callback
                    AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd:onError" + adError.getErrorMessage());
                    Analytics.logEvent(getActivity(), "Facebook", "Banner Failed To ReceiveAd");
                    // The failed view is destroyed and the layout emptied before any fallback, so
                    // the next loader starts from an empty container.
                    if (facebookBannerView != null) {
                        facebookBannerView.destroy();
                        facebookBannerView = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        adLayout.setTag(null);
                    }

                    AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);
                    // On a first failure in modes 1 or 2, the AdMob banner is tried as a retry if
                    // its id exists, otherwise the layout is hidden. In any other mode Facebook is
                    // tried once more. A failing retry always ends with the layout hidden.
                    if (!isRetry) {
                        if (AppUtils.getPreference(getActivity(), "add_data_actual", 2) == 1
                                || AppUtils.getPreference(getActivity(), "add_data_actual", 2) == 2) {
                            if (new AdConfig().getAdmobBannerId().length() != 0) {
                                loadGoogleBannerAd(true);
                            } else {
                                if (adLayout != null) {
                                    if (adLayout.getVisibility() == View.VISIBLE)
                                        adLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            Analytics.logEvent(getActivity(), "Facebook", "Banner Add Retry");
                            loadFacebookBannerAd(true);
                        }
                    } else {
                        if (adLayout != null) {
                            if (adLayout.getVisibility() == View.VISIBLE)
                                adLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {

                    AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                    // Only a successful load is recorded with AdHelper; failures are reported to
                    // Analytics alone.
                    AdHelper.recordBannerLoaded(getActivity());
                    if (adLayout != null) {
                        // Marks adLayout as filled by Facebook; the tag is what distinguishes a
                        // loaded banner from an empty placeholder.
                        adLayout.setTag("Facebook");
                    }
                    Analytics.logEvent(getActivity(), "Facebook", "Banner Add Displayed");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                try {
                    AppLogger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                    Analytics.logEvent(getActivity(), "Facebook", "Banner Add Clicked");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        });

        // The view is added and the layout made visible right after loadAd starts, before the ad
        // has arrived, so the reserved space appears immediately and a later failure has to empty
        // and hide it again.
        facebookBannerView.loadAd();
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(facebookBannerView);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Follows the same setup, retry and tagging rules as loadFacebookBannerAd, with the networks
     * swapped.
     */
    private void loadGoogleBannerAd(final boolean isRetry) {
        AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:" + isRetry);

        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
                adLayout.setMinimumHeight(px);
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }

        if (adLayout != null) {
            adLayout.setTag(null);
        }

        adMobBannerView = new com.google.android.gms.ads.AdView(getActivity());
        adMobBannerView.setAdUnitId(new AdConfig().getAdmobBannerId());
        // A retry asks for the fixed-size BANNER instead of SMART_BANNER, which adapts its size to
        // the screen width.
        if (isRetry) {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + errorCode);
                    Analytics.logEvent(getActivity(), "Admob", "Banner Failed To ReceiveAd");
                    // Destroying and nulling the failed view here means onPause and onResume skip
                    // it from now on.
                    if (adMobBannerView != null) {
                        adMobBannerView.destroy();
                        adMobBannerView = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        adLayout.setTag(null);
                    }

                    AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);
                    // On a first failure in modes 1 or 2, Facebook is tried as a retry if its id
                    // exists, otherwise the layout is emptied and hidden. Other modes retry AdMob
                    // once, and a failing retry always hides the layout.
                    if (!isRetry) {
                        if (AppUtils.getPreference(getActivity(), "add_data_actual", 2) == 1
                                || AppUtils.getPreference(getActivity(), "add_data_actual", 2) == 2) {
                            if (new AdConfig().getFacebookBannerId().length() != 0) {
                                loadFacebookBannerAd(true);
                            } else {
                                if (adLayout != null) {
                                    adLayout.removeAllViews();
                                    adLayout.setTag(null);
                                    if (adLayout.getVisibility() == View.VISIBLE)
                                        adLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            Analytics.logEvent(getActivity(), "Admob", "Banner Add Retry");
                            loadGoogleBannerAd(true);
                        }
                    } else {
                        if (adLayout != null) {
                            adLayout.removeAllViews();
                            adLayout.setTag(null);
                            if (adLayout.getVisibility() == View.VISIBLE)
                                adLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                    // Records the load with AdHelper and tags the layout "Admob", matching what
                    // the Facebook path does on success.
                    AdHelper.recordBannerLoaded(getActivity());
                    if (adLayout != null) {
                        adLayout.setTag("Admob");
                    }
                    Analytics.logEvent(getActivity(), "Admob", "Banner Add Displayed");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdOpened");

                    // AdMob reports an opened ad through onAdOpened, and this is the event logged
                    // to Analytics as a banner click.
                    Analytics.logEvent(getActivity(), "Admob", "Banner Add Clicked");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppLogger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClicked");
            }
        });
        // As with Facebook, the view is placed and shown while the request is still in flight.
        adMobBannerView.loadAd(buildAdRequest());

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(adMobBannerView);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Native ads are tried only from Facebook, and only in modes 1 to 3 with a native id
     * configured. Mode 4, any other value and a missing id all fall back to loadBannerAd, which
     * itself loads nothing for mode 0.
     */
    public void loadNativeAd() {

        AppLogger.logDebug(logTag, "loadNativeAd ADD_DATA:" + AppUtils.getPreference(getActivity(),
                "add_data_actual", 2));
        if (AppUtils.getPreference(getActivity(),
                "add_data_actual", 2) == 1) {
            if (new AdConfig().getFacebookNativeId().length() != 0) {
                loadFacebookNativeAd();
            } else {
                loadBannerAd();
            }
        } else if (AppUtils.getPreference(getActivity(),
                "add_data_actual", 2) == 2) {
            if (new AdConfig().getFacebookNativeId().length() != 0) {
                loadFacebookNativeAd();
            } else {
                loadBannerAd();
            }
        } else if (AppUtils.getPreference(getActivity(),
                "add_data_actual", 2) == 3) {
            if (new AdConfig().getFacebookNativeId().length() != 0) {
                loadFacebookNativeAd();
            } else {
                loadBannerAd();
            }

        } else if (AppUtils.getPreference(getActivity(),
                "add_data_actual", 2) == 4) {
            loadBannerAd();
        } else {
            loadBannerAd();
        }


    }

    /**
     * Loads a Facebook native banner into adLayout. On success it renders the ad with the colours
     * set below; on error it releases the ad and falls back to the normal banner logic.
     */
    private void loadFacebookNativeAd() {

        AppLogger.logDebug(logTag, "LoadFacebookNativeAd : ");
        nativeBackgroundColor = Color.DKGRAY;
        nativeTitleColor = Color.WHITE;
        nativeButtonColor = Color.GREEN;
        nativeDescriptionColor = Color.WHITE;


        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                // 100dp rather than the banner's 50dp, to fit the HEIGHT_100 native layout; the
                // error path shrinks it back before a banner replaces it.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, getResources().getDisplayMetrics());
                adLayout.setMinimumHeight(px);
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }


        // A new native ad replaces the field without destroying a previous one; the previous
        // instance is released only through the error path or onDestroy.
        nativeBannerAd = new NativeBannerAd(this, new AdConfig().getFacebookNativeId());

        nativeBannerAd.setAdListener(new com.facebook.ads.NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                AppLogger.logDebug(logTag, "LoadFacebookNativeAd : onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                try {
                    AppLogger.logDebug(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorMessage());
                    AppLogger.logDebug(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorCode());
                    Analytics.logEvent(getActivity(), "Facebook", "Native Failed To ReceiveAd");
                    // unregisterView detaches any view registration before destroy, then the field
                    // is nulled so onDestroy does not release it twice.
                    if (nativeBannerAd != null) {
                        nativeBannerAd.unregisterView();
                        nativeBannerAd.destroy();
                        nativeBannerAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        adLayout.setTag(null);
                        // Because adLayout already exists, the banner loaders will skip their own
                        // 50dp setup, so the minimum height is reset here before loadBannerAd
                        // runs. loadBannerAd then applies the "add_data_actual" mode rules.
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
                        adLayout.setMinimumHeight(px);
                    }
                    loadBannerAd();
                } catch (Exception e) {
                    AppLogger.logError(e);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {

                AppLogger.logDebug(logTag, "LoadFacebookNativeAd : onAdsLoaded");

                try {

                    Analytics.logEvent(getActivity(), "Facebook", "Native Install Add Displayed");

                    if (nativeBannerAd != null) {
                        // isAdLoaded guards against rendering an ad that is not ready.
                        // unregisterView drops any earlier registration before
                        // NativeBannerAdView.render builds a fresh view with the current
                        // attributes.
                        if (nativeBannerAd.isAdLoaded()) {
                            nativeBannerAd.unregisterView();
                            // adLayout is used here without a null check; if it is null the
                            // resulting exception is logged by the catch below and nothing is
                            // shown.
                            adLayout.removeAllViews();
                            nativeAdAttributes.setBackgroundColor(nativeBackgroundColor);
                            nativeAdAttributes.setTitleTextColor(nativeTitleColor);
                            nativeAdAttributes.setDescriptionTextColor(nativeDescriptionColor);
                            nativeAdAttributes.setButtonBorderColor(nativeButtonColor);
                            nativeAdAttributes.setButtonTextColor(nativeButtonColor);
                            View adView = NativeBannerAdView.render(getActivity(), nativeBannerAd, nativeBannerType, nativeAdAttributes);
                            // Added at index 0 after removeAllViews, so the rendered ad is the
                            // only child; the layout is made transparent and visible only after a
                            // successful render.
                            adLayout.addView(adView, 0);
                            adLayout.setBackgroundColor(Color.TRANSPARENT);
                            adLayout.setVisibility(View.VISIBLE);

                        }
                    }


                } catch (Exception e) {
                    AppLogger.logError(e);
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                try {

                    AppLogger.logDebug(logTag, "LoadFacebookNativeAd:onAdClicked");
                    Analytics.logEvent(getActivity(), "Facebook", "Native Add Clicked");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // load the ad
        nativeBannerAd.loadAd();

    }


    /**
     * Passes several gates in order: ads enabled, network available, AdHelper.isAdDue and
     * AdHelper.canShowAd. updateAdCounter runs on every online pass before isAdDue is checked, so
     * the counter moves even when no ad results. A preloaded interstitial in MyApplication is
     * shown after a delay; otherwise one is loaded here.
     */
    public void processAd() {

        if (AdHelper.isAdEnabled(getActivity())) {
            AppLogger.logDebug(logTag, "processAd");
            if (AppUtils.isNetworkAvailable(getActivity())) {
                AdHelper.updateAdCounter(getActivity());
                if (AdHelper.isAdDue(getActivity())) {
                    AppLogger.logDebug(logTag, "canShowAd");
                    if (!AdHelper.canShowAd(getActivity())) {
                        return;
                    } else {
                        // The application-level interstitial is preferred; loadInterstitialAd
                        // starts a new load in this activity only when none is ready.
                        if (((MyApplication) getActivity().getApplicationContext()).isInterstitialLoaded()) {
                            showInterstitialAdWithDelay();
                        } else {
                            loadInterstitialAd();
                        }
                    }
                }
            }

        }

    }

    /**
     * Unlike processAd, the direct counter is incremented before the network check, so an offline
     * pass is still counted. The ad itself needs a connection, canShowDirectAd and canShowAd.
     */
    private void processDirectAd() {
        if (AdHelper.isAdEnabled(getActivity())) {
            AppLogger.logDebug(logTag, "processDirectAd");
            AdHelper.incrementDirectAdCounter(getActivity());
            if (AppUtils.isNetworkAvailable(getActivity()) && AdHelper.canShowDirectAd(getActivity())) {
                AppLogger.logDebug(logTag, "canShowDirectAd");
                if (!AdHelper.canShowAd(getActivity())) {
                    return;
                } else {
                    if (((MyApplication) getActivity().getApplicationContext()).isInterstitialLoaded()) {
                        showInterstitialAdWithDelay();
                    } else {
                        loadInterstitialAd();
                    }
                }
            }
        }

    }

    private void showInterstitialAdWithDelay() {

        // Both bounds are doubled relative to scheduleProcessAdCheck. With the defaults 500 and
        // 1000 the range is 1000 to 2000 ms; a nextDouble of 0.25 gives 1000 + 0.25 × 1000 = 1250
        // ms. If the stored max is below the min, the result falls between the two from the other
        // side.
        long min_check_process_ad_interval = AppUtils.getPreference(getActivity(), "min_check_process_ad_interval", 500L) * 2L;
        long max_check_process_ad_interval = AppUtils.getPreference(getActivity(), "max_check_process_ad_interval", 1000L) * 2L;

        long random_number = min_check_process_ad_interval + (long) (new Random().nextDouble() * (max_check_process_ad_interval - min_check_process_ad_interval));
        AppLogger.logDebug(logTag, "showInterstitialAdWithDelay random_number:" + random_number);
        // The non-cancelable progress dialog covers the wait, and the runnable hides it just
        // before asking MyApplication to show its interstitial, with no completion callback.
        showProgressDialog(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false);
                ((MyApplication) getActivity().getApplicationContext()).showInterstitialAd(null);
            }
        }, random_number);
    }

    /**
     * Uses the undoubled range, 500 to 1000 ms by default; a nextDouble of 0.5 gives 500 + 0.5 ×
     * 500 = 750 ms. Removing earlier callbacks first means repeated calls keep a single pending
     * check, timed from the latest call.
     */
    public void scheduleProcessAdCheck() {

        long min_check_process_ad_interval = AppUtils.getPreference(getActivity(), "min_check_process_ad_interval", 500L);
        long max_check_process_ad_interval = AppUtils.getPreference(getActivity(), "max_check_process_ad_interval", 1000L);

        long random_number = min_check_process_ad_interval + (long) (new Random().nextDouble() * (max_check_process_ad_interval - min_check_process_ad_interval));
        AppLogger.logDebug(logTag, "CheckProcessAd random_number:" + random_number);

        handler.removeCallbacks(processAdRunnable);
        handler.postDelayed(processAdRunnable, random_number);

    }

    /**
     * When direct_add is off, direct_position 0 runs processAd and any other position runs
     * processDirectAd. When direct_add is on, position 0 still runs processAd. Otherwise an ad
     * follows only if MyApplication has a Facebook interstitial loaded and
     * facebook_start_activity_ad is set; then the direct counter is incremented and the ad shows
     * if both AdHelper checks allow it.
     */
    Runnable processAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this runnable, so a check that is already running
            // is not followed by a stale duplicate.
            handler.removeCallbacks(processAdRunnable);

            if (!AdHelper.isAdEnabled(getActivity())) {
                return;
            } else {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (!AppUtils.getPreference(getActivity(), "direct_add", false)) {
                        if (AppUtils.getPreference(getActivity(), "direct_position", 3) == 0) {
                            processAd();
                        } else {
                            processDirectAd();
                        }
                    } else {
                        if (AppUtils.getPreference(getActivity(), "direct_position", 3) == 0) {
                            processAd();
                        } else {
                            MyApplication application = ((MyApplication) getActivity().getApplicationContext());

                            if (application.isFacebookInterstitialLoaded() && AppUtils.getPreference(getActivity(), "facebook_start_activity_ad", false)) {
                                AppLogger.logDebug(logTag, "checkForProcessAd Special Case canShowDirectAd");
                                AdHelper.incrementDirectAdCounter(getActivity());
                                if (AdHelper.canShowDirectAd(getActivity()) && AdHelper.canShowAd(getActivity())) {
                                    AppLogger.logDebug(logTag, "checkForProcessAd showInterstitialAdWithDelay");
                                    showInterstitialAdWithDelay();
                                }
                            }
                        }

                    }
                }

            }


        }
    };

    /**
     * Reports through the callback whether navigation may continue. true is sent when ads are off,
     * when the direct ad is not due (after asking MyApplication to preload one) and when canShowAd
     * refuses. false is sent when offline, when direct_add is off or when direct_position is 0.
     * When an ad is shown, the callback goes to MyApplication.showInterstitialAd, which decides
     * when to call it. If an exception is thrown first, it is logged and the callback is not
     * called here.
     */
    public void checkForProcessAd(final AdCallback callback) {
        try {
            // Cancels a pending timed check so it cannot show a second interstitial around this
            // explicit one.
            handler.removeCallbacks(processAdRunnable);
            if (!AdHelper.isAdEnabled(getActivity())) {
                if (callback != null) {
                    callback.onComplete(true);
                }
            } else {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (!AppUtils.getPreference(getActivity(), "direct_add", false)) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    } else {
                        int ad_data_position_first = AppUtils.getPreference(getActivity(), "direct_position", 3);
                        if (ad_data_position_first != 0) {

                            AppLogger.logDebug(logTag, "processDirectAd: increment counter");
                            // The direct counter advances on every call that reaches this branch,
                            // whether or not an ad ends up shown.
                            AdHelper.incrementDirectAdCounter(getActivity());
                            if (AdHelper.canShowDirectAd(getActivity())) {
                                if (!AdHelper.canShowAd(getActivity())) {
                                    if (callback != null) {
                                        callback.onComplete(true);
                                    }
                                } else {
                                    MyApplication application = ((MyApplication) getActivity().getApplicationContext());
                                    application.showInterstitialAd(callback);
                                }
                            } else {
                                ((MyApplication) getActivity().getApplicationContext()).preloadInterstitialAd();
                                if (callback != null) {
                                    callback.onComplete(true);
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }


    }

    /**
     * Starts the activity for a result, possibly after an interstitial. A null intent or activity
     * means nothing is started; in two branches that case runs scheduleProcessAdCheck or processAd
     * instead, so the call still serves as an ad trigger.
     */
    public void startActivityForResultWithAd(final Activity activity, final Intent intent, final int requestCode) {

        try {

            // Any pending timed check is cancelled so a scheduled ad cannot appear on top of the
            // launch.
            handler.removeCallbacks(processAdRunnable);
            if (!AdHelper.isAdEnabled(getActivity())) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (!AppUtils.getPreference(getActivity(), "direct_add", false)) {
                        if (intent != null && activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            scheduleProcessAdCheck();
                        }
                    } else {
                        int ad_data_position_first = AppUtils.getPreference(getActivity(), "direct_position", 3);
                        if (ad_data_position_first != 0) {

                            AppLogger.logDebug(logTag, "processDirectAd: increment counter");

                            MyApplication application = ((MyApplication) getActivity().getApplicationContext());
                            // With a Facebook interstitial already loaded and
                            // facebook_start_activity_ad set, the activity starts at once, and the
                            // direct counter is not incremented on this path.
                            if (application.isFacebookInterstitialLoaded() && AppUtils.getPreference(getActivity(), "facebook_start_activity_ad", false)) {
                                if (intent != null && activity != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                AdHelper.incrementDirectAdCounter(getActivity());
                                if (AdHelper.canShowDirectAd(getActivity())) {
                                    if (!AdHelper.canShowAd(getActivity())) {
                                        if (intent != null && activity != null) {
                                            activity.startActivityForResult(intent, requestCode);
                                        }
                                    } else {
                                        // The activity is started from the completion callback
                                        // whatever status it reports, so navigation waits for the
                                        // ad but never depends on its outcome.
                                        application.showInterstitialAd(new AdCallback() {
                                            @Override
                                            public void onComplete(boolean status) {
                                                if (intent != null && activity != null) {
                                                    activity.startActivityForResult(intent, requestCode);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // When no direct ad is due, MyApplication preloads one for a
                                    // later launch while this launch proceeds without delay.
                                    application.preloadInterstitialAd();
                                    if (intent != null && activity != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            }
                        } else {
                            if (intent != null && activity != null) {
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                processAd();
                            }
                        }

                    }
                } else {
                    // Offline, the activity starts directly and no counter changes.
                    if (intent != null && activity != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logError(e);
        }

    }

    /**
     * Only asks MyApplication.prepareDirectAd, and only when direct_position is non-zero and the
     * network is available. Any counting happens inside that call.
     */
    public void incrementAdCounter() {

        try {
            int ad_data_position = AppUtils.getPreference(getActivity(), "direct_position", 3);
            if (ad_data_position != 0) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    ((MyApplication) getActivity().getApplicationContext()).prepareDirectAd();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    /**
     * true creates the dialog once and shows it unless the "show_progress" preference, default
     * true, is off or it is already showing. false closes an existing dialog, and a null dialog is
     * left alone.
     */
    private void showProgressDialog(boolean status) {
        try {
            if (status) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the back key cannot dismiss it during an ad wait; every
                    // path that opens it also closes it in a callback or runnable.
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.please_wait));
                        ProgressBar custom_progress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        // The window-based lookups assume custom_dialog_progress contains
                        // txt_message and custom_progress; if either is missing, the exception is
                        // logged and the dialog still shows with the layout defaults.
                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                boolean show_progress = AppUtils.getPreference(getActivity(), "show_progress", true);
                if (show_progress && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }


    }


    /**
     * Uses the same mode scheme as loadBannerAd but reads "add_data", default 2, and
     * "check_previous_load_add_data". A missing id calls AdHelper.incrementDirectAdError instead
     * of resetting the mode. For example, in mode 1 with alternation on, count 3 and percentage 2
     * give a remainder of 1 and pick AdMob.
     */
    private void loadInterstitialAd() {


        try {
            AppLogger.logDebug(logTag, "loadInterstitialAd");
            if (AppUtils.getPreference(getActivity(), "add_data", 2) == 1) {
                if (new AdConfig().getAdmobInterstitialId().length() != 0
                        && new AdConfig().getFacebookInterstitialId().length() != 0) {
                    if (AppUtils.getPreference(getActivity(), "check_previous_load_add_data", false)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getPreference(getActivity(),
                                "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getPreference(getActivity(), "interstitial_ad_percentage", 2);

                        AppLogger.logDebug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        AppLogger.logDebug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            loadGoogleInterstitialAd(false);

                        } else {
                            loadFacebookInterstitialAd(false);
                        }
                    } else {
                        loadGoogleInterstitialAd(false);
                    }
                } else if (new AdConfig().getAdmobInterstitialId().length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else if (new AdConfig().getFacebookInterstitialId().length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else {
                    AppLogger.logDebug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    // The error is recorded for AdHelper's bookkeeping, and no ad is loaded on
                    // this call.
                    AdHelper.incrementDirectAdError(getActivity());
                }
            } else if (AppUtils.getPreference(getActivity(), "add_data", 2) == 2) {
                if (new AdConfig().getAdmobInterstitialId().length() != 0
                        && new AdConfig().getFacebookInterstitialId().length() != 0) {
                    if (AppUtils.getPreference(getActivity(), "check_previous_load_add_data", false)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getPreference(getActivity(),
                                "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getPreference(getActivity(), "interstitial_ad_percentage", 2);

                        AppLogger.logDebug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        AppLogger.logDebug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);

                        // Mode 2 reverses the choice: a non-zero remainder picks Facebook, so
                        // count 3 with percentage 2 loads Facebook here.
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            loadFacebookInterstitialAd(false);
                        } else {
                            loadGoogleInterstitialAd(false);
                        }
                    } else {
                        loadFacebookInterstitialAd(false);
                    }
                } else if (new AdConfig().getFacebookInterstitialId().length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else if (new AdConfig().getAdmobInterstitialId().length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else {
                    AppLogger.logDebug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivity());
                }
            } else if (AppUtils.getPreference(getActivity(), "add_data", 2) == 3) {
                // Modes 3 and 4 use a single network each; any other "add_data" value loads
                // nothing and records no error.
                if (new AdConfig().getFacebookInterstitialId().length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else {
                    AppLogger.logDebug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivity());
                }
            } else if (AppUtils.getPreference(getActivity(), "add_data", 2) == 4) {

                if (new AdConfig().getAdmobInterstitialId().length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else {
                    AppLogger.logDebug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivity());
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }


    }

    /**
     * Opens the progress dialog for the load, destroys any earlier Facebook interstitial so only
     * one exists, and asks for video assets to be cached. On success the ad is shown after a
     * random delay; on failure the same one-retry fallback as the banners applies.
     */
    private void loadFacebookInterstitialAd(final boolean isRetry) {

        AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");

        showProgressDialog(true);

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }

        facebookInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId());

        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                // The dialog is closed and the ad released on dismissal, so the next load creates
                // a new instance.
                showProgressDialog(false);
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                    facebookInterstitialAd = null;
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {

                    AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onError" + adError.getErrorMessage());
                    showProgressDialog(false);
                    if (facebookInterstitialAd != null) {
                        facebookInterstitialAd.destroy();
                        facebookInterstitialAd = null;
                    }
                    Analytics.logEvent(getActivity(), "Facebook", "Interstitial Failed To ReceiveAd");
                    AppLogger.logDebug(AdHelper.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                    // The Facebook-specific error counter is incremented on every failure,
                    // including retries.
                    AdHelper.incrementFacebookDirectAdError(getApplicationContext());
                    // On a first failure in modes 1 or 2, AdMob is tried as a retry, or its error
                    // counter is incremented if it has no id. Other modes retry Facebook once, and
                    // a failed retry ends with only the error counters updated.
                    if (!isRetry) {
                        if (AppUtils.getPreference(getApplicationContext(), "add_data", 2) == 1
                                || AppUtils.getPreference(getApplicationContext(), "add_data", 2) == 2) {
                            if (new AdConfig().getAdmobInterstitialId().length() != 0) {
                                loadGoogleInterstitialAd(true);
                            } else {
                                AppLogger.logDebug(logTag, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                AdHelper.incrementGoogleDirectAdError(getActivity());
                            }
                        } else {
                            Analytics.logEvent(getApplicationContext(), "Facebook", "Interstitial Add Retry");
                            loadFacebookInterstitialAd(true);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                    showProgressDialog(false);
                    try {
                        Analytics.logEvent(getActivity(), "Facebook", "Interstitial Add Displayed");
                        // Loaded, shown and timestamp records are written when the ad loads,
                        // before it is actually displayed after the delay below.
                        AdHelper.recordAdLoaded(getActivity());
                        AdHelper.recordInterstitialShown(getActivity());
                        // Wall-clock time of the last interstitial load, stored for code that
                        // reads "previous_load_add_timemills".
                        AppUtils.setPreference(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                        showFacebookInterstitialWithDelay();
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {

                    AppLogger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                    showProgressDialog(false);
                    Analytics.logEvent(getActivity(), "Facebook", "Interstitial Add Clicked");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

        });

        facebookInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Uses the same doubled random range as showInterstitialAdWithDelay, 1000 to 2000 ms with the
     * defaults, and covers the wait with the progress dialog.
     */
    private void showFacebookInterstitialWithDelay() {
        long min_check_process_ad_interval = AppUtils.getPreference(getActivity(), "min_check_process_ad_interval", 500L) * 2L;
        long max_check_process_ad_interval = AppUtils.getPreference(getActivity(), "max_check_process_ad_interval", 1000L) * 2L;

        long random_number = min_check_process_ad_interval + (long) (new Random().nextDouble() * (max_check_process_ad_interval - min_check_process_ad_interval));
        AppLogger.logDebug(logTag, "random_number:" + random_number);
        showProgressDialog(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false);
                // At run time the ad is shown only if it still exists, is loaded and has not been
                // invalidated; otherwise the runnable just closes the dialog.
                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                    if (facebookInterstitialAd.isAdInvalidated()) {
                        return;
                    } else {
                        facebookInterstitialAd.show();
                    }
                }

            }
        }, random_number);
    }

    /**
     * Creates a new AdMob interstitial on every call and shows it as soon as it loads, with no
     * random delay. Failures follow the same one-retry fallback to Facebook as the other loaders.
     */
    private void loadGoogleInterstitialAd(final boolean isRetry) {

        AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd Ad Loading >>isRetry:" + isRetry);

        showProgressDialog(true);

        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(new AdConfig().getAdmobInterstitialId());
        adMobInterstitialAd.loadAd(buildAdRequest());

        adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdLoaded");

                    showProgressDialog(false);
                    Analytics.logEvent(getActivity(), "Admob", "Interstitial Add Displayed");
                    AdHelper.recordAdLoaded(getActivity());
                    AdHelper.recordInterstitialShown(getActivity());
                    AppUtils.setPreference(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    // Shown directly from onAdLoaded; the dialog was closed first so it does not
                    // sit above the ad.
                    adMobInterstitialAd.show();

                } catch (Exception e) {
                    AppLogger.logError(e);
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdOpened");
                    showProgressDialog(false);
                    // As with the banner, onAdOpened is the event logged as an interstitial click.
                    Analytics.logEvent(getActivity(), "Admob", "Interstitial Add Clicked");
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdClosed");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdImpression");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdLeftApplication");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    AppLogger.logDebug(logTag, "Interstitial loadGoogleInterstitialAd:onAdFailedToLoad >>" + errorCode);
                    showProgressDialog(false);
                    Analytics.logEvent(getActivity(), "Admob", "Interstitial Failed To ReceiveAd");
                    AppLogger.logDebug(AdHelper.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                    // The AdMob error counter is incremented on every failure, including the
                    // retry.
                    AdHelper.incrementGoogleDirectAdError(getApplicationContext());
                    // A first failure in modes 1 or 2 falls back to Facebook if its id exists,
                    // otherwise the Facebook error counter is incremented. Other modes retry AdMob
                    // once.
                    if (!isRetry) {
                        if (AppUtils.getPreference(getApplicationContext(), "add_data", 2) == 1
                                || AppUtils.getPreference(getApplicationContext(), "add_data", 2) == 2) {
                            if (new AdConfig().getFacebookInterstitialId().length() != 0) {
                                loadFacebookInterstitialAd(true);
                            } else {
                                AppLogger.logDebug(logTag, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                                AdHelper.incrementFacebookDirectAdError(getActivity());
                            }
                        } else {
                            Analytics.logEvent(getApplicationContext(), "Admob", "Interstitial Add Retry");
                            loadGoogleInterstitialAd(true);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        });

    }


    /**
     * Every AdMob request registers ShareHelper.TEST_DEVICE_ID as a test device and marks the
     * request as not child-directed.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(ShareHelper.TEST_DEVICE_ID)
                .tagForChildDirectedTreatment(false)
                .build();
    }

    /**
     * When neither permission shows a rationale, the first call records that it has asked and
     * requests both permissions. Every later call in that state opens the app settings through
     * permissionHelper instead of showing the system prompt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int requestCode) {

        boolean isFirstTimePermission = AppUtils.getPreference(getActivity(), "firstTimePermission", true);
        // If a rationale applies to write or to read, both are requested again, as the first time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            } else {
                if (isFirstTimePermission) {
                    // The flag is stored before the request, so it stays false even if the user
                    // dismisses the system dialog without answering.
                    AppUtils.setPreference(getActivity(), "firstTimePermission", false);

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                } else {

                    permissionHelper.openAppSettings(getActivity());
                }
            }


        }
    }

    /**
     * && binds tighter than ||, so this is true below API 23, where permissions are granted at
     * install time, or when both write and read storage are granted; example: API 28 with only
     * write granted gives false.
     */
    public boolean hasStoragePermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
