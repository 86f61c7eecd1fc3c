// Stand-in for Facebook Audience Network (an ad service, not served here): what its interstitial and
// rewarded video share. A load reports loaded on the main looper; a show plays the ad there.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    L listener;
    private boolean loaded;

    public void loadAd() {
        mainHandler.post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        loaded = false;
        mainHandler.post(this::play);
    }

    // The ad's callbacks from display to close.
    abstract void play();

    public void destroy() {
    }
}
