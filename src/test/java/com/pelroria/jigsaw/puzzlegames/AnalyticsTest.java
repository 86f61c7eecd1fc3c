/*
 * Checks that AnalyticsManager passes each reported event on to its analytics providers, by
 * reading what those providers wrote to the Robolectric log under their own tags. Before each test
 * the app is started through AppHarness, the debuggable flag is set, and only then is the manager
 * initialised. After each test the remote-config property is cleared, so the file that the revenue
 * test names does not reach later tests. The cases cover a plain event, purchase JSON, user
 * properties, and daily revenue milestones whose thresholds come from remote config.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixdaro.HttpUtils;
import com.ixdaro.analytics.AnalyticsManager;
import com.ixdaro.config.ConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final AnalyticsManager analytics = AnalyticsManager.getInstance();

    @Before
    public void startWithDebugLogging() {
        AppActivity activity = AppHarness.start();
        // A debuggable app turns on facebook-core's own log of each app event it creates.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // init runs only after the flag change, so the providers start with the app already marked
        // debuggable.
        analytics.init(activity, "events");
    }

    @After
    public void forgetConfig() {
        // Runs even when a test fails, so a remote-config file set by one test cannot leak into
        // the next.
        System.clearProperty(FirebaseRemoteConfig.PROPERTY);
    }

    /**
     * Builds the attribute map from alternating key and value arguments; for example,
     * attrs("level", 12) gives {level=12}. An odd count throws on pairs[i + 1], a non-String key
     * throws ClassCastException, and a repeated key keeps the later value.
     */
    private static HashMap<String, Object> attrs(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static List<String> facebookEvents() {
        // Keeps only Facebook's "Created app event" lines, so counts compare created events and
        // not other SDK messages.
        return AppHarness.logs("FacebookSDK.AppEvents").stream().filter(m -> m.startsWith("Created app event")).collect(Collectors.toList());
    }

    @Test
    public void eventReachesEveryInitialisedProvider() {
        // The integer 12 must show up as the string "12" in Facebook's event JSON, inside a Bundle
        // for Firebase, and after 0.0 in the TalkingData line.
        analytics.reportEvent("", "level_win", attrs("level", 12));
        assertTrue(facebookEvents().stream().anyMatch(m -> m.contains("\"_eventName\":\"level_win\"") && m.contains("\"level\":\"12\"")));
        assertTrue(AppHarness.logs("FirebaseAnalytics").contains("logEvent level_win Bundle[{level=12}]"));
        assertTrue(AppHarness.logs("TalkingData").contains("onEvent level_win 0.0 {level=12}"));
    }

    @Test
    public void purchaseIsLoggedAsAPurchaseAndBadPurchaseJsonLogsNothingToFacebook() {
        // An iap attribute that holds purchase JSON must come out on the Facebook side as
        // fb_mobile_purchase carrying the 1.99 amount.
        analytics.reportEvent("", "buy_pack", attrs("iap", "{\"amount\":1.99,\"currency\":\"USD\"}"));
        assertTrue(facebookEvents().stream().anyMatch(m -> m.contains("fb_mobile_purchase") && m.contains("1.99")));
        // The count is taken after the good purchase, so an unparsable iap value must add no
        // Facebook event at all.
        int before = facebookEvents().size();
        analytics.reportEvent("", "buy_pack", attrs("iap", "not json"));
        assertEquals(before, facebookEvents().size());
    }

    @Test
    public void userPropertySetsPropertiesAndLogsNoEvent() {
        // The event name "UserProperty" turns each attribute into a Firebase user property rather
        // than an event.
        analytics.reportEvent("", "UserProperty", attrs("vip", "gold"));
        List<String> google = AppHarness.logs("FirebaseAnalytics");
        assertTrue(google.contains("setUserProperty vip=gold"));
        assertFalse(google.stream().anyMatch(m -> m.startsWith("logEvent UserProperty")));
    }

    @Test
    public void revenueLogsEachMilestoneOnceADayWhenItIsCrossed() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        Files.writeString(config.toPath(), "{\"revenue_top_10_threshold\":1.2,\"revenue_top_20_threshold\":0.8,"
                + "\"revenue_top_30_threshold\":0.5,\"revenue_top_40_threshold\":0.3,\"revenue_top_50_threshold\":0.2}");
        // The property is set before the app and ConfigManager start, so the fetch reads these
        // thresholds.
        System.setProperty(FirebaseRemoteConfig.PROPERTY, config.getPath());
        AppActivity activity = AppHarness.start();
        ConfigManager.getInstance().init(activity);
        ConfigManager.getInstance().fetch(null);
        // Delivers the fetch result on the main looper before any revenue is reported.
        shadowOf(Looper.getMainLooper()).idle();

        analytics.reportEvent("Google", "iaa_revenue", attrs("value", 0.25, "currency", "USD", "ad_network", "AppLovin", "ad_format", "INTER"));
        analytics.reportEvent("Google", "iaa_revenue", attrs("value", 0.65, "currency", "USD", "ad_network", "AppLovin", "ad_format", "INTER"));
        analytics.reportEvent("Google", "iaa_revenue", attrs("value", 0.05, "currency", "USD", "ad_network", "AppLovin", "ad_format", "INTER"));
        // The last revenue was yesterday: today's total starts again.
        HttpUtils.putLong(activity, "one_day_cum_revenue_updated_at", System.currentTimeMillis() - 86_400_000L);
        // Because the stored time is a day old, this 0.25 starts a new total, which crosses only
        // the 0.2 threshold once more.
        analytics.reportEvent("Google", "iaa_revenue", attrs("value", 0.25, "currency", "USD", "ad_network", "AppLovin", "ad_format", "INTER"));

        // Keeps the event name, the second word of each "logEvent name ..." line, so that the
        // order of the milestones can be compared.
        List<String> milestones = AppHarness.logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent revenue_one_day"))
                .map(m -> m.split(" ")[1]).collect(Collectors.toList());
        assertEquals(List.of("revenue_one_day_top_50_percent", "revenue_one_day_top_40_percent",
                "revenue_one_day_top_30_percent", "revenue_one_day_top_20_percent", "revenue_one_day_top_50_percent"), milestones);
    }
}
