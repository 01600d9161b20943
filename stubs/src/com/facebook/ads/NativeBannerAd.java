// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeBannerAd. There is no ad server here: a
 * load answers "No fill" through the listener, posted to the main looper, unless a test has
 * called setFill(true) before the load.
 */
public class NativeBannerAd implements Ad {

    private static boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Test hook: whether later loads fill. Nothing in the app calls it.
     */
    public static void setFill(boolean fill) {
        NativeBannerAd.fill = fill;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer is decided when the request is made and delivered on the main looper, never
     * from inside this call. A destroyed ad gets no answer.
     */
    public void loadAd() {
        final boolean filled = fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (filled) {
                    loaded = true;
                    adListener.onAdLoaded(NativeBannerAd.this);
                } else {
                    adListener.onError(NativeBannerAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is registered by this stand-in, so there is nothing to release.
     */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
