// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network SDK's banner AdView. There is no ad server here: a
 * load answers "No fill" through the listener, posted to the main looper, unless a test has
 * called setFill(true) before the load. A filled banner is this view showing the word "Ad".
 */
public class AdView extends RelativeLayout implements Ad {

    private static boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    /**
     * Test hook: whether later loads fill. Nothing in the app calls it.
     */
    public static void setFill(boolean fill) {
        AdView.fill = fill;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer is decided when the request is made and delivered on the main looper, never
     * from inside this call. A destroyed view gets no answer.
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
                    removeAllViews();
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setGravity(Gravity.CENTER);
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            adSize.height, getResources().getDisplayMetrics());
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
