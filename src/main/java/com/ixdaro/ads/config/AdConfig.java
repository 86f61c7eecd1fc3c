package com.ixdaro.ads.config;

/**
 * One network's ad unit ids, filled by AdConfigManager, and its per-format priorities, which
 * AdManager sorts by (lower values are tried first).
 */
public class AdConfig {
    public String appKey;
    public String appId;
    public String bannerId;
    public String interId;
    public String videoId;
    public String nativeId;
    public String splashId;
    public String rewardedInterstitialId;
    public String appOpenId;

    public int bannerPriority;
    public int interPriority;
    public int videoPriority;
    public int nativePriority;
    public int floatPriority;
    public int boxPriority;
}
