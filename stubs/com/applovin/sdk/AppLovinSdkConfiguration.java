// Stand-in for the AppLovin MAX SDK (an ad service, not served here): the stand-in asks for no consent.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public String getConsentDialogState() {
        return "DOES_NOT_APPLY";
    }
}
