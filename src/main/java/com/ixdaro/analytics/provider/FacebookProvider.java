/*
 * Adds itself to AnalyticsManager when the class is loaded. On init it applies the debug flag to
 * the Facebook SDK, turns on app-event logging and creates an AppEventsLogger. Each event becomes
 * a Bundle of string values. An "iap" attribute turns the event into a purchase whose amount and
 * currency come from that attribute's JSON; otherwise the Bundle is logged under the event id.
 */
package com.ixdaro.analytics.provider;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ixdaro.analytics.AnalyticsManager;

public class FacebookProvider extends AnalyticsProvider
{
    private static final String NAME = "Facebook";
    static {
        AnalyticsManager.getInstance().addProvider(new FacebookProvider());
    }

    private AppEventsLogger logger;

    @Override
    public void init(Activity activity, String appId)
    {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[Facebook] Init Analytics");

        FacebookSdk.setIsDebugEnabled(debug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        logger = AppEventsLogger.newLogger(activity.getApplicationContext());

        initialized = true;
    }

    @Override
    public void reportEvent(String eventId, HashMap<String, Object> attrs)
    {
        // Events that arrive before init are dropped.
        if(!initialized) return;

        if(debug) Log.i(TAG, "[Facebook - reportEvent] EventId: " + eventId);
        Bundle params = new Bundle();

        // Every value is converted with toString, the "iap" value included, so attrs must not hold
        // nulls.
        for (Map.Entry<String, Object> entry : attrs.entrySet())
            params.putString(entry.getKey(), entry.getValue().toString());

        if(attrs.containsKey("iap"))
        {
            try
            {
                // For example, iap {"amount":0.99,"currency":"USD"} logs a 0.99 USD purchase. A
                // missing key or an unknown currency code throws, the exception is caught, and
                // nothing is logged.
                JSONObject json = new JSONObject(attrs.get("iap").toString());

                logger.logPurchase(BigDecimal.valueOf(json.getDouble("amount")), Currency.getInstance(json.getString("currency")), params);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The event id is used only for events that are not purchases.
            logger.logEvent(eventId, params);
        }
    }

    @Override
    public String getName()
    {
        return NAME;
    }

}
