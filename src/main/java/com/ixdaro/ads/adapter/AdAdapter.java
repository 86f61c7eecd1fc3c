/*
 * Base adapter that each ad network extends, holding per-format loaded and loading flags, stored
 * callbacks, the ad-unit config and two retry timers. Subclasses override the load, show and hide
 * hooks, and the ready checks call those hooks. Call setActivity before startAds, because startAds
 * and both retry schedulers return without loading when no activity is set. Retry timers fire on a
 * Timer thread and post the load back to the UI thread. Loads finish asynchronously, so a ready
 * check that starts a load still returns the old flag.
 */
package com.ixdaro.ads.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixdaro.HttpUtils;
import com.ixdaro.ads.AdManager.AdListener2;
import com.ixdaro.ads.config.AdConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdAdapter {

    protected static final String TAG = "AdManager";

    protected Activity activity;
    /**
     * Each format has a Loaded and Loading pair: Loaded means an ad is ready to show, and Loading
     * means a request is in flight. Subclasses test Loading to ignore repeat load calls until the
     * SDK reports success or error.
     */
    protected boolean bannerLoaded = false; // banner 加载状态
    protected boolean interLoaded = false; // inter 加载状态
    protected boolean videoLoaded = false; // video 加载状态
    protected boolean nativeLoaded = false; // native 加载状态
    protected boolean splashLoaded = false;
    protected boolean popupLoaded = false;
    protected boolean exitLoaded = false;
    protected boolean bannerLoading = false;
    protected boolean interLoading = false;
    protected boolean videoLoading = false;
    protected boolean nativeLoading = false;
    protected boolean splashLoading = false;
    protected boolean popupLoading = false;
    protected boolean exitLoading = false;

    protected AdListener2 bannerCallback;
    protected AdListener2 interCallback;
    protected AdListener2 videoCallback;
    protected AdListener2 nativeCallback;
    protected AdListener2 splashCallback;
    protected AdListener2 popupCallback;
    protected AdListener2 exitCallback;
    /**
     * Set when a banner was asked for, so a subclass can add the banner once a load finishes.
     * videoRewarded holds whether the current rewarded video was watched to the end.
     */
    protected boolean bannerShowing = false;
    protected boolean videoRewarded = false;
    protected boolean started = false;
    protected boolean debug = false;
    protected boolean disabled = false;

    /**
     * Holds the per-format unit ids that the subclass load methods read. An empty or null id makes
     * them skip the request.
     */
    public AdConfig config = new AdConfig();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private Timer bannerTimer;
    private int bannerRetryCount;

    /**
     * Each call waits twice as long as the one before, 2^count seconds: with count 1, 2 and 3 the
     * waits are 2 s, 4 s and 8 s. Any pending retry is cancelled first, so only one banner timer
     * exists at a time.
     */
    public void scheduleBannerRetry() {
        cancelBannerRetry();
        if (activity == null) {
            return;
        }

        // The count goes up before the delay is computed, so the first wait is 2 s rather than 1
        // s. startAds reads this count as well.
        bannerRetryCount += 1;
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the load is posted to the UI
                // thread, where the SDK objects and flags are used.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
            }
        }, (int) Math.pow(2.0, bannerRetryCount) * 1000);
    }

    private void cancelBannerRetry() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    /**
     * Sets started even without an activity. In that case nothing is loaded and onAdsStarted is
     * not called.
     */
    public void startAds() {
        cancelBannerRetry();
        started = true;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBanner();
                loadInterstitial();
                loadNative();
                loadVideo();
                loadPopup();
                loadExit();
                // onAdsStarted runs here only while no banner retry has ever been scheduled (count
                // still 0).
                if (bannerRetryCount == 0) {
                    onAdsStarted();
                }
            }
        });
    }

    /**
     * The ready checks share one pattern: if the flag is false they start a load and return the
     * flag unchanged. A first call gives false, and a later call after the SDK's load callback
     * gives true.
     */
    public boolean isBannerReady() {
        if (!bannerLoaded) {
            loadBanner();
        }
        return bannerLoaded;
    }

    public boolean isInterReady() {
        if (!interLoaded) {
            loadInterstitial();
        }
        return interLoaded;
    }

    public boolean isVideoReady() {
        if (!videoLoaded) {
            loadVideo();
        }
        return videoLoaded;
    }

    public boolean isNativeReady() {
        if (!nativeLoaded) {
            loadNative();
        }
        return nativeLoaded;
    }

    public boolean isPopupReady() {
        if (!popupLoaded) {
            loadPopup();
        }
        return popupLoaded;
    }

    public boolean isExitReady() {
        if (!exitLoaded) {
            loadExit();
        }
        return exitLoaded;
    }

    /**
     * Splash has no load method, so an unloaded splash triggers the onAdsStarted hook instead.
     */
    public boolean isSplashReady() {
        if (!splashLoaded) {
            onAdsStarted();
        }
        return splashLoaded;
    }

    private Timer interTimer;
    private int interRetryCount;

    /**
     * Capped at 10 attempts with waits of 2, 4, … up to 1024 s. After the tenth, further errors
     * schedule nothing until resetInterRetry sets the count back to 0.
     */
    public void scheduleInterRetry() {
        cancelInterRetry();
        if (interRetryCount >= 10 || activity == null) {
            return;
        }

        interRetryCount += 1;
        interTimer = new Timer();
        interTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                });
            }
        }, (int) Math.pow(2.0, interRetryCount) * 1000);
    }

    private void cancelInterRetry() {
        if (interTimer != null) {
            interTimer.cancel();
            interTimer = null;
        }
    }

    /**
     * Called after a successful load so the next failure starts again at a 2 s wait.
     */
    public void resetInterRetry() {
        interRetryCount = 0;
        cancelInterRetry();
    }

    /**
     * Default for networks without deferred links: answers null at once, on the calling thread.
     */
    public void fetchDeferredLink(HttpUtils.Callback<JSONObject> callback) {
        callback.onResult(null);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                 外部调用的接口
    ///////////////////////////////////////////////////////////////////////////

    public String getName() {
        return "Base";
    }

    public boolean supportsPlatform() {
        return false;
    }

    public boolean isOverseas() {
        return false;
    }

    public boolean isFloatReady() {
        return false;
    }

    public boolean isBoxReady() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void showSplash(AdListener2 callback) {

    }

    public void showBanner(AdListener2 callback) {

    }

    public void showInterstitial(AdListener2 callback) {

    }

    public void showVideo(AdListener2 callback) {

    }

    public void showNative(ViewGroup adParent, AdListener2 callback) {

    }

    public void showCustomNative(ViewGroup adParent, AdListener2 callback) {

    }

    public void showSplashNative(ViewGroup adParent, AdListener2 callback) {

    }

    public void showFloat(ViewGroup adParent, AdListener2 callback) {

    }

    public void showBox(ViewGroup adParent, AdListener2 callback) {

    }

    public void hideSplash() {

    }

    public void hideBanner() {

    }

    public void hideInterstitial() {

    }

    public void hideVideo() {
    }

    public void hideNative() {
    }

    public void hidePopup() {
    }

    public void hideFloat() {
    }

    public void hideBox() {
    }

    /**
     * Hook with no default work. startAds and isSplashReady call it.
     */
    public void onAdsStarted() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Stops queued retries so no timer calls a load method after teardown. Overrides call this
     * before releasing their SDK objects.
     */
    public void onDestroy() {
        cancelBannerRetry();
        cancelInterRetry();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                 内部接口实现
    ///////////////////////////////////////////////////////////////////////////

    public void loadBanner() {
    }

    public void loadInterstitial() {
    }

    public void loadVideo() {
    }

    public void loadNative() {
    }

    public void loadPopup() {
    }

    public void loadExit() {
    }

    public void loadFloatAds() {
    }

    public void loadBoxAds() {
    }
}
