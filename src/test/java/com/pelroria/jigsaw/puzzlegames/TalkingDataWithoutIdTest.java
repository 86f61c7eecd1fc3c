/*
 * Starts the app under Robolectric and removes the TalkingData app id from the package's manifest
 * meta-data, then runs AnalyticsManager init again and reports an event. It checks that
 * TalkingData logs nothing while Firebase still logs, and repeats the check with the meta-data
 * removed entirely.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ixdaro.analytics.AnalyticsManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own process: once TalkingData has started with an id, it stays on. */
@RunWith(RobolectricTestRunner.class)
public class TalkingDataWithoutIdTest {

    @Test
    public void talkingDataStaysOffWithoutAnAppId() {
        AppActivity activity = AppHarness.start();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("talkingdata.sdk.appid");
        // Init runs after the meta-data edit so that it reads the changed manifest.
        AnalyticsManager.getInstance().init(activity, "events");
        AnalyticsManager.getInstance().reportEvent("", "level_win", new HashMap<>());
        assertTrue(AppHarness.logs("TalkingData").isEmpty());
        // Firebase still logging shows the event reached reporting, so the empty TalkingData log
        // is not just a lost event.
        assertFalse(AppHarness.logs("FirebaseAnalytics").isEmpty());

        // A manifest with no meta-data at all leaves it off too.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        AnalyticsManager.getInstance().init(activity, "events");
        AnalyticsManager.getInstance().reportEvent("", "level_win", new HashMap<>());
        assertTrue(AppHarness.logs("TalkingData").isEmpty());
    }
}
