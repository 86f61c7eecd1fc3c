// Stand-in for the TalkingData SDK (not served here).
package com.tendcloud.tenddata;

public class TalkingDataProfile {
    private TalkingDataProfileType type;

    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }

    public void setType(TalkingDataProfileType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "profile type=" + type;
    }
}
