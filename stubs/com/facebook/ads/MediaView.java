// Stand-in for Facebook Audience Network (an ad service, not served here): a plain view for the ad's media.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x43, 0xa0, 0x47));
    }
}
