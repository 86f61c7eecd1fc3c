/*
 * Coordinates a list of ad network adapters in a singleton that picks, for each ad kind, the first
 * ready adapter in priority order and shows it. init reads stored flags and the locale, sets up
 * every adapter and starts loading all ad kinds, and it must run before any show call does
 * anything. Banner, native, float and box requests start a one-second Timer whose ticks are posted
 * to an AdHandler, which retries on the handler's thread until an adapter is ready. Interstitials
 * and videos are shown at once, with interstitials gated per placement by a count or random-rate
 * rule from the remote parameter config. Lifecycle calls are passed to every adapter, and onPause
 * stops retries from showing anything.
 */
package com.ixdaro.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixdaro.HttpUtils;
import com.ixdaro.ads.adapter.AdAdapter;
import com.ixdaro.ads.config.AdConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static final String TAG = "AdManager";

    private static final String DEFAULT_PLACEMENT = "default";
    private static final String KEY_FIRST_INIT = "AD_FIRST_INIT";
    private static final String KEY_REMOVE_ADS = "AD_REMOVE";

    /**
     * Message codes that tell the handler which kind of ad a timer tick is retrying.
     */
    private static final int MSG_BANNER = 112;
    private static final int MSG_NATIVE = 113;
    private static final int MSG_FLOAT = 114;
    private static final int MSG_BOX = 115;

    private AdHandler handler;

    /**
     * Created lazily by getInstance, which also creates adList, so every caller reaches the same
     * adapter list.
     */
    private static AdManager instance = null;
    private Activity activity;

    /**
     * Adapters in the order of the last priority sort; each show method sorts this list in place,
     * so its order changes between calls.
     */
    private List<AdAdapter> adList;

    /**
     * Callback a caller passes to each show call; the manager only stores it and hands it to the
     * chosen adapter.
     */
    public interface AdListener2 {
        public void onAdShow(JSONObject data);

        public void onAdClick(JSONObject data);

        public void onAdClose(JSONObject data);
    }

    public enum ShowConditionType {
        AWInterShowConditionTypeCount,
        AWInterShowConditionTypeRate
    }

    /**
     * The check and the creation are not synchronized, so the first call is expected on one thread
     * before any other use.
     */
    public static AdManager getInstance() {
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager();
            AdManager.instance.adList = new ArrayList<AdAdapter>();
        }
        return AdManager.instance;
    }

    /**
     * Adapters must be added before init, because init hands this list to the config manager and
     * sets up only the adapters present at that moment.
     */
    public void addAd(AdAdapter sub) {
        this.adList.add(sub);
    }

    /**
     * The top argument from the last accepted showBanner call: the banner goes at the top of the
     * screen, else at the bottom.
     */
    public boolean bannerTop;

    /**
     * For each of banner, native, float and box, the scheduled flag means a retry timer is pending
     * and the showing flag means an adapter has been asked to show; a new request is refused while
     * either is set.
     */
    private boolean bannerScheduled = false;
    private boolean bannerShowing = false;
    private Timer bannerTimer;
    private AdListener2 bannerListener;
    private boolean nativeScheduled = false;
    private boolean nativeShowing = false;
    private Timer nativeTimer;
    private ViewGroup nativeContainer;
    private AdListener2 nativeListener;
    private boolean floatScheduled = false;
    private boolean floatShowing = false;
    private Timer floatTimer;
    private ViewGroup floatContainer;
    private AdListener2 floatListener;
    private boolean boxScheduled = false;
    private boolean boxShowing = false;
    private Timer boxTimer;
    private ViewGroup boxContainer;
    private AdListener2 boxListener;
    /**
     * Per-placement number of showInter calls since the last one that was allowed to show, used
     * only by the count rule.
     */
    private Map<String, Integer> interShowCounts = new HashMap<String, Integer>();

    public boolean enabled = false;
    private boolean debugMode = false;
    private boolean removeAds = false;
    private boolean firstInit = false;
    private boolean isChineseLocale;

    /**
     * Set by onPause and cleared by onResume; while set, timer ticks return early but the timers
     * keep running, so retries carry on after resume.
     */
    private boolean paused = false;
    private boolean initialized = false;

    // Runs the retry timer ticks on the thread that created the handler.
    private static class AdHandler extends Handler {
        /**
         * Held weakly so that the handler does not keep the manager alive; messages that arrive
         * after the manager is gone are dropped.
         */
        private final WeakReference<AdManager> managerRef;

        public AdHandler(AdManager manager) {
            managerRef = new WeakReference<AdManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final AdManager adManager = managerRef.get();
            super.handleMessage(msg);
            if (adManager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BANNER:
                    adManager.tryShowBanner();
                    break;

                case MSG_NATIVE:
                    adManager.tryShowNative();
                    break;

                case MSG_FLOAT:
                    adManager.tryShowFloat();
                    break;

                case MSG_BOX:
                    adManager.tryShowBox();
                    break;
            }
        }
    }

    public void setDebug(boolean debug) {
        debugMode = debug;
    }

    /**
     * Runs once: a call with a null or empty key, or any call after a successful init, returns
     * without doing anything.
     */
    public void init(Activity act, String key) {
        if (debugMode) {
            Log.i(TAG, "initAd : " + key);
        }
        if (initialized || key == null || key.isEmpty()) {
            return;
        }
        activity = act;
        // This overrides any earlier setDebug call, so setDebug before init only affects the first
        // log line.
        debugMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // A missing stored value parses as false, so ads are removed only when "true" has been
        // saved under this key.
        String hasRemoveAds = HttpUtils.getString(activity, KEY_REMOVE_ADS);
        removeAds = Boolean.parseBoolean(hasRemoveAds);

        // On the very first launch nothing is stored yet, so firstInit is false, the adapters do
        // not get onAdsStarted, and the flag is saved as true further down; later launches read
        // true.
        String firstInitString = HttpUtils.getString(activity, KEY_FIRST_INIT);
        firstInit = Boolean.parseBoolean(firstInitString);

        // Locale strings such as zh_CN or zh_CN_#Hans match; the flag makes the priority sorts put
        // overseas adapters last.
        String language = Locale.getDefault().toString();
        isChineseLocale = language.contains("zh_CN") || language.contains("Hans");

        // The handler binds to the calling thread's looper, so every tryShow method runs on the
        // thread that called init.
        handler = new AdHandler(this);

        // Must come before initAds, so that the adapters are given their configuration before they
        // are loaded.
        AdConfigManager.getInstance().init(activity, key, adList);
        initAds();

        if (debugMode) {
            Log.i(TAG, "initAd Finish - HasFirstInit:" + firstInit + " RemoveAds:" + removeAds);
        }

        // Stored only after initAds, so this launch's adapters still see the value read from
        // storage.
        if (!firstInit) {
            firstInit = true;
            HttpUtils.setString(activity, KEY_FIRST_INIT, firstInit + "");
        }
    }

    /**
     * Gives each adapter the debug flag, the removeAds flag and the activity, then marks the
     * manager initialized before loading, because each load method returns early until initialized
     * is true.
     */
    private void initAds() {
        if (adList == null) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.setDebug(debugMode);
            sub.setDisabled(removeAds);
            sub.setActivity(activity);

            // True only when an earlier launch already stored the first-init flag.
            if (firstInit) {
                sub.onAdsStarted();
            }
        }
        initialized = true;
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
        loadFloatAds();
        loadBoxAds();
    }

    /**
     * Returns at once if a banner is already pending or showing; otherwise it starts a timer whose
     * first tick fires immediately and repeats every second until an adapter shows a banner or the
     * request is cancelled.
     */
    public void showBanner(AdListener2 listener, boolean top) {
        if (debugMode) {
            Log.i(TAG, "showBanner");
        }
        if (!initialized || bannerScheduled || bannerShowing) {
            return;
        }
        bannerTop = top;
        // Cancels any leftover timer before a new one replaces it, so that two timers never post
        // banner ticks at the same time.
        stopTryShowBanner();
        bannerScheduled = true;
        bannerListener = listener;
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message; the adapter work happens in tryShowBanner
                // on the handler thread.
                Message msg = Message.obtain();
                msg.what = MSG_BANNER;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Runs on each tick; it shows the banner of the first ready adapter by priority and stops the
     * timer, or leaves the timer running for the next tick if none is ready.
     */
    private void tryShowBanner() {
        if (paused) {
            return;
        }
        if (debugMode) {
            Log.i(TAG, "tryShowBanner");
        }
        // A tick that arrives after hideBanner or after a successful show stops the timer instead
        // of showing a second banner.
        if (!bannerScheduled || bannerShowing) {
            stopTryShowBanner();
            return;
        }
        // Sorts lower bannerPriority first; for example, priorities 3, 1, 2 are tried in the order
        // 1, 2, 3. In a Chinese locale, every non-overseas adapter comes before every overseas
        // one, whatever their priorities.
        Collections.sort(adList, new Comparator<AdAdapter>() {
            // In a Chinese locale overseas networks go last, then by configured priority.
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.bannerPriority - o2.config.bannerPriority;
            }
        });
        for (AdAdapter sub : adList) {
            if (!sub.isBannerReady()) {
                continue;
            }
            // Marked showing before the adapter call, so a tick queued behind this one stops
            // instead of showing again.
            bannerShowing = true;
            stopTryShowBanner();
            sub.showBanner(bannerListener);
            break;
        }
    }

    /**
     * Cancels a pending banner request and tells every adapter to hide, not just the one that
     * showed; it also clears bannerShowing so a later showBanner is accepted.
     */
    public void hideBanner() {
        if (debugMode) {
            Log.i(TAG, "hideBanner");
        }
        stopTryShowBanner();
        if (!initialized) {
            return;
        }
        bannerShowing = false;
        for (AdAdapter sub : adList) {
            sub.hideBanner();
        }
    }

    private void stopTryShowBanner() {
        if (debugMode) {
            Log.i(TAG, "stopTryShowBanner");
        }
        bannerScheduled = false;
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    /**
     * A null or empty placement becomes the default placement; the show rule for the placement
     * decides whether this call shows anything, and then a splash or interstitial is shown at once
     * if an adapter is ready, with no retry.
     */
    public void showInter(String placement, AdListener2 listener) {
        if (placement == null || placement.isEmpty()) {
            placement = DEFAULT_PLACEMENT;
        }
        // Decided from the name the caller passed, before the placement may be replaced by the
        // default below, so a splash request still tries splash ads even without a splash config.
        boolean isSplash = placement.equalsIgnoreCase("splash");
        if (debugMode) {
            Log.i(TAG, "showInter:" + placement);
        }
        if (!initialized) {
            return;
        }
        JSONObject configDic = null;
        boolean canShow = true;
        try {
            // A placement with no config entry falls back to the default entry, and its count is
            // also kept under the default key.
            configDic = AdConfigManager.getInstance().paramConfig.optJSONObject(placement);
            if (configDic == null) {
                placement = DEFAULT_PLACEMENT;
            }
            // With no config at all, the count rule with Param 1 applies, so every call shows.
            ShowConditionType type = ShowConditionType.AWInterShowConditionTypeCount;
            int param = 1;
            if (configDic == null) {
                configDic = AdConfigManager.getInstance().paramConfig.optJSONObject(placement);
            }
            if (configDic != null) {
                // Type 1 selects the count rule and 2 the rate rule; a missing Type gives index
                // -1, which throws, and the catch below then lets the ad show.
                type = ShowConditionType.values()[configDic.optInt("Type") - 1];
                param = configDic.optInt("Param", 2);
            }
            // Count: show on every Param-th call; Rate: show when a roll of 0-99 is at most Param.
            int count = 0;
            // For example, with Param 3 the first and second calls store counts 1 and 2 and show
            // nothing, the third reaches 3, shows, and resets the count to 0.
            if (type == ShowConditionType.AWInterShowConditionTypeCount) {
                count = interShowCounts.containsKey(placement) ? interShowCounts.get(placement) : 0;
                ++count;
                canShow = count >= param;
                count = canShow ? 0 : count;
                interShowCounts.put(placement, count);
            }
            else if (type == ShowConditionType.AWInterShowConditionTypeRate) {
                // The roll is 0 to 99 inclusive, so Param 30 lets 31 of the 100 values through;
                // Param 99 or more always shows and a negative Param never does.
                int rand = new Random().nextInt(100);
                canShow = rand <= param;
                count = rand;
            }
            if (debugMode) {
                Log.i(TAG, "showInter:" + placement + " Type:" + type + " Param:" + param + " Count:" + count + " CanShow:" + canShow);
            }
        }
        catch (Exception e) {
            // Any failure while reading the config or applying the rule results in the ad being
            // shown.
            canShow = true;
            e.printStackTrace();
            if (debugMode) {
                Log.i(TAG, "showInter exception error:" + placement + " CanShow: true");
            }
        }
        if (!canShow) {
            return;
        }
        // Same ordering as the banner sort, using interPriority.
        Collections.sort(adList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.interPriority - o2.config.interPriority;
            }
        });
        // The first ready splash ad wins and ends the call; if no splash is ready, the call falls
        // through to the interstitial loop.
        if (isSplash) {
            for (AdAdapter sub : adList) {
                if (!sub.isSplashReady()) {
                    continue;
                }
                sub.showSplash(listener);
                return;
            }
        }
        // Only the first ready interstitial is shown; if none is ready the request is simply
        // dropped.
        for (AdAdapter sub : adList) {
            if (!sub.isInterReady()) {
                continue;
            }
            sub.showInterstitial(listener);
            break;
        }
    }

    /**
     * True as soon as any adapter has a video ready, in list order; false before init.
     */
    public boolean isVideoReady() {
        if (debugMode) {
            Log.i(TAG, "isVideoReady");
        }
        if (!initialized) {
            return false;
        }
        for (AdAdapter sub : adList) {
            if (!sub.isVideoReady()) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The placement is only defaulted and logged; the choice of adapter depends on videoPriority
     * alone, and nothing is shown if no video is ready.
     */
    public void showVideo(String placement, AdListener2 listener) {
        if (placement == null || placement.isEmpty()) {
            placement = DEFAULT_PLACEMENT;
        }
        if (debugMode) {
            Log.i(TAG, "showVideo:" + placement);
        }
        if (!initialized) {
            return;
        }
        Collections.sort(adList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.videoPriority - o2.config.videoPriority;
            }
        });
        for (AdAdapter sub : adList) {
            if (!sub.isVideoReady()) {
                continue;
            }
            sub.showVideo(listener);
            break;
        }
    }

    /**
     * Works like showBanner, but the container is kept for the retries; a non-null nativeContainer
     * marks a request that is pending or showing, so hideNative must run before a new one is
     * accepted.
     */
    public void showNative(ViewGroup container, AdListener2 listener) {
        if (debugMode) {
            Log.i(TAG, "showNative");
        }
        if (!initialized || nativeContainer != null || nativeShowing) {
            return;
        }
        stopTryShowNative();
        nativeScheduled = true;
        nativeContainer = container;
        nativeListener = listener;
        nativeTimer = new Timer();
        nativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_NATIVE;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Retries on each tick until a ready adapter fills nativeContainer; hideNative clearing the
     * container makes the next tick stop the timer.
     */
    private void tryShowNative() {
        if (paused) {
            return;
        }
        if (debugMode) {
            Log.i(TAG, "tryShowNative");
        }
        if (!nativeScheduled || nativeContainer == null || nativeShowing) {
            stopTryShowNative();
            return;
        }
        Collections.sort(adList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.nativePriority - o2.config.nativePriority;
            }
        });
        for (AdAdapter sub : adList) {
            if (!sub.isNativeReady()) {
                continue;
            }
            // Marked showing before the adapter call, so a tick queued behind this one stops
            // instead of showing again.
            nativeShowing = true;
            stopTryShowNative();
            sub.showNative(nativeContainer, nativeListener);
            break;
        }
    }

    /**
     * Clears the container first, so a tick already queued sees it as null and stops; all adapters
     * are told to hide.
     */
    public void hideNative() {
        if (debugMode) {
            Log.i(TAG, "hideNative");
        }
        nativeContainer = null;
        stopTryShowNative();
        if (!initialized) {
            return;
        }
        nativeShowing = false;
        for (AdAdapter sub : adList) {
            sub.hideNative();
        }
    }

    private void stopTryShowNative() {
        if (debugMode) {
            Log.i(TAG, "stopTryShowNative");
        }
        nativeScheduled = false;
        if (nativeTimer != null) {
            nativeTimer.cancel();
            nativeTimer = null;
        }
    }

    /**
     * Same request-and-retry flow as showNative, using the float fields, the MSG_FLOAT tick and
     * floatPriority.
     */
    public void showFloat(ViewGroup container, AdListener2 listener) {
        if (debugMode) {
            Log.i(TAG, "showFloat");
        }
        if (!initialized || floatContainer != null || floatShowing) {
            return;
        }
        stopTryShowFloat();
        floatScheduled = true;
        floatContainer = container;
        floatListener = listener;
        floatTimer = new Timer();
        floatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_FLOAT;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Tries the adapters in floatPriority order on each tick and stops the timer once one of them
     * shows.
     */
    private void tryShowFloat() {
        if (paused) {
            return;
        }
        if (debugMode) {
            Log.i(TAG, "tryShowFloat");
        }
        if (!floatScheduled || floatContainer == null || floatShowing) {
            stopTryShowFloat();
            return;
        }
        Collections.sort(adList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.floatPriority - o2.config.floatPriority;
            }
        });
        for (AdAdapter sub : adList) {
            if (!sub.isFloatReady()) {
                continue;
            }
            floatShowing = true;
            stopTryShowFloat();
            sub.showFloat(floatContainer, floatListener);
            break;
        }
    }

    /**
     * Clears the float container and the pending request, then tells every adapter to hide its
     * float ad.
     */
    public void hideFloat() {
        if (debugMode) {
            Log.i(TAG, "hideFloat");
        }
        floatContainer = null;
        stopTryShowFloat();
        if (!initialized) {
            return;
        }
        floatShowing = false;
        for (AdAdapter sub : adList) {
            sub.hideFloat();
        }
    }

    private void stopTryShowFloat() {
        if (debugMode) {
            Log.i(TAG, "stopTryShowFloat");
        }
        floatScheduled = false;
        if (floatTimer != null) {
            floatTimer.cancel();
            floatTimer = null;
        }
    }

    /**
     * Same request-and-retry flow as showNative, using the box fields, the MSG_BOX tick and
     * boxPriority.
     */
    public void showBox(ViewGroup container, AdListener2 listener) {
        if (debugMode) {
            Log.i(TAG, "showBox");
        }
        if (!initialized || boxContainer != null || boxShowing) {
            return;
        }
        stopTryShowBox();
        boxScheduled = true;
        boxContainer = container;
        boxListener = listener;
        boxTimer = new Timer();
        boxTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_BOX;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Tries the adapters in boxPriority order on each tick and stops the timer once one of them
     * shows.
     */
    private void tryShowBox() {
        if (paused) {
            return;
        }
        if (debugMode) {
            Log.i(TAG, "tryShowBox");
        }
        if (!boxScheduled || boxContainer == null || boxShowing) {
            stopTryShowBox();
            return;
        }
        Collections.sort(adList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter o1, AdAdapter o2) {
                if (isChineseLocale) {
                    int overseas1 = o1.isOverseas() ? 1 : 0;
                    int overseas2 = o2.isOverseas() ? 1 : 0;
                    if (overseas1 != overseas2) {
                        return overseas1 - overseas2;
                    }
                }
                return o1.config.boxPriority - o2.config.boxPriority;
            }
        });
        for (AdAdapter sub : adList) {
            if (!sub.isBoxReady()) {
                continue;
            }
            boxShowing = true;
            stopTryShowBox();
            sub.showBox(boxContainer, boxListener);
            break;
        }
    }

    /**
     * Clears the box container and the pending request, then tells every adapter to hide its box
     * ad.
     */
    public void hideBox() {
        if (debugMode) {
            Log.i(TAG, "hideBox");
        }
        boxContainer = null;
        stopTryShowBox();
        if (!initialized) {
            return;
        }
        boxShowing = false;
        for (AdAdapter sub : adList) {
            sub.hideBox();
        }
    }

    private void stopTryShowBox() {
        if (debugMode) {
            Log.i(TAG, "stopTryShowBox");
        }
        boxScheduled = false;
        if (boxTimer != null) {
            boxTimer.cancel();
            boxTimer = null;
        }
    }

    /**
     * The non-short-circuit OR gives the key event to every adapter, and the result is true if any
     * of them handled it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (debugMode) {
            Log.i(TAG, "onKeyDown : " + keyCode);
        }
        boolean result = false;
        for (AdAdapter sub : adList) {
            result |= sub.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Adapters are resumed before paused is cleared, so no retry tick can show an ad before they
     * are resumed.
     */
    public void onResume() {
        if (debugMode) {
            Log.i(TAG, "onResume");
        }
        for (AdAdapter sub : adList) {
            sub.onResume();
        }
        paused = false;
    }

    /**
     * Retry timers keep ticking while paused; tryShow methods return early until onResume.
     */
    public void onPause() {
        if (debugMode) {
            Log.i(TAG, "onPause");
        }
        for (AdAdapter sub : adList) {
            sub.onPause();
        }
        paused = true;
    }

    public void onDestroy() {
        if (debugMode) {
            Log.i(TAG, "onDestroy");
        }
        // Pending shows end with the activity, and their containers are let go.
        stopTryShowBanner();
        stopTryShowNative();
        stopTryShowFloat();
        stopTryShowBox();
        // Clears the containers so that a later show call for native, float or box is not refused.
        nativeContainer = floatContainer = boxContainer = null;
        for (AdAdapter sub : adList) {
            sub.onDestroy();
        }
    }

    /**
     * Asks every adapter to start loading banners; the loads run during init, right after
     * initialized is set.
     */
    private void loadBannerAds() {
        if (debugMode) {
            Log.i(TAG, "loadBannerAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadBanner();
        }
        if (bannerScheduled) {
            showBanner(bannerListener, bannerTop);
        }
    }

    /**
     * Asks every adapter to start loading interstitials, so that showInter can find a ready one
     * later.
     */
    private void loadInterAds() {
        if (debugMode) {
            Log.i(TAG, "loadInterAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadInterstitial();
        }
    }

    /**
     * Asks every adapter to start loading rewarded videos, which isVideoReady and showVideo later
     * check.
     */
    private void loadRewardAds() {
        if (debugMode) {
            Log.i(TAG, "loadRewardAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadVideo();
        }
    }

    /**
     * Asks every adapter to start loading native ads, which tryShowNative later checks each tick.
     */
    private void loadNativeAds() {
        if (debugMode) {
            Log.i(TAG, "loadNativeAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadNative();
        }
        if (nativeScheduled && nativeContainer != null) {
            showNative(nativeContainer, nativeListener);
        }
    }

    /**
     * Asks every adapter to start loading float ads, which tryShowFloat later checks each tick.
     */
    private void loadFloatAds() {
        if (debugMode) {
            Log.i(TAG, "loadFloatAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadFloatAds();
        }
        if (floatScheduled && floatContainer != null) {
            showFloat(floatContainer, floatListener);
        }
    }

    /**
     * Asks every adapter to start loading box ads, which tryShowBox later checks each tick.
     */
    private void loadBoxAds() {
        if (debugMode) {
            Log.i(TAG, "loadBoxAds");
        }
        if (!initialized) {
            return;
        }
        for (AdAdapter sub : adList) {
            sub.loadBoxAds();
        }
        if (boxScheduled && boxContainer != null) {
            showBox(boxContainer, boxListener);
        }
    }

    /**
     * Asks every adapter for its deferred-link data and merges all answers into one JSONObject,
     * which is passed to the callback once every adapter has answered; with an empty adapter list
     * the callback is never called.
     */
    public void collectInfo(final HttpUtils.Callback<JSONObject> callback) {
        final JSONObject info = new JSONObject();
        // Starts at the number of adapters, and each answer counts down once, including null ones,
        // so the last answer to arrive triggers the callback.
        final AtomicInteger counter = new AtomicInteger(adList.size());
        for (AdAdapter sub : adList) {
            sub.fetchDeferredLink(new HttpUtils.Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    // A null answer adds no keys but still counts toward completion.
                    if (data != null) {
                        try {
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object value = data.get(key);
                                // Adapters answering later overwrite earlier values under the same
                                // key; a JSONException stops copying that answer's keys, but the
                                // answer still counts.
                                info.put(key, value);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // decrementAndGet is atomic, so only one answer sees zero and the callback
                    // runs once, even if answers arrive on different threads.
                    if (counter.decrementAndGet() == 0) {
                        callback.onResult(info);
                    }
                }
            });
        }
    }
}
