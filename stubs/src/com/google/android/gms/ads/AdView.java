// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner AdView. There is no ad server here: a load
 * answers ERROR_CODE_NO_FILL through the listener, posted to the main looper, unless a test has
 * called setFill(true) before the load. A filled banner is this view showing the word "Ad".
 */
public class AdView extends FrameLayout {

    private static boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Test hook: whether later loads fill. Nothing in the app calls it.
     */
    public static void setFill(boolean fill) {
        AdView.fill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer is decided when the request is made and delivered on the main looper, never
     * from inside this call. A destroyed view gets no answer.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean filled = fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (filled) {
                    removeAllViews();
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setGravity(Gravity.CENTER);
                    addView(label, new LayoutParams(toPixels(adSize.width), toPixels(adSize.height)));
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private int toPixels(int dp) {
        if (dp < 0) {
            return LayoutParams.MATCH_PARENT;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * There is no refresh to stop here, so pause and resume change nothing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
