/*
 * Adapts AppLovin MAX banner, interstitial and rewarded ads to the AdAdapter contract that the
 * app's ad controller drives. setActivity starts the SDK when an app key is configured and calls
 * startAds once the SDK reports it is ready. Each load method checks the inherited started and
 * loading flags, builds an ad object with a listener and marks that format as loading. SDK
 * callbacks update the loaded and loading flags and pass show, click and close events to the
 * listener saved by the matching show method. Interstitial and rewarded closes start the next
 * load, and each paid impression is reported twice to the analytics manager.
 */
package com.ixdaro.ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ixdaro.HttpUtils;
import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.AdManager.AdListener2;
import com.ixdaro.ads.adapter.AdAdapter;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds one live ad object per format in the fields below, and the load methods replace these
 * objects.
 */
public class MaxAdProvider extends AdAdapter {
    /**
     * Returned by getName, used as the prefix of every log line, and sent as the "sdk" value in
     * revenue reports.
     */
    private static final String NETWORK_NAME = "MAX";

    // Registers this provider with the shared ad controller when the class is loaded
    static {
        AdManager.getInstance().addAd(new MaxAdProvider());
    }

    /**
     * The current banner view. loadBanner destroys it and builds a new one, and onDestroy destroys
     * it. It stays null until the first banner load gets past its guards.
     */
    private MaxAdView bannerView;
    /**
     * A new instance is made on each loadInterstitial. It is null before the first load, which
     * showInterstitial checks before calling isReady.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Fetched through MaxRewardedAd.getInstance for the configured video unit id. isVideoReady
     * treats null as a reason to start a load.
     */
    private MaxRewardedAd rewardedAd;

    private static final int RETRY_LIMIT = 100;

    @Override
    public String getName() {
        return NETWORK_NAME;
    }


