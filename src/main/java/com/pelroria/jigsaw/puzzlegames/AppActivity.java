/*
 * Provides the app's activity on top of BaseActivity, plus two static helpers. getV forwards to
 * Utils.getV. loadAll forces a fixed list of ad, social, analytics and config provider classes to
 * be loaded and statically initialized. AppApplication.performOnCreate calls loadAll at startup,
 * so those static initializers run early in the process.
 */
package com.pelroria.jigsaw.puzzlegames;

import androidx.annotation.Keep;

import com.ixdaro.BaseActivity;
import com.ixdaro.Utils;
import com.ixdaro.ads.AdManager;
import com.ixdaro.ads2.FacebookAdManager;
import com.ixdaro.ads2.MaxAdProvider;
import com.ixdaro.analytics.provider.AnalyticsProvider;
import com.ixdaro.analytics.provider.TalkingDataProvider;
import com.ixdaro.config.provider.ConfigProvider;
import com.ixdaro.config.provider.FirebaseConfigProvider;
import com.ixdaro.e.social.FacebookProvider;
import com.ixdaro.e.social.GoogleProvider;
import com.ixdaro.e.social.SnsProvider;

@Keep
public class AppActivity extends BaseActivity {

    /**
     * Passes the index through unchanged and returns whatever Utils.getV gives.
     */
    public static String getV(int index) {
        return Utils.getV(index);
    }

    // Forces the class to be loaded and statically initialized.
    private static void load(Class<?> target) {
        try {
            // Class.forName with just a name uses this class's loader and initializes the class; a
            // ClassNotFoundException is swallowed so the remaining loads still run.
            Class.forName(target.getName());
        } catch (ClassNotFoundException ignore) {
        }
    }

    public static void loadAll() {
        //utils
        load(Utils.class);
        //ads
        load(AdManager.class);
        load(FacebookAdManager.class);
        load(MaxAdProvider.class);
        //sns
        load(FacebookProvider.class);
        load(GoogleProvider.class);
        load(SnsProvider.class);
        //analytics
        load(AnalyticsProvider.class);
        // Fully qualified because these analytics providers share simple names with the imported
        // social providers.
        load(com.ixdaro.analytics.provider.FacebookProvider.class);
        load(com.ixdaro.analytics.provider.GoogleProvider.class);
        load(TalkingDataProvider.class);
        //config
        load(ConfigProvider.class);
        load(FirebaseConfigProvider.class);
    }
}
