/*
 * Keeps a list of social providers and routes to them: init hands each the activity and resets
 * debug logging from the app's debuggable flag, connect picks providers by name, and
 * dispatchActivityResult forwards every activity result to all of them.
 */
package com.ixdaro.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixdaro.e.social.SnsProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SNSManager {
    private boolean debugMode = false;
    private final static String TAG="SNSManager";
    private static SNSManager instance;
    private List<SnsProvider> handlers;

    public static SNSManager getInstance() {
        if (instance == null) {
            instance = new SNSManager();
            instance.handlers = new ArrayList<>();
        }
        return instance;
    }

    public void addHandler(SnsProvider handler) {
        handlers.add(handler);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Activity activity) {
        if(debugMode) {
            Log.i(TAG, "initSNS");
        }
        debugMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        for(SnsProvider handler : handlers) {
            handler.setActivity(activity);
        }
    }

    public void connect(String type, ConnectCallback callback) {
        if(debugMode) {
            Log.i(TAG, "connect");
        }

        // With no providers the callback gets null at once, so a null JSONObject is a normal
        // answer.
        if(handlers.size()<=0) {
            // not set any sns provider, just callback success;
            callback.onConnected(null);
            return;
        }

        // Every provider whose getName equals type connects, so two matches mean two connects; a
        // type matching none leaves the callback uncalled.
        for (SnsProvider handler : handlers) {
            if (handler.getName().equals(type)) {
                handler.connect(callback);
            }
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if(debugMode) {
            Log.i(TAG, "onActivityResult");
        }
        for (SnsProvider handler : handlers) {
            // No filtering by requestCode happens here; each provider sees every result.
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface ConnectCallback {
        void onConnected(JSONObject data);
    }
}
