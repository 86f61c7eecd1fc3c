/*
 * Checks collectInfo, which answers through a callback, with and without a deferred link stored
 * under AppLinkData.PROPERTY, and checks that native, float and box show nothing when no native
 * ids are set.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;

import android.widget.FrameLayout;

import com.facebook.applinks.AppLinkData;
import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsInfoTest {

    @After
    public void forgetLink() {
        // The link is a process-wide system property, so it is cleared to keep it out of later
        // tests.
        System.clearProperty(AppLinkData.PROPERTY);
    }

    /**
     * Waits for the callback and returns its first answer.
     */
    private static JSONObject collect() {
        List<JSONObject> answers = new ArrayList<>();
        AdManager.getInstance().collectInfo(answers::add);
        AppHarness.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void collectInfoMergesTheDeferredLinkAndReportsItsTags() throws Exception {
        AnalyticsManager.getInstance().init(AppHarness.start(), "events");
        System.setProperty(AppLinkData.PROPERTY, "https://jigsaw.example/open?ref=spring&promo_code=CATS&tags=%7B%22theme%22%3A%22cats%22%7D");

        JSONObject info = collect();
        assertEquals("spring", info.getString("Ref"));
        // The ref and promo_code query values become Ref and PromotionCode.
        assertEquals("CATS", info.getString("PromotionCode"));
        assertTrue(info.getString("TargetUrl").startsWith("https://jigsaw.example/open?"));
        // TargetUrl is the same string as target_url inside the merged AppLinkData object.
        assertEquals(info.getString("TargetUrl"), info.getJSONObject("AppLinkData").getString("target_url"));
        // The tags query value is URL-encoded JSON, and its theme=cats pair is logged as the
        // bundle of the st_network_dl event.
        assertTrue(AppHarness.logs("FirebaseAnalytics").contains("logEvent st_network_dl Bundle[{theme=cats}]"));
    }

    @Test
    public void collectInfoWithoutALinkAnswersEmpty() {
        AppHarness.start();
        // Without a link the answer is an object with no keys.
        assertEquals(0, collect().length());
    }

    @Test
    public void nativeFloatAndBoxShowNothingWithoutNativeIds() {
        AppActivity activity = AppHarness.startAds();
        AdManager ads = AdManager.getInstance();
        AppHarness.Events events = new AppHarness.Events();
        FrameLayout container = new FrameLayout(activity);
        ads.showNative(container, events);
        ads.showFloat(container, events);
        ads.showBox(container, events);
        // The manager asks its adapters once at once and then every second.
        long later = System.currentTimeMillis() + 1500;
        // Waiting 1500 ms covers the immediate try and at least one repeat.
        AppHarness.await(() -> System.currentTimeMillis() > later);
        ads.hideNative();
        ads.hideFloat();
        ads.hideBox();
        assertEquals(0, container.getChildCount());
        // No child and no listener event means that no adapter produced an ad.
        assertTrue(events.seen.isEmpty());
    }
}
