// Stand-in for the Unity engine's UnityPlayer (the engine is not here): only the current activity
// that the game's Java plug-ins reach.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
