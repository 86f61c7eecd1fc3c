// Stand-in for the AppLovin MAX SDK (an ad service, not served here): a load reports loaded on the main
// looper; a show plays the ad through its callbacks: displayed, revenue 0, then hidden. One full-screen ad
// is on screen at a time: a show asked for meanwhile fails to display.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    protected final MaxAd ad;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private static boolean onScreen;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    protected MaxInterstitialAd(String adUnitId, MaxAdFormat format) {
        ad = new MaxAd(adUnitId, format);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (onScreen) {
            mainHandler.post(() -> listener.onAdDisplayFailed(ad, () -> "Another full-screen ad is on screen"));
            return;
        }
        onScreen = true;
        ready = false;
        mainHandler.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            play();
            onScreen = false;
            listener.onAdHidden(ad);
        });
    }

    // What happens between display and close; a rewarded ad plays its video here.
    protected void play() {
    }
}
