// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd. There is no ad server here: a
 * load answers "No fill" through the listener, posted to the main looper, unless a test has
 * called setFill(true) before the load. A shown ad reports displayed, then dismissed (nothing is
 * drawn), and is invalidated: each load is shown at most once.
 */
public class InterstitialAd implements Ad {

    private static boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Test hook: whether later loads fill. Nothing in the app calls it.
     */
    public static void setFill(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer is decided when the request is made and delivered on the main looper, never
     * from inside this call. A destroyed ad gets no answer.
     */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        final boolean filled = fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (filled) {
                    loaded = true;
                    shown = false;
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed || shown;
    }

    /**
     * Returns false, reporting nothing, when no valid ad is loaded.
     */
    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            return false;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
