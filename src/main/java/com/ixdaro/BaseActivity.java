package com.ixdaro;

import android.content.Intent;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;
import com.ixdaro.sns.SNSManager;

/**
 * The game's activity: the Unity player plus the hand-off of activity events to the plug-in
 * managers that have no other way to hear of them.
 */
public class BaseActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results arrive only here.
        SNSManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onResume();
        AnalyticsManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        AdManager.getInstance().onPause();
        AnalyticsManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().onDestroy();
        AnalyticsManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that an ad consumed (a back press closing it, say) does not reach the game.
        if (AdManager.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
