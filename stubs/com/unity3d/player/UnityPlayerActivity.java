// Stand-in for the Unity engine's player activity (the game brings the real one); not in the plugin jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
