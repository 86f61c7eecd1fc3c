/*
 * Runs Google sign-in through a GoogleApiClient and reports the account to the shared connect
 * callback. setActivity builds the client with email, ID and profile requested, and marks the
 * provider ready. If the client is not yet connected, connect connects it first and lets
 * onConnected launch the sign-in screen; otherwise it launches the screen at once. The screen's
 * result arrives in onActivityResult, which matches the request code, turns the returned intent
 * into a JSON object and passes it to the stored listener.
 */
package com.ixdaro.e.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.safedk.android.utils.Logger;

import com.ixdaro.sns.SNSManager;
import com.ixdaro.sns.SNSManager.ConnectCallback;

import org.json.JSONObject;

public class GoogleProvider extends SnsProvider {
    private final static String PROVIDER_NAME = "Google";
    /**
     * Request code used to launch the sign-in screen; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_SIGN_IN = 10002;
    private GoogleApiClient client;

    // Registers this provider with the manager when the class is loaded.
    static {
        SNSManager.getInstance().addHandler(new GoogleProvider());
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        if(debug) Log.i(TAG, "[Google] initSNS");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        // The client is built but not connected here; connect starts the connection on demand.
        client = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if(debug) Log.i(TAG, "[Google] onConnected");
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(client);
                // Reaches the provider's activity field through GoogleProvider.this from inside
                // the anonymous callback.
                startActivityWithResult(GoogleProvider.this.activity, intent, REQUEST_SIGN_IN);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                if(debug) Log.i(TAG, "[Google] onConnectionSuspended : " + cause);
            }
        }).build();

        initialized = true;
    }

    @Override
    public void connect(ConnectCallback callback) {
        if(debug) Log.i(TAG, "[Google] connect");

        // Before setActivity the client is null, so this guard also keeps execution from reaching
        // client.isConnected.
        if(!initialized) {
            Log.i(TAG, "[Google] Not Init");
            return;
        }

        listener = callback;
        // Both branches end in the same sign-in launch. A first call waits for onConnected, while
        // a later call with the client still connected launches directly.
        if(!client.isConnected()) {
            client.connect();
        } else {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(client);
            startActivityWithResult(activity, intent, REQUEST_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(debug) Log.i(TAG, "[Google] onActivityResult");

        // The resultCode is not checked; success is judged only from the sign-in result decoded
        // from data.
        if (requestCode == REQUEST_SIGN_IN && client != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            JSONObject cbResult = new JSONObject();

            // On failure, or with no result at all, the listener gets an empty object with no
            // Status key.
            if(result != null && result.isSuccess()) {
                GoogleSignInAccount acc = result.getSignInAccount();
                try {
                    cbResult.put("Status", true);
                    cbResult.put("Token", acc.getIdToken());
                    cbResult.put("UID", acc.getId());
                    cbResult.put("Name", acc.getDisplayName());
                    cbResult.put("Email", acc.getEmail());

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // The ID token and personal data are not written to the log.
            if(debug) Log.i(TAG, "[Google] onActivityResult : Status=" + cbResult.optBoolean("Status")
                    + " UID=" + cbResult.optString("UID"));
            if(listener != null) listener.onConnected(cbResult);
        }
    }

    @Override
    public String getName() {
        return PROVIDER_NAME;
    }

    /**
     * Static, so the connection callback and connect can share it by passing the activity
     * explicitly. A null intent returns silently, and then no result arrives and the listener is
     * not called.
     */
    public static void startActivityWithResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }
}
