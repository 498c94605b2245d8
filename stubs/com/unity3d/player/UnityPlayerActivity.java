// Stand-in for the Unity engine's UnityPlayerActivity, not the engine: a plain Activity for the game's activity to extend.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
