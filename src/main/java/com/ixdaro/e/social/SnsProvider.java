/*
 * Base type for the social login providers. It holds the shared activity, debug flag, ready flag
 * and connect callback, with no-op defaults that subclasses override.
 */
package com.ixdaro.e.social;

import android.app.Activity;
import android.content.Intent;

import com.ixdaro.sns.SNSManager.ConnectCallback;

public class SnsProvider {
    protected final static String TAG = "SNSManager";

    /**
     * Subclasses set this at the end of setActivity, and their connect does nothing while it is
     * false.
     */
    protected boolean initialized = false;
    protected boolean debug = false;
    protected Activity activity;

    public ConnectCallback listener;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getName() {
        return "Base";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void connect(ConnectCallback callback) {}
}
