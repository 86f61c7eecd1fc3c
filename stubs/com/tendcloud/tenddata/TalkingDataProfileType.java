// Stand-in for the TalkingData SDK (not served here).
package com.tendcloud.tenddata;

public enum TalkingDataProfileType {
    ANONYMOUS
}
