/*
 * Base provider: init stores the activity and id, reportEvent sends the event on to trackEvent
 * with an empty path, and all the other hooks do nothing until a subclass overrides them.
 */
package com.ixdaro.analytics.provider;

import android.app.Activity;

import java.util.HashMap;

public class AnalyticsProvider
{
    protected static final String TAG = "AnalyticsManager";
    protected boolean initialized = false;
    protected boolean debug = false;
    protected Activity activity = null;
    protected String appId;

    public void setDebug(boolean b) { debug = b; }

    public void init(Activity activity, String appId)
    {
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * Has no body here, so a subclass that does not override either method records nothing.
     */
    public void trackEvent(String path, String eventId, HashMap<String, Object> attrs) {}
    public void reportEvent(String eventId, HashMap<String, Object> attrs)
    {
        trackEvent("",  eventId, attrs);
    }

    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}

    public String getName() { return "Base"; }

}
