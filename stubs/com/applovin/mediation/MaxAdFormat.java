// Stand-in for the AppLovin MAX SDK (an ad service, not served here).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, INTERSTITIAL, REWARDED;

    public String getLabel() {
        return name();
    }
}
