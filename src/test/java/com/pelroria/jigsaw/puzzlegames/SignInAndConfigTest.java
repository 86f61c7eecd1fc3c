/*
 * Tests SNSManager sign-in for Facebook and Google by answering the sign-in activity that connect
 * starts, and ConfigManager's fetch from a remote-config file named by a system property. Both
 * share the results list, which each callback appends to as a string; the tests clear it between
 * steps and assert on its contents.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixdaro.config.ConfigManager;
import com.ixdaro.sns.SNSManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInAndConfigTest {
    private AppActivity activity;
    /**
     * Filled by the sign-in and fetch callbacks; cleared by signIn itself and by the config test
     * before its second fetch.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() {
        activity = AppHarness.start();
        SNSManager.getInstance().init(activity);
    }

    @After
    public void forgetConfig() {
        System.clearProperty(FirebaseRemoteConfig.PROPERTY);
    }

    /** Connects, then answers the sign-in screen that it started, as the user would. */
    private String signIn(String provider, int resultCode, Intent data) {
        results.clear();
        SNSManager.getInstance().connect(provider, json -> results.add(json.toString()));
        // Idles the looper so the sign-in activity that connect posts has been started before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // Exactly one callback must follow the result, whether it succeeds or is cancelled.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void facebookSignInSucceedsOrIsCancelled() throws Exception {
        Intent account = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "42");
        JSONObject ok = new JSONObject(signIn("Facebook", Activity.RESULT_OK, account));
        assertTrue(ok.getBoolean("Status"));
        assertEquals("fb-token", ok.getString("Token"));
        assertEquals("42", ok.getString("UID"));
        // A cancelled sign-in answers with an empty JSON object.
        assertEquals("{}", signIn("Facebook", Activity.RESULT_CANCELED, null));
    }

    @Test
    public void googleSignInSucceedsOrFails() throws Exception {
        Intent account = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "g-token").putExtra(GoogleSignInApi.EXTRA_ID, "7")
                .putExtra(GoogleSignInApi.EXTRA_NAME, "Ada").putExtra(GoogleSignInApi.EXTRA_EMAIL, "ada@example.com");
        JSONObject ok = new JSONObject(signIn("Google", Activity.RESULT_OK, account));
        // The whole string is compared, so the key order Status, Token, UID, Name, Email is part
        // of what is checked.
        assertEquals("{\"Status\":true,\"Token\":\"g-token\",\"UID\":\"7\",\"Name\":\"Ada\",\"Email\":\"ada@example.com\"}", ok.toString());
        assertEquals("{}", signIn("Google", Activity.RESULT_CANCELED, null));
    }

    @Test
    public void unknownProviderCallsNothing() {
        // An unknown provider name starts no activity and never calls the callback.
        SNSManager.getInstance().connect("Twitter", json -> results.add("called"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Initialises again before each fetch and waits until results holds the given number of
     * entries, so the caller must clear results first.
     */
    private void fetch(int answers) {
        ConfigManager.getInstance().init(activity);
        ConfigManager.getInstance().fetch(new ConfigManager.FetchCallback() {
            @Override public void onSuccess(JSONObject config) { results.add(config.toString()); }
            @Override public void onFailure() { results.add("failure"); }
        });
        AppHarness.await(() -> results.size() == answers);
    }

    @Test
    public void configFetchAnswersEveryValueAsAStringOrFails() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        Files.writeString(config.toPath(), "{\"hint_price\":5,\"daily_theme\":\"cats\"}");
        System.setProperty(FirebaseRemoteConfig.PROPERTY, config.getPath());
        fetch(1);
        JSONObject values = new JSONObject(results.get(0));
        // The number 5 comes back as the string "5".
        assertEquals("5", values.get("hint_price"));
        assertEquals("cats", values.get("daily_theme"));

        results.clear();
        System.clearProperty(FirebaseRemoteConfig.PROPERTY);
        // With no property set, the fetch must call onFailure and nothing else.
        fetch(1);
        assertEquals(List.of("failure"), results);
    }
}