    /**
     * Pixel height set in loadBanner and reused by showBanner for its layout params. It is zero
     * until the first banner view is built.
     */
    private int bannerHeight;

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] Init Ad - " + config.toString());
        }
        // An empty or null app key returns before any SDK setup, so startAds is never called from
        // this path.
        if (TextUtils.isEmpty(config.appKey))
            return;

        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // The mediation provider is set on the shared SDK instance before initializeSdk runs.
        sdk.setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - Init] onSdkInitialized : " + configuration.getConsentDialogState());
                }
                // startAds runs only from this callback, after the SDK has reported that it is
                // initialized.
                startAds();
            }
        });

    }

    @Override
    public boolean supportsPlatform() {
        return true;
    }

    /**
     * Builds two reports from the same revenue value, passing each map to reportEvent with a
     * different destination key. The first map has a fixed "USD" currency and the format label.
     * The second adds NETWORK_NAME as sdk and the network's placement id. Only the banner calls
     * this method, which is why its log tag says BannerAd; the interstitial and rewarded listeners
     * build the same two maps inline.
     */
    private void trackAdRevenue(MaxAd ad) {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdRevenuePaid : " + ad.toString());
        }
        HashMap<String, Object> params0 = new HashMap<>();
        params0.put("value", ad.getRevenue());
        params0.put("currency", "USD");
        params0.put("ad_network", ad.getNetworkName());
        params0.put("ad_format", ad.getFormat().getLabel());
        AnalyticsManager.getInstance().reportEvent("Google", "iaa_revenue", params0);

        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("value", ad.getRevenue());
        params1.put("sdk", NETWORK_NAME);
        params1.put("ad_network", ad.getNetworkName());
        params1.put("ad_type", ad.getFormat().getLabel());
        params1.put("placement_id", ad.getNetworkPlacement());
        AnalyticsManager.getInstance().reportEvent("Adjust", "kljys9", params1);
    }

    @Override
    public void loadBanner() {
        // Returns before start, while disabled, or while a banner load is in flight. The in-flight
        // check keeps a second MaxAdView from being built before the first one reports back.
        if (!started || bannerLoading || disabled)
            return;

        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] loadBannerAds");
        }

        if (TextUtils.isEmpty(config.bannerId))
            return;

        // The old view is destroyed before it is replaced, so only one banner view is held at a
        // time.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        bannerView = new MaxAdView(config.bannerId, activity);
        // 50 dp in pixels. For example 50 * 2.75 = 137.5 truncates to 137 px.
        bannerHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // The first layout params span the full screen width in pixels. showBanner swaps them for
        // MATCH_PARENT width when it attaches the view.
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, bannerHeight));
        bannerView.setExtraParameter("adaptive_banner", "true");
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdExpanded");
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdCollapsed");
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdLoaded");
                }

                // Loading ends here, and only onAdLoadFailed or a new loadBanner clears
                // bannerLoaded.
                bannerLoaded = true;
                bannerLoading = false;
                // With no show pending, auto-refresh stops, so a hidden preloaded banner keeps its
                // ad without reloading.
                if (!bannerShowing) bannerView.stopAutoRefresh();

                // A showBanner call that arrived before the view existed left bannerShowing set,
                // so that request is replayed here with the saved listener. A banner already on
                // screen, as after each auto-refresh load, stays where it is.
                if (bannerShowing && bannerView.getParent() == null) {
                    showBanner(bannerCallback);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdLoadFailed : " + error.getMessage());
                }
                // Clearing bannerLoading lets the next loadBanner call try again. Banners have no
                // automatic retry.
                bannerLoaded = false;
                bannerLoading = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdDisplayed");
                }
                // showBanner also sends onAdShow when it attaches the view, so the listener can
                // get this event from both places.
                if (bannerCallback != null) {
                    bannerCallback.onAdShow(new JSONObject());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdHidden");
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdClicked");
                }
                if (bannerCallback != null) {
                    bannerCallback.onAdClick(new JSONObject());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - BannerAd] onAdDisplayFailed : " + error.getMessage());
                }
            }
        });
        // Banner revenue goes through the shared trackAdRevenue helper.
        bannerView.setRevenueListener(ad -> trackAdRevenue(ad));
        // The flags are set just before loadAd, so any callback that follows sees the load as in
        // flight.
        bannerLoaded = false;
        bannerLoading = true;
        bannerView.loadAd();
    }

    @Override
    public void showBanner(AdListener2 listener) {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] showBanner");
        }

        // The flag and listener are stored before the null check. If no view exists yet,
        // onAdLoaded finds both and replays this call.
        bannerShowing = true;
        bannerCallback = listener;
        if (bannerView != null) {
            // Passes the view to HttpUtils.removeFromParent before addContentView, because
            // Android's addView throws IllegalStateException for a child that already has a
            // parent.
            HttpUtils.removeFromParent(bannerView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
            // The ternary binds looser than the bitwise or. With bannerTop true the gravity is TOP
            // alone; otherwise it is BOTTOM | CENTER_HORIZONTAL. The width is MATCH_PARENT, so
            // horizontal centering changes nothing visible.
            params.gravity = AdManager.getInstance().bannerTop ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerView, params);
            bannerView.setVisibility(View.VISIBLE);
            // Resumes the refresh that onAdLoaded or hideBanner stopped.
            bannerView.startAutoRefresh();
            if (bannerCallback != null) {
                bannerCallback.onAdShow(new JSONObject());
            }
        } else {
            // With no view yet, this starts a load, and onAdLoaded attaches the view. If
            // loadBanner returns at a guard, nothing is shown until a later load succeeds while
            // bannerShowing is still set.
            loadBanner();
        }
    }

    @Override
    public void hideBanner() {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] hideBanner");
        }

        // Cleared first, so a banner load that finishes after this call is not attached again.
        bannerShowing = false;
        if (bannerView != null) {
            // The visibility check makes a repeat hideBanner a no-op once the view is GONE, so
            // onAdClose is sent once per hide of a visible banner.
            if (bannerView.getVisibility() == View.VISIBLE) {
                HttpUtils.removeFromParent(bannerView);
                bannerView.setVisibility(View.GONE);
                bannerView.stopAutoRefresh();
                if (bannerCallback != null) {
                    bannerCallback.onAdClose(new JSONObject());
                    bannerCallback = null;
                }
                // Prepares a fresh view for the next show. Because bannerShowing is now false, its
                // onAdLoaded stops auto-refresh and does not attach it.
                loadBanner();
            }
        }
    }


    @Override
    public void loadInterstitial() {
        // Same guard as loadBanner: returns before start, while disabled, or while an interstitial
        // load is in flight.
        if (!started || interLoading || disabled)
            return;

        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] loadInterAds");
        }
        if (TextUtils.isEmpty(config.interId))
            return;

        interstitialAd = new MaxInterstitialAd(config.interId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdLoaded");
                }
                interLoaded = true;
                interLoading = false;
                // Success passes to resetInterRetry, and failure below passes to
                // scheduleInterRetry. Of the three formats, only the interstitial has these calls.
                resetInterRetry();
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdLoadFailed : " + maxError.getMessage());
                }
                interLoaded = false;
                interLoading = false;
                scheduleInterRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdDisplayed");
                }
                if (interCallback != null) {
                    interCallback.onAdShow(new JSONObject());
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdHidden");
                }
                if (interCallback != null) {
                    interCallback.onAdClose(new JSONObject());
                    interCallback = null;
                }
                // Starts the next load after each close, so a later showInterstitial can find a
                // ready ad.
                loadInterstitial();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdClicked");
                }
                if (interCallback != null) {
                    interCallback.onAdClick(new JSONObject());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdDisplayFailed : " + maxError.getMessage());
                }
                // No onAdHidden follows a failed display, so the close and the reload happen here.
                onAdHidden(maxAd);
            }
        });
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdRevenuePaid : " + ad.toString());
                }
                HashMap<String, Object> params0 = new HashMap<>();
                params0.put("value", ad.getRevenue());
                params0.put("currency", "USD");
                params0.put("ad_network", ad.getNetworkName());
                params0.put("ad_format", ad.getFormat().getLabel());
                AnalyticsManager.getInstance().reportEvent("Google", "iaa_revenue", params0);

                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("value", ad.getRevenue());
                params1.put("sdk", NETWORK_NAME);
                params1.put("ad_network", ad.getNetworkName());
                params1.put("ad_type", ad.getFormat().getLabel());
                params1.put("placement_id", ad.getNetworkPlacement());
                AnalyticsManager.getInstance().reportEvent("Adjust", "kljys9", params1);
            }
        });
        // Flags are set before loadAd, so a repeat call is blocked by the interLoading guard.
        interLoading = true;
        interLoaded = false;
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial(AdListener2 listener) {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] showInter");
        }

        // The listener is stored even when no ad is ready. In that case the call only starts a
        // load, and the listener stays stored until a later show replaces it or a close clears it.
        interCallback = listener;
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            loadInterstitial();
        }
    }

    @Override
    public boolean isVideoReady() {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] isVideoReady:" + videoLoaded);
        }
        // Before start this returns false without starting any load.
        if (!started)
            return false;
        // Polling this method also drives loading. For example, after a failed load both flags are
        // false, so the call starts loadVideo and still returns false this time.
        if (rewardedAd == null || (!videoLoaded && !videoLoading)) {
            loadVideo();
        }
        return videoLoaded;
    }

    @Override
    public void loadVideo() {
        // Returns before start or while a rewarded load is in flight.
        if (!started || videoLoading)
            return;

        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] loadRewardAds");
        }
        if (TextUtils.isEmpty(config.videoId))
            return;

        // The listener and revenue listener are set again on every load of this instance.
        rewardedAd = MaxRewardedAd.getInstance(config.videoId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onRewardedVideoStarted");
                }
                // The reward flag is cleared when playback starts, so only an onUserRewarded
                // during this playback counts.
                videoRewarded = false;
                if (videoCallback != null) {
                    videoCallback.onAdShow(new JSONObject());
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onRewardedVideoCompleted");
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onUserRewarded");
                }
                // Read in onAdHidden to build the close result.
                videoRewarded = true;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdLoaded");
                }
                videoLoaded = true;
                videoLoading = false;
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdLoadFailed :" + maxError.getMessage());
                }
                videoLoaded = false;
                // There is no retry here. The next isVideoReady or showVideo call starts another
                // load.
                videoLoading = false;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdDisplayed");
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdHidden");
                }
                if (videoCallback != null) {
                    JSONObject info = new JSONObject();
                    try {
                        // Status reports whether onUserRewarded arrived before the close. For
                        // example, a video closed before the reward gives Status false. If put
                        // fails, the listener still gets a close with an empty object.
                        info.put("Status", videoRewarded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoCallback.onAdClose(info);
                    // Clearing the listener keeps a later ad from reporting into this caller.
                    videoCallback = null;
                }
                // Starts the next load after each close.
                loadVideo();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdClicked");
                }
                if (videoCallback != null) {
                    videoCallback.onAdClick(new JSONObject());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - VideoAd] onAdDisplayFailed : " + maxError.getMessage());
                }
                // The reward flag is cleared, so the forced close below reports Status false.
                videoRewarded = false;
                // No onAdHidden follows a failed display, so the close and the reload happen here.
                onAdHidden(maxAd);
            }
        });
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (debug) {
                    Log.i("AdManager", "[" + NETWORK_NAME + " - InterAd] onAdRevenuePaid : " + ad.toString());
                }
                HashMap<String, Object> params0 = new HashMap<>();
                params0.put("value", ad.getRevenue());
                params0.put("currency", "USD");
                params0.put("ad_network", ad.getNetworkName());
                params0.put("ad_format", ad.getFormat().getLabel());
                AnalyticsManager.getInstance().reportEvent("Google", "iaa_revenue", params0);

                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("value", ad.getRevenue());
                params1.put("sdk", NETWORK_NAME);
                params1.put("ad_network", ad.getNetworkName());
                params1.put("ad_type", ad.getFormat().getLabel());
                params1.put("placement_id", ad.getNetworkPlacement());
                AnalyticsManager.getInstance().reportEvent("Adjust", "kljys9", params1);
            }
        });
        videoLoaded = false;
        videoLoading = true;
        rewardedAd.loadAd();
    }

    @Override
    public void showVideo(AdListener2 listener) {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] showVideo");
        }

        videoCallback = listener;
        if (rewardedAd != null && rewardedAd.isReady()) {
            // The reward flag is cleared before showing, so an earlier session's reward cannot
            // leak into this close.
            videoRewarded = false;
            rewardedAd.showAd();
        } else {
            // With no ready ad, this starts a load and the stored listener waits, as in
            // showInterstitial.
            loadVideo();
        }
    }

    @Override
    public void onDestroy() {
        if (debug) {
            Log.i("AdManager", "[" + NETWORK_NAME + "] onDestroy");
        }
        // After the superclass call, only the banner view is destroyed here. The interstitial and
        // rewarded objects are left as they are.
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
