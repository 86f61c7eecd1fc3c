/*
 * Checks what AppActivity's start wires together and the app's other entry points. It covers the
 * providers registered in each manager, how lifecycle, key and activity-result events are passed
 * to them, NativeWorker scheduling an alarm whose broadcast posts a notification, AppWebView
 * loading its start URL, and AppFileProvider serving a cache file. The managers' private lists are
 * read through AppHarness.field, and each element's name through reflection.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.work.WorkManager;

import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.adapter.AdAdapter;
import com.ixdaro.analytics.AnalyticsManager;
import com.ixdaro.analytics.provider.AnalyticsProvider;
import com.ixdaro.config.ConfigManager;
import com.ixdaro.config.provider.ConfigProvider;
import com.ixdaro.e.social.SnsProvider;
import com.ixdaro.sns.SNSManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The elements are typed as Object, so getName is looked up and called by reflection; an
     * element without a public getName throws ReflectiveOperationException.
     */
    private static List<String> names(Object providers) throws ReflectiveOperationException {
        List<String> names = new ArrayList<>();
        for (Object provider : (List<?>) providers) {
            names.add((String) provider.getClass().getMethod("getName").invoke(provider));
        }
        return names;
    }

    @Test
    public void startRegistersEveryProviderAndShowsTheGame() throws Exception {
        AppActivity activity = AppHarness.start();

        assertSame(activity, UnityPlayer.currentActivity);
        // containsAll and contains let extra registered providers pass; only the named ones must
        // be present.
        assertTrue(names(AppHarness.field(AdManager.getInstance(), "adList")).containsAll(Arrays.asList("Facebook", "MAX")));
        assertTrue(names(AppHarness.field(AnalyticsManager.getInstance(), "providers")).containsAll(Arrays.asList("Facebook", "Google", "TalkingData")));
        assertTrue(names(AppHarness.field(SNSManager.getInstance(), "handlers")).containsAll(Arrays.asList("Facebook", "Google")));
        assertTrue(names(AppHarness.field(ConfigManager.getInstance(), "providers")).contains("Google"));
        assertNull(AppActivity.getV(3));
    }

    @Test
    public void activityEventsReachTheManagers() {
        List<String> seen = new ArrayList<>();
        AdManager.getInstance().addAd(new AdAdapter() {
            @Override public void onResume() { seen.add("ads resume"); }
            @Override public void onPause() { seen.add("ads pause"); }
            @Override public void onDestroy() { seen.add("ads destroy"); }
            @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return keyCode == KeyEvent.KEYCODE_BACK; }
        });
        AnalyticsManager.getInstance().addProvider(new AnalyticsProvider() {
            @Override public void onResume() { seen.add("analytics resume"); }
            @Override public void onPause() { seen.add("analytics pause"); }
            @Override public void onDestroy() { seen.add("analytics destroy"); }
        });
        SNSManager.getInstance().addHandler(new SnsProvider() {
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result " + requestCode + " " + resultCode); }
        });

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Intent login = new Intent("login");
        // receiveResult delivers the result of request 77; RESULT_OK is -1, which is why "result
        // 77 -1" is expected.
        activity.startActivityForResult(login, 77);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        // The ad consumes the back key; another key goes on to the activity, which does not use it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        controller.pause().stop().destroy();

        // Ads are called before analytics at each step, and resume comes before the result because
        // setup has already resumed the activity.
        assertEquals(Arrays.asList("ads resume", "analytics resume", "result 77 -1", "ads pause", "analytics pause",
                "ads destroy", "analytics destroy"), seen);
    }

    @Test
    public void workManagerRunsTheWorkerAndTheReceiverPostsTheSavedNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // WorkManager is set up once a process, so the cases that set no alarm come first.
        WorkManager workManager = AppHarness.workManager();
        // Three saved values must leave no alarm: an empty string, cut-off JSON, and a title
        // without NATIVE_NOTIFICATION_TIME.
        AppHarness.runNativeWorker(workManager, "");
        AppHarness.runNativeWorker(workManager, "{\"NATIVE_NOTIFICATION_TITLE\":");
        AppHarness.runNativeWorker(workManager, "{\"NATIVE_NOTIFICATION_TITLE\":\"no time\"}");
        assertNull(alarms.getNextScheduledAlarm());

        // One hour ahead; the alarm must fire at exactly this time.
        long time = System.currentTimeMillis() + 3_600_000;
        AppHarness.runNativeWorker(workManager, "{\"NATIVE_NOTIFICATION_TITLE\":\"Daily puzzle\",\"NATIVE_NOTIFICATION_MESSAGE\":\"A new picture is waiting\","
                + "\"NATIVE_NOTIFICATION_TIME\":" + time + ",\"NATIVE_NOTIFICATION_REPEAT\":true}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        // A NATIVE_NOTIFICATION_REPEAT of true gives a daily repeating alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sends the alarm's PendingIntent as the device would, then idles the looper so the
        // receiver's posting runs.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Daily puzzle", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new picture is waiting", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void webViewLoadsTheUrlItIsStartedWith() {
        // The start URL is passed as the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebView.class).setData(Uri.parse("https://example.com/privacy"));
        AppWebView screen = Robolectric.buildActivity(AppWebView.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileProviderServesAFileToOtherApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must match the authority that AppFileProvider is registered under, or getUriForFile
        // cannot resolve it.
        String authority = "com.pelroria.jigsaw.puzzlegames.fileprovider";
        Robolectric.setupContentProvider(AppFileProvider.class);
        File file = new File(context.getCacheDir(), "shot.png");
        Files.write(file.toPath(), "puzzle".getBytes(StandardCharsets.UTF_8));

        // The file is handed out as a content URI, and reading it back through the resolver must
        // return the same bytes.
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("puzzle", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
