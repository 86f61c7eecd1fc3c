/*
 * Connects the Facebook Audience Network SDK to the AdAdapter contract for banner, interstitial,
 * rewarded video and native ads, and reads deferred app links. Each load method builds a fresh SDK
 * ad object with a listener, and that listener updates the shared Loaded and Loading flags and
 * forwards show, click and close events to the callback stored by the matching show method. When a
 * show method finds no ready ad, it starts a load. For banner and native ads the load listener
 * finishes the show later, while interstitial and video need the caller to call show again.
 * Interstitial errors use the base class's capped retry timer. Closing or hiding an interstitial,
 * video, banner or native ad starts loading the next one.
 */
package com.ixdaro.ads2;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.HttpUtils;
import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.AdManager.AdListener2;
import com.ixdaro.ads.adapter.AdAdapter;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdManager extends AdAdapter {

    private static final String NETWORK_NAME = "Facebook";
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd videoAd;
    private NativeAd nativeAd;
    /**
     * The caller's ViewGroup from showNative. It is kept so a native load that finishes later can
     * fill it, and so hideNative can clear and detach it.
     */
    private ViewGroup nativeContainer;

    static {
        // Runs once, when the class is initialised, and registers one shared instance with
        // AdManager. Loading this class is what makes the network available.
        AdManager.getInstance().addAd(new FacebookAdManager());
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supportsPlatform() {
        return true;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        if (debug) Log.i(TAG, "[Facebook] Init Ad - " + config.toString());
        // Runs the SDK initialisation on every setActivity call.
        AudienceNetworkAds.initialize(activity);
    }

    @Override
    public void showBanner(AdListener2 callback) {
        if (debug) Log.i(TAG, "[Facebook] showBanner");
        // Recorded before any load so the banner listener's onAdLoaded knows a show is still
        // pending.
        bannerShowing = true;
        bannerCallback = callback;
        if (bannerAd != null) {
            // An Android view that still has a parent cannot be added elsewhere, so the banner is
            // detached before it is added to the content view.
            HttpUtils.removeFromParent(bannerAd);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Because | binds tighter than ?:, a top banner gets TOP alone, while a bottom banner
            // gets BOTTOM combined with horizontal centring.
            fp.gravity = AdManager.getInstance().bannerTop ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerAd, fp);
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            loadBanner();
        }
    }

    @Override
    public void hideBanner() {
        if (debug) Log.i(TAG, "[Facebook] hideBanner");
        bannerShowing = false;
        // The visibility check makes a second hide do nothing: no duplicate close callback and no
        // extra reload.
        if (bannerAd != null && bannerAd.getVisibility() == View.VISIBLE) {
            HttpUtils.removeFromParent(bannerAd);
            bannerAd.setVisibility(View.GONE);
            if (bannerCallback != null) {
                bannerCallback.onAdClose(new JSONObject());
                bannerCallback = null;
            }
            // The same AdView is reloaded right after hiding. Marking it loading keeps loadBanner
            // from replacing it while that request runs.
            bannerLoaded = false;
            bannerLoading = true;
            bannerAd.loadAd();
        }
    }

    @Override
    public void showInterstitial(AdListener2 callback) {
        if (debug) Log.i(TAG, "[Facebook] showInter");
        interCallback = callback;
        if (interstitialAd != null) {
            // An ad that has loaded but been invalidated is treated as not ready and reloaded
            // instead of shown.
            if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            } else {
                // The stored callback stays, but the load listener does not show the ad when it
                // arrives, so the caller has to call showInterstitial again.
                interLoading = true;
                interstitialAd.loadAd();
            }
        } else {
            loadInterstitial();
        }
    }

    @Override
    public boolean isVideoReady() {
        if (debug) Log.i(TAG, "[Facebook] isVideoReady:" + videoLoaded);
        // An existing video that is loaded or still loading returns the flag without starting
        // another request. Only a missing ad, or one that last failed, triggers loadVideo.
        if (videoAd != null && (videoLoaded || videoLoading)) {
            return videoLoaded;
        } else {
            loadVideo();
        }
        return videoLoaded;
    }

    @Override
    public void showVideo(AdListener2 callback) {
        if (debug) Log.i(TAG, "[Facebook] showVideo");
        videoCallback = callback;
        if (videoAd != null && videoAd.isAdLoaded() && !videoAd.isAdInvalidated()) {
            videoAd.show();
        } else {
            // Like the interstitial, a video that loads later is not shown automatically. The
            // caller polls isVideoReady and calls showVideo again.
            loadVideo();
        }
    }

    @Override
    public void showNative(ViewGroup adParent, AdListener2 callback) {
        if (debug) Log.i(TAG, "[Facebook] showNative");
        nativeContainer = adParent;
        nativeCallback = callback;
        // Without a loaded ad this only starts a load. The listener may later call back into this
        // method with the stored container and callback.
        if (nativeAd == null || !nativeLoaded) {
            loadNative();
        } else {
            // The previous registration and child views are removed first, so showing again does
            // not stack views or register the container twice.
            nativeAd.unregisterView();
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaParams.gravity = Gravity.CENTER;
            // The media view fills the container and serves as the ad's media, while the options
            // view sits in the bottom-end corner.
            MediaView adIcon = new MediaView(activity);
            nativeContainer.addView(adIcon, mediaParams);


            FrameLayout.LayoutParams optionsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsParams.gravity = Gravity.BOTTOM | Gravity.END;
            NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            nativeContainer.addView(adOptionsView, optionsParams);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeContainer);
            // The whole container is the clickable area, so a tap anywhere on it counts as a click
            // on the ad.
            nativeAd.registerViewForInteraction(nativeContainer, adIcon, clickableViews);
            if (nativeCallback != null) {
                // onAdShow is sent as soon as the views are built, not from the SDK's impression
                // event, which here only logs.
                nativeCallback.onAdShow(new JSONObject());
            }
        }
    }

    @Override
    public void hideNative() {
        if (debug) Log.i(TAG, "[Facebook] hideNative");
        if (nativeContainer != null) {
            nativeContainer.setVisibility(View.GONE);
            nativeContainer.removeAllViews();
            // The caller's container is detached from its own parent as well, so a later
            // showNative needs a container that is attached again.
            HttpUtils.removeFromParent(nativeContainer);
            nativeContainer = null;
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
                // A destroyed ad reports no more, so a load in flight ends here.
                nativeLoading = false;
            }
            if (nativeCallback != null) {
                nativeCallback.onAdClose(new JSONObject());
                nativeCallback = null;
            }
            // A new native ad is requested right away. nativeContainer is now null, so the load
            // listener will not show it by itself.
            loadNative();
        }
    }

    @Override
    public void onDestroy() {
        if (debug) Log.i(TAG, "[Facebook] onDestroy");
        // The base cancels the retry timers first, so no retry can create a new SDK object after
        // these are destroyed.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void loadBanner() {
        // Repeat calls while a banner request runs, or while ads are disabled, are ignored.
        if (bannerLoading || disabled) {
            return;
        }
        if (debug) Log.i(TAG, "[Facebook] loadBannerAds");
        if (config.bannerId == null || config.bannerId.isEmpty()) {
            return;
        }
        // Each accepted call builds a new AdView with a 50 dp height and replaces the field. The
        // listener below reads the field, so it always refers to the newest banner.
        bannerAd = new AdView(activity, config.bannerId, AdSize.BANNER_HEIGHT_50);
        AdView.AdViewLoadConfig loadConfig = bannerAd.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i(TAG, "[Facebook - BannerAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                        bannerLoaded = false;
                        bannerLoading = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - BannerAd] onAdLoaded");
                        bannerLoaded = true;
                        bannerLoading = false;
                        // Completes a showBanner that was called before any ad had loaded. The
                        // parent check keeps a shown banner from being added twice.
                        if (bannerShowing && bannerAd.getParent() == null) {
                            showBanner(bannerCallback);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - BannerAd] onAdClicked");
                        if (bannerCallback != null) {
                            bannerCallback.onAdClick(new JSONObject());
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - BannerAd] onLoggingImpression");
                        if (bannerCallback != null) {
                            bannerCallback.onAdShow(new JSONObject());
                        }
                    }
                })
                .build();
        // Flags are set before loadAd so a load method called again from inside a listener is
        // already blocked by the loading check.
        bannerLoaded = false;
        bannerLoading = true;
        bannerAd.loadAd(loadConfig);
    }

    @Override
    public void loadInterstitial() {
        // Also reached from the retry timer, so a retry that fires while a reload is already
        // running does nothing.
        if (interLoading || disabled) {
            return;
        }
        if (debug) Log.i(TAG, "[Facebook] loadInterAds");
        if (config.interId == null || config.interId.isEmpty()) {
            return;
        }
        interstitialAd = new InterstitialAd(activity, config.interId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd
                .buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - InterAd] onInterstitialDisplayed");
                        if (interCallback != null) {
                            interCallback.onAdShow(new JSONObject());
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - InterAd] onInterstitialDismissed");
                        if (interCallback != null) {
                            interCallback.onAdClose(new JSONObject());
                            interCallback = null;
                        }
                        // The next interstitial is requested on the same object as soon as one is
                        // dismissed, so a later showInterstitial can find it ready.
                        interLoaded = false;
                        interLoading = true;
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i(TAG, "[Facebook - InterAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                        interLoaded = false;
                        interLoading = false;
                        // With the base cap, failures retry after 2, 4, … 1024 s, ten times at
                        // most, until a success resets the count.
                        scheduleInterRetry();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - InterAd] onAdLoaded");
                        interLoaded = true;
                        interLoading = false;
                        // A successful load clears the retry state and cancels any pending retry
                        // timer.
                        resetInterRetry();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - InterAd] onAdClicked");
                        if (interCallback != null) {
                            interCallback.onAdClick(new JSONObject());
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - InterAd] onLoggingImpression");
                    }
                }).build();
        interLoaded = false;
        interLoading = true;
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void loadVideo() {
        // Unlike banner and interstitial, only the loading flag blocks a video load.
        if (videoLoading) {
            return;
        }
        if (debug) Log.i(TAG, "[Facebook] loadRewardAds");
        if (config.videoId == null || config.videoId.isEmpty()) {
            return;
        }
        videoAd = new RewardedVideoAd(activity, config.videoId);
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = videoAd
                .buildLoadAdConfig()
                .withAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        if (debug) Log.i(TAG, "[Facebook - VideoAd] onRewardedVideoCompleted");
                        // Set only when the video plays to the end. It is read when the video
                        // closes.
                        videoRewarded = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - VideoAd] onLoggingImpression");
                        // Cleared at each impression so a reward from an earlier video cannot
                        // carry over to this one.
                        videoRewarded = false;
                        if (videoCallback != null) {
                            videoCallback.onAdShow(new JSONObject());
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        if (debug) Log.i(TAG, "[Facebook - VideoAd] onRewardedVideoClosed");
                        if (videoCallback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                // The close result carries the reward flag as "Status": a video
                                // closed before onRewardedVideoCompleted reports false, and one
                                // watched to the end reports true.
                                json.put("Status", videoRewarded);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            videoCallback.onAdClose(json);
                            videoCallback = null;
                        }
                        // videoLoading is already false after the earlier onAdLoaded, so this call
                        // builds a new RewardedVideoAd for the next show.
                        loadVideo();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i(TAG, "[Facebook - VideoAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                        videoLoaded = false;
                        videoLoading = false;
                        // No retry is scheduled for video errors. The next isVideoReady or
                        // showVideo call starts a new load.
                        videoRewarded = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - VideoAd] onAdLoaded");
                        videoLoaded = true;
                        videoLoading = false;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - VideoAd] onAdClicked");
                        if (videoCallback != null) {
                            videoCallback.onAdClick(new JSONObject());
                        }
                    }
                }).build();
        videoLoaded = false;
        videoLoading = true;
        videoAd.loadAd(loadAdConfig);
    }

    @Override
    public void loadNative() {
        // Blocks a second request while one is in flight. hideNative clears this flag when it
        // destroys an ad mid-load.
        if (nativeLoading) {
            return;
        }
        if (debug) Log.i(TAG, "[Facebook] loadNativeAds");
        if (config.nativeId == null || config.nativeId.isEmpty()) {
            return;
        }
        nativeAd = new NativeAd(activity, config.nativeId);
        NativeAdBase.NativeLoadAdConfig loadConfig = nativeAd
                .buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - NativeAd] onMediaDownloaded");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i(TAG, "[Facebook - NativeAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                        nativeLoading = false;
                        nativeLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - NativeAd] onAdLoaded");
                        nativeLoading = false;
                        nativeLoaded = true;
                        // A pending showNative is completed only when its container is not VISIBLE
                        // (hidden or gone). A container left visible is not filled here.
                        if (nativeContainer != null && nativeContainer.getVisibility() != View.VISIBLE) {
                            showNative(nativeContainer, nativeCallback);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - NativeAd] onAdClicked");
                        if (nativeCallback != null) {
                            nativeCallback.onAdClick(new JSONObject());
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug) Log.i(TAG, "[Facebook - NativeAd] onLoggingImpression");
                    }
                }).build();
        nativeLoaded = false;
        nativeLoading = true;
        nativeAd.loadAd(loadConfig);
    }

    @Override
    public void fetchDeferredLink(HttpUtils.Callback<JSONObject> callback) {
        // Uses the Unity activity, not the activity field, so this works even before setActivity is
        // called.
        AppLinkData.fetchDeferredAppLinkData(UnityPlayer.currentActivity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                // A null result means the SDK found no deferred link, and the callback gets null
                // just like the base adapter.
                if (appLinkData == null) {
                    callback.onResult(null);
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("Ref", appLinkData.getRef());
                        Uri uri = appLinkData.getTargetUri();
                        if (uri != null) {
                            json.put("TargetUrl", uri.toString());

                            // "tags" is expected to hold a JSON object. Each top-level key is
                            // forwarded as a parameter of the "st_network_dl" analytics event.
                            // Tags that are not a JSON object send no event.
                            String tags = uri.getQueryParameter("tags");
                            if (!TextUtils.isEmpty(tags)) {
                                try {
                                    // For tags {"campaign":"a","level":3} the event gets the
                                    // parameters campaign="a" and level=3. Nested values are
                                    // passed on as JSON objects.
                                    JSONObject obj = new JSONObject(tags);
                                    Iterator<String> keys = obj.keys();
                                    HashMap<String, Object> map = new HashMap<>();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        map.put(key, obj.get(key));
                                    }
                                    AnalyticsManager.getInstance().reportEvent("", "st_network_dl", map);
                                } catch (JSONException e) {
                                }
                            }
                        } else {
                            // On Android, putting a null value removes the key, so with no target
                            // URI the result has no TargetUrl entry at all.
                            json.put("TargetUrl", null);
                        }
                        // A null promotion code or app-link payload likewise leaves its key out.
                        json.put("PromotionCode", appLinkData.getPromotionCode());
                        json.put("AppLinkData", appLinkData.getAppLinkData());
                    } catch (JSONException e) {

                    }
                    // If a put fails, the keys added before the failure are kept and the callback
                    // still gets that partial object.
                    callback.onResult(json);
                }
            }
        });
    }
}
