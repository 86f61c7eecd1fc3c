/*
 * Keeps one shared list of analytics providers and forwards each call to all of them in the order
 * they were added. The providers add themselves from their static initializers. init works out
 * debug mode from the app's debuggable flag, gives that value to every provider, and then
 * initializes each one. Events and lifecycle calls are passed on unchanged, and each provider
 * decides for itself whether it is ready to handle them.
 */
package com.ixdaro.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ixdaro.analytics.provider.AnalyticsProvider;

public class AnalyticsManager
{
    private static final String TAG = "AnalyticsManager";
    private static AnalyticsManager instance = null;
    private List<AnalyticsProvider> providers;
    private boolean debug = false;

    public static AnalyticsManager getInstance()
    {
        if(instance == null)
        {
            instance =new AnalyticsManager();
            // The list is created together with the instance, so addProvider works before init is
            // called.
            instance.providers = new ArrayList<AnalyticsProvider>();
        }
        return instance;
    }

    public void addProvider(AnalyticsProvider provider)
    {
        providers.add(provider);
    }

    public void setDebug(boolean d)
    {
        debug = d;
    }

    public void init(Activity activity, String eventPath)
    {
        // This log line still uses the value from setDebug, because the next line replaces it.
        if(debug) Log.i(TAG, "initAnalytics");
        // Whatever setDebug stored is overwritten here by the APK's debuggable flag.
        debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        for(AnalyticsProvider provider : providers)
        {
            provider.setDebug(debug);
            // setDebug comes first, so a provider's init can already log.
            provider.init(activity, eventPath);
        }
    }

    public void reportEvent(String eventPath, String eventId, HashMap<String, Object> attrs)
    {
        if(debug) Log.i(TAG, "reportEvent: " + eventId);
        // Providers receive only the event id and the attributes.
        for(AnalyticsProvider provider : providers)
            provider.reportEvent(eventId, attrs);
    }

    public void onResume()
    {
        if(debug) Log.i(TAG, "onResume");
        for(AnalyticsProvider provider : providers)
            provider.onResume();
    }

    public void onPause()
    {
        if(debug) Log.i(TAG, "onPause");
        for(AnalyticsProvider provider : providers)
            provider.onPause();
    }

    public void onDestroy()
    {
        if(debug) Log.i(TAG, "onDestroy");
        for(AnalyticsProvider provider : providers)
            provider.onDestroy();
    }

}
