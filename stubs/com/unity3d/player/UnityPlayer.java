package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which can't be had here. UnitySendMessage writes what
 * Unity would receive to the log under the tag "Unity", as "object.method: message".
 */
public class UnityPlayer {
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
