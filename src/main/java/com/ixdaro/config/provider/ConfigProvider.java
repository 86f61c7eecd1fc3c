/*
 * Base config source whose fetch does nothing and whose name is "Base"; subclasses override
 * setActivity and fetch, set initialized themselves, and may keep the caller's callback in the
 * public field.
 */
package com.ixdaro.config.provider;

import android.app.Activity;

import com.ixdaro.config.ConfigManager;

public class ConfigProvider {
    protected static final String TAG = "ConfigManager";

    protected Activity activity;
    protected boolean initialized = false;
    protected boolean debugMode = false;
    public ConfigManager.FetchCallback callback;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getName() {
        return "Base";
    }

    public void fetch(ConfigManager.FetchCallback callback) {
    }
}
