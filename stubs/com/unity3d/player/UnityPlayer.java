// Stand-in for the Unity engine (the game brings the real one); not in the plugin jar.
// UnitySendMessage records and prints each message, so that a run shows what the game received.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** Every message sent to the game, as "gameObject.method: message". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		messages.add(line);
		Log.i("Unity", line);
		System.out.println("game received " + line);
	}
}
