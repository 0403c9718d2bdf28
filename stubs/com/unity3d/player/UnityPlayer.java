/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is served by no registry): the game
 * activity, and the messages a plug-in sends to the game's scripts, printed one per line.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
