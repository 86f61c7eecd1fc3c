/*
 * Adds itself to AnalyticsManager when the class is loaded. On init it sets up Firebase Analytics
 * with a Language user property and sets Remote Config's minimum fetch interval to one hour. A
 * "UserProperty" event, in any letter case, sets user properties. An "iaa_revenue" event logs
 * typed revenue fields and adds the amount to a running total for the calendar day, stored through
 * HttpUtils. When that total passes a threshold read from Remote Config, a milestone event is
 * logged. Any other event is logged with all of its attributes turned into strings.
 */
package com.ixdaro.analytics.provider;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixdaro.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ixdaro.analytics.AnalyticsManager;

public class GoogleProvider extends AnalyticsProvider
{
    private static final String NAME = "Google";
    /**
     * Keys under which HttpUtils stores the day's total as a float and the time of its last update
     * as epoch milliseconds.
     */
    private static final String CUMULATIVE_REVENUE_KEY = "one_day_cum_revenue";
    private static final String CUMULATIVE_REVENUE_UPDATED_KEY = "one_day_cum_revenue_updated_at";
    private static final double MIN_REVENUE = 0;

    static {
        AnalyticsManager.getInstance().addProvider(new GoogleProvider());
    }

    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    public void init(Activity activity, String appId)
    {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[Google] Init Analytics");

        // The flag is set before the SDK objects exist, so reportEvent relies on init having
        // finished.
        initialized = true;
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Records the default locale, for example "en_US".
        firebaseAnalytics.setUserProperty("Language", Locale.getDefault().toString());
        remoteConfig = FirebaseRemoteConfig.getInstance();

        final FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build(); //once per hour
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public void reportEvent(String eventId, HashMap<String, Object> attrs)
    {
        if(!initialized) return;

        if(debug) Log.i(TAG, "[Google - reportEvent] EventId: " + eventId + " " + attrs.toString());

        // Each attribute becomes a user property, and no event is logged for this id.
        if(eventId.equalsIgnoreCase("UserProperty"))
        {
            for (Map.Entry<String, Object> entry : attrs.entrySet())
                firebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue().toString());
        } else {
            Bundle params = new Bundle();

            if(eventId.equalsIgnoreCase("iaa_revenue"))
            {
                // attrs must hold "value" as a Double and non-null "currency", "ad_network" and
                // "ad_format"; the cast and the toString calls throw otherwise.
                double value = (Double) attrs.get("value");
                params.putDouble("value", value);
                params.putString("currency", attrs.get("currency").toString());
                params.putString("ad_network", attrs.get("ad_network").toString());
                params.putString("ad_format", attrs.get("ad_format").toString());

                // The total is updated before the revenue event itself is logged.
                accumulateRevenue(value);
            }
            else
            {
                for (Map.Entry<String, Object> entry : attrs.entrySet())
                    params.putString(entry.getKey(), entry.getValue().toString());
            }
            firebaseAnalytics.logEvent(eventId, params);
        }
    }

    private void accumulateRevenue(double value)
    {
        // When no time has been stored yet, the default of 0 stands for the epoch, which never
        // formats to the same day as now, so the first revenue starts a fresh total.
        Date updated_at = new Date(HttpUtils.getLong(activity, CUMULATIVE_REVENUE_UPDATED_KEY, 0L));
        long now_millis = System.currentTimeMillis();
        Date now = new Date(now_millis);
        // The total counts one calendar day: the first revenue of a new day starts it again.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Days are compared as local-time yyyyMMdd strings, so revenue at 23:59 and again at 00:01
        // starts a new total even though only two minutes apart.
        if (!day.format(now).equals(day.format(updated_at)))
        {
            HttpUtils.remove(activity, CUMULATIVE_REVENUE_KEY);
        }
        // After the removal above this returns the default of 0.
        float original_revenue = HttpUtils.getFloat(activity, CUMULATIVE_REVENUE_KEY, (float) MIN_REVENUE);
        // The sum is kept as a float, so long-running totals lose double precision.
        float cur_revenue = (float) (original_revenue + value);

        HttpUtils.putFloat(activity, CUMULATIVE_REVENUE_KEY, cur_revenue);
        // The timestamp is refreshed on every revenue event, not only when a new day begins.
        HttpUtils.putLong(activity, CUMULATIVE_REVENUE_UPDATED_KEY, now_millis);

        // Passing both the old and the new total means each threshold fires only on the call that
        // crosses it.
        checkRevenueThresholds(original_revenue, cur_revenue);
    }

    private void checkRevenueThresholds(float original_revenue, float cur_revenue)
    {
        double top10_threshold = remoteConfig.getDouble("revenue_top_10_threshold");
        // A top-10 threshold of zero or less turns off all five milestone events.
        if (top10_threshold <= 0)
            return;

        double top20_threshold = remoteConfig.getDouble("revenue_top_20_threshold");
        double top30_threshold = remoteConfig.getDouble("revenue_top_30_threshold");
        double top40_threshold = remoteConfig.getDouble("revenue_top_40_threshold");
        double top50_threshold = remoteConfig.getDouble("revenue_top_50_threshold");
        // Ordered from the lowest tier (top 50) to the highest (top 10), and matched to
        // revenue_event_names by index.
        double[] revenue_thresholds = new double[]{
                top50_threshold,
                top40_threshold,
                top30_threshold,
                top20_threshold,
                top10_threshold
        };
        String[] revenue_event_names = new String[]{
                "revenue_one_day_top_50_percent",
                "revenue_one_day_top_40_percent",
                "revenue_one_day_top_30_percent",
                "revenue_one_day_top_20_percent",
                "revenue_one_day_top_10_percent"
        };

        for (int i = 0; i < revenue_thresholds.length; i++)
        {
            // With thresholds 0.5, 1, 2, 3 and 5, a total going from 0.8 to 2.4 crosses 1 and 2,
            // so both the top_40 and the top_30 events are logged in this one call.
            if (original_revenue < revenue_thresholds[i] && cur_revenue >= revenue_thresholds[i])
            {
                Bundle params = new Bundle();
                // The value sent is the threshold, not the actual total, and the currency is
                // always "USD".
                params.putDouble("value", revenue_thresholds[i]);
                params.putString("currency", "USD");
                firebaseAnalytics.logEvent(revenue_event_names[i], params);
            }
        }
    }

    @Override
    public String getName()
    {
        return NAME;
    }

}
