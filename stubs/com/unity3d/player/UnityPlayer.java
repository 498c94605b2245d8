// Stand-in for the Unity engine's UnityPlayer: a message to the game's scripts is only logged, as <object>.<method>(<message>).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
