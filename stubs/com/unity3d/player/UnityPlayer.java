// Stand-in for the Unity engine, which a game brings; not packaged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/** What the plug-in reads of the engine: the current activity and the way into game objects. */
public class UnityPlayer {
  public static Activity currentActivity;

  /**
   * This only logs; Unity's version calls the named object's method.
   */
  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("Unity", gameObject + " receives " + method + "(" + message + ")");
  }
}
