// Stand-in for the AppLovin MAX SDK (an ad service, not served here).
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
