/*
 * Wires the Facebook SDK login flow into the shared provider base so the manager can drive it by
 * name. setActivity must run first: it builds the callback manager, registers the login callback
 * and sets the read permissions, and only then will connect start a login. The SDK's result comes
 * back through onActivityResult, which passes it to the callback manager. The callback manager
 * then calls the registered callback, which reports to whichever listener the latest connect
 * stored.
 */
package com.ixdaro.e.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.ixdaro.sns.SNSManager;
import com.ixdaro.sns.SNSManager.ConnectCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookProvider extends SnsProvider {
    private final static String PROVIDER_NAME = "Facebook";

    /**
     * Empty until setActivity fills it with the two read permissions requested at login.
     */
    private List<String> permissions = Collections.emptyList();
    /**
     * Created in setActivity and null before that, which is why onActivityResult checks it.
     */
    private CallbackManager callbackManager;

    // Registers this provider with the manager when the class is loaded.
    static {
        SNSManager.getInstance().addHandler(new FacebookProvider());
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        if(debug) Log.i(TAG, "[Facebook] initSNS");

        // Each call makes a fresh callback manager and registers a new login callback, and
        // onActivityResult forwards results only to the one created last.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleSuccess(loginResult);
                    }

                    public void handleSuccess(LoginResult loginResult) {
                        if(debug) Log.i(TAG, "[Facebook] onSuccess");

                        JSONObject json = new JSONObject();
                        // If loginResult is null the object still carries Status true but no Token
                        // or UID; a failed put is only printed, and the listener is still called
                        // with whatever was added.
                        try {
                            json.put("Status", true);
                            if(loginResult != null) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                json.put("Token", accessToken.getToken());
                                json.put("UID", accessToken.getUserId());
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // The access token is not written to the log.
                        if(debug) Log.i(TAG, "[Facebook] onSuccess : UID=" + json.optString("UID"));

                        if(listener != null) listener.onConnected(json);
                    }

                    @Override
                    public void onCancel() {
                        if(debug) Log.i(TAG, "[Facebook] onCancel");
                        // Cancel and error both report an empty object, so callers can tell them
                        // from success only by the missing Status key.
                        if(listener != null) listener.onConnected(new JSONObject());
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(debug) Log.i(TAG, "[Facebook] onError: " + exception.toString());
                        if(listener != null) listener.onConnected(new JSONObject());
                    }
                });

        permissions = Arrays.asList("email", "public_profile");

        initialized = true;
    }

    @Override
    public void connect(ConnectCallback callback) {
        if(debug) Log.i(TAG, "[Facebook] connect");

        // Without a prior setActivity the call returns before storing the callback, so that
        // callback is never called.
        if(!initialized) {
            Log.i(TAG, "[Facebook] Not Init");
            return;
        }

        // Replaces any earlier callback, so only the latest connect receives the result.
        listener = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(debug) Log.i(TAG, "[Facebook] onActivityResult");

        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getName() {
        return PROVIDER_NAME;
    }
}
