/*
 * Stand-in for Audience Network's banner AdView. No ad is fetched: loadAd() makes the view a plain
 * empty banner of its size and reports onAdLoaded (posted to the main thread, as a load finishes
 * later than it starts), so the app's show-and-hide rules run.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        destroyed = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                float density = getResources().getDisplayMetrics().density;
                setMinimumHeight(Math.round(adSize.getHeight() * density));
                if (adListener != null) adListener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
