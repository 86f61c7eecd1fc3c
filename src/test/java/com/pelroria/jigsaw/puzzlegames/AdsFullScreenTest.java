package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interstitial and rewarded video share one start, as the manager initialises once a process. */
@RunWith(RobolectricTestRunner.class)
public class AdsFullScreenTest {

    @Test
    public void interstitialFollowsTheDefaultRuleAndVideoRewardsAndBothReportRevenue() {
        AppActivity activity = AppHarness.startAds();
        AnalyticsManager.getInstance().init(activity, "events");
        AdManager ads = AdManager.getInstance();

        // The default rule is Count with Param 2: the first call is skipped, the second shows.
        AppHarness.Events inter = new AppHarness.Events();
        ads.showInter("", inter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), inter.seen);
        ads.showInter(null, inter);
        AppHarness.await(() -> inter.seen.contains("close"));
        assertEquals(Arrays.asList("show", "close"), inter.seen);

        assertTrue(ads.isVideoReady());
        AppHarness.Events video = new AppHarness.Events();
        ads.showVideo("double_coins", video);
        AppHarness.await(() -> video.seen.size() == 2);
        assertEquals(Arrays.asList("show", "close true"), video.seen);

        long revenueEvents = AppHarness.logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent iaa_revenue")).count();
        long adjustEvents = AppHarness.logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent kljys9")).count();
        assertEquals(2, revenueEvents);
        assertEquals(2, adjustEvents);

        // A video asked for while an interstitial is on screen fails to show, and closes unrewarded.
        ads.showInter(null, null);
        ads.showInter(null, null);
        AppHarness.Events failed = new AppHarness.Events();
        ads.showVideo("double_coins", failed);
        AppHarness.await(() -> !failed.seen.isEmpty());
        assertEquals(Arrays.asList("close false"), failed.seen);
    }
}
