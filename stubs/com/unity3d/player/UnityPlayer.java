// Stand-in for the Unity engine's UnityPlayer: holds the current activity and records and prints
// each message sent to a Unity game object. The engine itself is not rebuilt.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as "object.method(argument)", in the order sent. */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        sentMessages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
