/*
 * Adds itself to AnalyticsManager when the class is loaded. On init it reads the app id from the
 * "talkingdata.sdk.appid" manifest meta-data. Only when that id is present and non-empty does it
 * initialize the TalkingData SDK and set an anonymous profile, and only then does it accept
 * events. Events are sent on with the attribute map unchanged.
 */
package com.ixdaro.analytics.provider;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataProfileType;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;

import com.ixdaro.analytics.AnalyticsManager;

public class TalkingDataProvider extends AnalyticsProvider
{
    private static final String NAME = "TalkingData";
    static {
        AnalyticsManager.getInstance().addProvider(new TalkingDataProvider());
    }

    @Override
    public void init(Activity activity, String appId)
    {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[TalkingData] Init Analytics");

        // Stays empty if the package lookup throws or the manifest has no meta-data, and
        // initialization is then skipped.
        String talkingdata_app_id = "";
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // getString returns null when the key is absent, and the check below handles that
            // case.
            if(bundle != null) talkingdata_app_id = bundle.getString("talkingdata.sdk.appid");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(talkingdata_app_id == null || talkingdata_app_id.isEmpty()) return;

        if(debug) Log.i(TAG, "[TalkingData - Init] AppID: " + talkingdata_app_id);
        initialized = true;
        // The value passed to init is given as the SDK's third argument.
        TalkingDataSDK.init(activity, talkingdata_app_id, appId, "");

        TalkingDataProfile profile = TalkingDataProfile.createProfile();
        profile.setType(TalkingDataProfileType.ANONYMOUS);
        // The profile is sent right after the SDK is initialized, with its type set to anonymous.
        TalkingDataSDK.onProfileUpdate(profile);
    }

    @Override
    public void reportEvent(String eventId, HashMap<String, Object> attrs)
    {
        if(!initialized) return;

        if(debug) Log.i(TAG, "[TalkingData - reportEvent] EventId: " + eventId);
        // The attribute map is passed as it is, not converted to strings as the other providers
        // do.
        TalkingDataSDK.onEvent(activity, eventId, 0, attrs);
    }

    @Override
    public String getName()
    {
        return NAME;
    }

}
