package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.facebook.internal.FacebookInitProvider;
import com.ixdaro.NativeWorker;
import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.adapter.AdAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the device does at start, and waiting for work that other threads hand to the main looper. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Robolectric creates no manifest providers (a device does) before AppActivity is built. */
    public static AppActivity start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelroria.jigsaw.puzzlegames.FacebookInitProvider");
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** WorkManager as the device's start-up initializer makes it, which Robolectric does not run: once a process. */
    public static WorkManager workManager() {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        return WorkManager.getInstance(app);
    }

    /** The game's part for a notification: saves its JSON and has WorkManager run NativeWorker to the end. */
    public static void runNativeWorker(WorkManager workManager, String savedJson) {
        RuntimeEnvironment.getApplication().getSharedPreferences("NATIVE_NOTIFICATION_SHARE", Context.MODE_PRIVATE).edit()
                .putString("NATIVE_NOTIFICATION", savedJson).commit();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NativeWorker.class);
        workManager.enqueue(request);
        await(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The worker hands the send to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for up to ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reads a private field, declared by the object's class or one of its bases. */
    public static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The registered ad adapter of that network. */
    public static AdAdapter adapter(String name) {
        for (Object adapter : (List<?>) field(AdManager.getInstance(), "adList")) {
            if (((AdAdapter) adapter).getName().equals(name)) return (AdAdapter) adapter;
        }
        throw new IllegalArgumentException(name);
    }

    /** Starts the app and the ads as the game does, and waits until MAX has loaded. */
    public static AppActivity startAds() {
        AppActivity activity = start();
        AdManager.getInstance().init(activity, "sdk-key");
        AdAdapter max = adapter("MAX");
        await(() -> (boolean) field(max, "bannerLoaded") && (boolean) field(max, "interLoaded") && (boolean) field(max, "videoLoaded"));
        return activity;
    }

    /** The messages that the stand-ins and SDKs wrote to the log under a tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** An ad listener that keeps what it heard: show, click, close (with the close's Status, if any). */
    public static class Events implements AdManager.AdListener2 {
        public final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        @Override public void onAdShow(JSONObject data) { seen.add("show"); }
        @Override public void onAdClick(JSONObject data) { seen.add("click"); }
        @Override public void onAdClose(JSONObject data) { seen.add(data.has("Status") ? "close " + data.opt("Status") : "close"); }
    }
}
