/*
 * Checks AdManager's placement rules and show guards through one recording adapter, registered
 * once per process, that reports every format ready, sorts first and adds each show to a shared
 * list instead of showing anything. Rules are written straight into AdConfigManager.paramConfig.
 * The last tests check the base AdAdapter's own flags and banner retry, and a Facebook native
 * hidden mid-load.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.adapter.AdAdapter;
import com.ixdaro.ads.config.AdConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The manager's placement rules and show guards, through an adapter that is always ready and first, and the adapters' own rules. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * Static, because the adapter registered in the first test keeps writing to this same list in
     * every later test.
     */
    private static final List<String> shows = Collections.synchronizedList(new ArrayList<>());
    /**
     * AdManager is a singleton kept across tests, so without this flag each test would add one
     * more recording adapter.
     */
    private static boolean registered;
    private final AdManager ads = AdManager.getInstance();

    @Before
    public void startWithReadyAdapter() {
        if (!registered) {
            // The initialiser sets splashLoaded, so the base isSplashReady answers true without
            // calling onAdsStarted.
            AdAdapter ready = new AdAdapter() {
                { splashLoaded = true; }
                @Override public boolean isInterReady() { return true; }
                @Override public boolean isBannerReady() { return true; }
                @Override public boolean isNativeReady() { return true; }
                @Override public void showSplash(AdManager.AdListener2 callback) { shows.add("splash"); }
                @Override public void showInterstitial(AdManager.AdListener2 callback) { shows.add("inter"); }
                @Override public void showBanner(AdManager.AdListener2 callback) { shows.add("banner"); }
                @Override public void showNative(ViewGroup adParent, AdManager.AdListener2 callback) { shows.add("native " + adParent.getTag()); }
            };
            // -1 is below an unset field's 0 and lower values are tried first, so this adapter
            // leads for banner, interstitial and native.
            ready.config.bannerPriority = ready.config.interPriority = ready.config.nativePriority = -1;
            ads.addAd(ready);
            registered = true;
        }
        ads.init(AppHarness.start(), "sdk-key");
        shows.clear();
    }

    private int interShows(String placement, int calls) {
        shows.clear();
        for (int i = 0; i < calls; i++) ads.showInter(placement, null);
        return Collections.frequency(shows, "inter");
    }

    private static void rule(String placement, String json) throws Exception {
        AdConfigManager.getInstance().paramConfig.put(placement, new JSONObject(json));
    }

    @Test
    public void countRuleKeepsACounterPerPlacementAndUnknownPlacementsShareTheDefault() throws Exception {
        rule("level_end", "{\"Type\":1,\"Param\":3}");
        // Count with Param 3 shows on every third call of a placement: two calls and then one make
        // three calls and one show, so the counter survives between batches.
        assertEquals(1, interShows("level_end", 2) + interShows("level_end", 1));
        // Unknown placements borrow the default rule (Count 2) and its counter.
        assertEquals(0, interShows("pause_menu", 1));
        // game_over is the second call on the shared default counter, after pause_menu's first, so
        // with Count 2 it shows.
        assertEquals(1, interShows("game_over", 1));
        // level_end already stands at three calls, so six more give two more shows.
        assertEquals(2, interShows("level_end", 6));
    }

    @Test
    public void rateRuleBoundsAndABrokenRuleStillShows() throws Exception {
        rule("always", "{\"Type\":2,\"Param\":99}");
        rule("never", "{\"Type\":2,\"Param\":-1}");
        rule("no_type", "{\"Param\":5}");
        // With Type 2, Param 99 lets all 20 calls show and -1 lets none; a rule without Type still
        // shows on every call.
        assertEquals(20, interShows("always", 20));
        assertEquals(0, interShows("never", 20));
        assertEquals(3, interShows("no_type", 3));
    }

    @Test
    public void splashTriesSplashAdsFirst() throws Exception {
        rule("Splash", "{\"Type\":1,\"Param\":1}");
        ads.showInter("Splash", null);
        // Only the splash is recorded, so the Splash placement does not also show an interstitial.
        assertEquals(Arrays.asList("splash"), shows);
    }

    @Test
    public void bannerIsNotRequestedTwiceWhileShowing() {
        ads.showBanner(null, true);
        AppHarness.await(() -> shows.contains("banner"));
        ads.showBanner(null, true);
        // Runs the queued main-thread work, so a second banner request, had it gone through, would
        // be recorded before hideBanner.
        shadowOf(Looper.getMainLooper()).idle();
        ads.hideBanner();
        ads.showBanner(null, false);
        AppHarness.await(() -> shows.size() == 2);
        assertEquals(Arrays.asList("banner", "banner"), shows);
        ads.hideBanner();
    }

    @Test
    public void nativeContainerBlocksNewRequestsUntilHidden() {
        FrameLayout first = new FrameLayout(AppHarness.start());
        first.setTag("first");
        FrameLayout second = new FrameLayout(first.getContext());
        second.setTag("second");
        ads.showNative(first, null);
        ads.showNative(second, null);
        AppHarness.await(() -> shows.contains("native first"));
        ads.hideNative();
        ads.showNative(second, null);
        AppHarness.await(() -> shows.size() == 2);
        // The request for second, made while first was filled, never reached the adapter; only the
        // call after hideNative did.
        assertEquals(Arrays.asList("native first", "native second"), shows);
    }

    @Test
    public void destroyingTheActivityEndsAShowThatWasPendingWhilePaused() throws Exception {
        ActivityController<AppActivity> paused = Robolectric.buildActivity(AppActivity.class).setup().pause();
        ads.showBanner(null, true);
        paused.stop().destroy();
        AppHarness.start();
        // The sleep and idle give any delayed or queued show time to land before asserting that
        // none did.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), shows);
    }

    @Test
    public void adapterAnswersEachFormatFromItsOwnFlagAndItsBannerRetryLoadsTheBanner() {
        AdAdapter popupOnly = new AdAdapter() {
            { popupLoaded = true; }
            @Override public void loadBanner() { shows.add("load banner"); }
        };
        // Each check reads only its own flag; exitLoaded stays false because the base loadExit
        // does nothing.
        assertTrue(popupOnly.isPopupReady());
        assertFalse(popupOnly.isExitReady());
        popupOnly.setActivity(AppHarness.start());
        // A fresh adapter's first retry waits 2^1 seconds, 2000 ms, and then calls loadBanner on
        // the UI thread.
        popupOnly.scheduleBannerRetry();
        AppHarness.await(() -> shows.contains("load banner"));
    }

    @Test
    public void facebookNativeHiddenWhileLoadingLoadsAgain() {
        AdAdapter facebook = AppHarness.adapter("Facebook");
        facebook.config.nativeId = "fb-native";
        facebook.showNative(new FrameLayout(AppHarness.start()), null);
        facebook.hideNative();
        AppHarness.await(facebook::isNativeReady);
    }
}
