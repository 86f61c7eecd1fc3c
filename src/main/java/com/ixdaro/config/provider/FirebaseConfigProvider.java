/*
 * Reads Firebase Remote Config and reports every value as a string in one JSONObject. The static
 * block adds an instance to ConfigManager when the class is loaded, so the class must be loaded
 * before ConfigManager.init for it to get an activity. setActivity configures the client and marks
 * it ready; fetch then runs fetchAndActivate and answers through the stored callback.
 */
package com.ixdaro.config.provider;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.ixdaro.config.ConfigManager;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseConfigProvider extends ConfigProvider {
    private final static String NAME = "Google";

    static {
        ConfigManager.getInstance().addProvider(new FirebaseConfigProvider());
    }

    private FirebaseRemoteConfig remoteConfig;

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        if(debugMode) {
            Log.i(TAG, "[" + NAME + "] initConfig");
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches wait up to 3600 s, and a fetch within 720 s (12 minutes) of the last successful
        // one is served from cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(3600)
                .setMinimumFetchIntervalInSeconds(720)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        initialized = true;
    }

    @Override
    public void fetch(ConfigManager.FetchCallback callback){
        if(debugMode) {
            Log.i(TAG, "[" + NAME + "] fetch");
        }
        // Before setActivity, fetch logs and returns without ever calling the callback.
        if(!initialized) {
            Log.i(TAG,"["+NAME+"] Not Init");
            return;
        }
        // Kept in a field, so a second fetch before the first finishes makes both listeners report
        // to the newer callback.
        this.callback = callback;
        // 拉取并激活配置
        remoteConfig.fetchAndActivate().addOnCompleteListener(this.activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // onComplete runs on failure too, and the failure listener alone answers it.
                try {
                    JSONObject json = new JSONObject();
                    Map<String, FirebaseRemoteConfigValue> all = remoteConfig.getAll();
                    for (Map.Entry<String, FirebaseRemoteConfigValue> entry : all.entrySet()) {
                        // Values go through asString, so numbers and booleans arrive as text.
                        json.put(entry.getKey(), entry.getValue().asString());
                    }
                    // Success is reported whether or not fetchAndActivate activated anything new;
                    // its Boolean result is ignored.
                    if(FirebaseConfigProvider.this.callback!=null && task.isSuccessful()) {
                        FirebaseConfigProvider.this.callback.onSuccess(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if(FirebaseConfigProvider.this.callback!=null) {
                    FirebaseConfigProvider.this.callback.onFailure();
                }
            }
        });
    }

    @Override
    public String getName(){
        return NAME;
    }
}
