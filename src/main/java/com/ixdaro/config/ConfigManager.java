/*
 * Holds a list of config providers and fans calls out to them: addProvider registers, init hands
 * each the activity, fetch passes one callback to all. Providers added after init never receive an
 * activity.
 */
package com.ixdaro.config;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixdaro.config.provider.ConfigProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigManager {
    private boolean debugMode = false;
    private final static String TAG="ConfigManager";
    private static ConfigManager instance;
    private List<ConfigProvider> providers;

    /**
     * Lazily created without synchronization; the provider list is created together with the
     * instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.providers = new ArrayList<>();
        }
        return instance;
    }

    public void addProvider(ConfigProvider provider) {
        providers.add(provider);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Activity activity) {
        if(debugMode) {
            Log.i(TAG, "initConfig");
        }
        // Overwrites any setDebugMode value with the app's debuggable flag, so setDebugMode only
        // affects the log line above.
        debugMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        for(ConfigProvider provider : providers) {
            provider.setActivity(activity);
        }
    }

    public void fetch(FetchCallback callback) {
        if(debugMode) {
            Log.i(TAG, "fetch");
        }
        // Each provider gets the same callback, so with two providers it may fire twice, and with
        // none it never fires.
        for (ConfigProvider provider : providers) {
            provider.fetch(callback);
        }
    }

    public interface FetchCallback {
        void onSuccess(JSONObject config);

        void onFailure();
    }
}
