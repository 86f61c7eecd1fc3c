// Stand-in for Firebase Remote Config (not served here): fetchAndActivate reads a JSON object from
// the file that the system property "remote.config" names and activates its values, answering
// with a real play-services Task (a failed one when there is no such file or it is not JSON).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String PROPERTY = "remote.config";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        try {
            String path = System.getProperty(PROPERTY, "");
            if (path.isEmpty()) {
                throw new FileNotFoundException("no file named in -D" + PROPERTY);
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            active.clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                active.put(key, new FirebaseRemoteConfigValue(json.get(key).toString()));
            }
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }

    /**
     * 0 for a key with no active value, or one that is not a number.
     */
    public synchronized double getDouble(String key) {
        FirebaseRemoteConfigValue value = active.get(key);
        try {
            return value == null ? 0 : Double.parseDouble(value.asString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
