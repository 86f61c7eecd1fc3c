package com.pelroria.jigsaw.puzzlegames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;
import com.ixdaro.antiaddiction.AntiAddictionManager;
import com.ixdaro.config.ConfigManager;
import com.ixdaro.sns.SNSManager;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.time.Instant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric (README: "Start the app"), then makes the calls that the
 * game's scripts make at start and prints what comes back, then a local notification. Not a test:
 * surefire does not run it. Settings: -Dads.key, -Danti.url (the anti-addiction server), and the
 * stand-ins' -Dremote.config and -Ddeferred.link.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void print(String what, Object result) {
        System.out.println("[game] " + what + ": " + result);
    }

    private static AdManager.AdListener2 printing(String ad) {
        return new AdManager.AdListener2() {
            @Override public void onAdShow(JSONObject data) { print(ad, "show " + data); }
            @Override public void onAdClick(JSONObject data) { print(ad, "click " + data); }
            @Override public void onAdClose(JSONObject data) { print(ad, "close " + data); }
        };
    }

    /** Lets the main looper run for a while, as a device would between the game's calls. */
    private static void play(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        // The device's part: the manifest's content providers, then the launcher activity.
        Robolectric.setupContentProvider(AppFileProvider.class);
        AppActivity activity = AppHarness.start();
        print("app started", activity.getPackageName() + ", Unity activity " + (UnityPlayer.currentActivity == activity));

        // The game scripts' part.
        AnalyticsManager.getInstance().init(activity, "events");
        print("analytics", "initialised");

        ConfigManager.getInstance().init(activity);
        ConfigManager.getInstance().fetch(new ConfigManager.FetchCallback() {
            @Override public void onSuccess(JSONObject config) { print("remote config", config); }
            @Override public void onFailure() { print("remote config", "fetch failed"); }
        });
        play(200);

        SNSManager.getInstance().init(activity);
        SNSManager.getInstance().connect("Facebook", data -> print("sign-in Facebook", data));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        print("sign-in screen started", login.intent.getAction() + " (no account here: it is closed)");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

        AdManager ads = AdManager.getInstance();
        ads.init(activity, System.getProperty("ads.key", "sdk-key"));
        play(500);
        ads.showBanner(printing("banner"), false);
        play(1500);
        ads.showInter("level_end", printing("interstitial"));
        ads.showInter("level_end", printing("interstitial"));
        play(300);
        print("video ready", ads.isVideoReady());
        ads.showVideo("double_coins", printing("video"));
        play(300);
        ads.collectInfo(info -> print("deferred-link info", info));
        play(300);

        AntiAddictionManager.baseUrl = System.getProperty("anti.url", AntiAddictionManager.baseUrl);
        AntiAddictionManager.getInstance().queryAuth("jigsaw", "player-1");
        play(Duration.ofSeconds(2).toMillis());
        print("anti-addiction", ShadowDialog.getLatestDialog() == null ? "no dialog" : ShadowDialog.getLatestDialog().getClass().getSimpleName() + " shown");

        // A local notification for tomorrow: the game saves its JSON and enqueues NativeWorker.
        long time = System.currentTimeMillis() + Duration.ofDays(1).toMillis();
        AppHarness.runNativeWorker(AppHarness.workManager(), new JSONObject().put("NATIVE_NOTIFICATION_TITLE", "Daily puzzle")
                .put("NATIVE_NOTIFICATION_MESSAGE", "A new picture is waiting").put("NATIVE_NOTIFICATION_TIME", time)
                .put("NATIVE_NOTIFICATION_REPEAT", true).toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        print("notification alarm", alarm == null ? "none" : Instant.ofEpochMilli(alarm.getTriggerAtMs()) + ", every " + Duration.ofMillis(alarm.getIntervalMs()));
        if (alarm == null) return;
        // The device's part when the alarm goes off: its broadcast reaches AppNotification.
        alarm.operation.send();
        play(200);
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification posted", posted.extras.getString(Notification.EXTRA_TITLE) + ": " + posted.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
