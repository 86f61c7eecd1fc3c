/*
 * Lazily creates one shared manager that, once init is called, keeps the context and adapter list
 * and fills the config of every adapter named exactly "MAX" with ids read from the app manifest's
 * meta-data. It then builds two fixed JSON defaults and exposes them through the public fields
 * paramConfig and itemConfig, which stay null until init has run. It also has helpers that read an
 * asset file as one string and return the default locale's country.
 */
package com.ixdaro.ads.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import com.ixdaro.ads.adapter.AdAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static AdConfigManager instance;
    private Context context;
    private List<AdAdapter> networks;

    /**
     * Set by init to {"default":[{"ItemID":0,"Amount":1}]}; it is null before init or if building
     * the JSON fails.
     */
    public JSONObject itemConfig = null;
    /**
     * Set by init to {"default":{"Type":1,"Param":2}}; it is null before init or if building the
     * JSON fails.
     */
    public JSONObject paramConfig = null;
    public static final int DEFAULT_DELAY_MS = 1000;

    public static AdConfigManager getInstance() {
        if(instance == null)
            instance = new AdConfigManager();

        return instance;
    }

    public void init(Context context, String key, List<AdAdapter> networks) {
        this.context = context;
        this.networks = networks;
        applyMetaData(key);
    }

    /**
     * Adapters are matched by a case-sensitive name check. If the package lookup throws, only the
     * stack trace is printed, that adapter's config is left as it was, and the loop goes on. Both
     * JSON defaults are built afterwards in every case.
     */
    private void applyMetaData(String key) {
        for(AdAdapter adapter : networks) {
            if(adapter.getName().equals("MAX")) {
                try {
                    // GET_META_DATA is needed so that ai.metaData is filled from the manifest.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getString returns null for a key the manifest does not declare, so
                    // that id becomes null rather than empty.
                    adapter.config.appKey = ai.metaData.getString("applovin.sdk.key");
                    // Ids the manifest does not supply are set to empty strings.
                    adapter.config.appId = "";
                    adapter.config.bannerId = ai.metaData.getString("max.ad.banner.id");
                    adapter.config.interId = ai.metaData.getString("max.ad.inter.id");
                    adapter.config.videoId = ai.metaData.getString("max.ad.reward.id");
                    adapter.config.nativeId = "";
                    adapter.config.splashId = "";
                    adapter.config.rewardedInterstitialId = "";
                    adapter.config.appOpenId = "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every call to init builds new objects and replaces the earlier ones.
        paramConfig = buildParamConfig();
        itemConfig = buildItemConfig();
    }

    private JSONObject buildParamConfig() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("Type", 1);
            json.put("Param", 2);
            JSONObject default_json = new JSONObject();
            default_json.put("default", json);

            return default_json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject buildItemConfig() {
        JSONObject default_json;
        try {
            JSONObject rewardItem = new JSONObject();
            rewardItem.put("ItemID", 0);
            rewardItem.put("Amount", 1);

            JSONArray array = new JSONArray();
            array.put(rewardItem);

            default_json = new JSONObject();
            default_json.put("default", array);

            return default_json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so an asset holding "a" and "b" on two lines gives "ab".
     * An IOException from either opening or reading returns an empty string.
     */
    private String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return sb.toString();
    }

    /**
     * Gives the region of the default locale, for example "US", or an empty string when that
     * locale has no country.
     */
    private String getCountryCode() {
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();

        return countryCode;
    }
}
