/*
 * Drives the plug-in from text instead of a game. Each semicolon-separated entry names a method
 * and its |-separated arguments. Every public method with that name and argument count is invoked.
 * The stubs' hit and message logs are printed to standard output.
 */
package com.brasavia.mechwarrior;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example host doing the Unity game's part (see README, Start): makes on the plug-in the calls in
 * the system property "calls", converting arguments as AndroidJavaObject.Call does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    GoogleAnalyticsPlugin plugin = GoogleAnalyticsPlugin.instance();
    for (String call : System.getProperty("calls", "").split(";")) {
      // Limit -1 keeps trailing empty fields, so sendView| passes an empty string.
      String[] parts = call.trim().split("\\|", -1);
      for (Method method : GoogleAnalyticsPlugin.class.getMethods()) {
        Class<?>[] types = method.getParameterTypes();
        if (method.getName().equals(parts[0]) && types.length == parts.length - 1) {
          Object[] args = new Object[types.length];
          for (int i = 0; i < args.length; i++) {
            String arg = parts[i + 1];
            // Only int, long and double parameters are converted; any other parameter gets the raw
            // text. Text that does not parse throws and ends the run.
            args[i] = types[i] == int.class ? Integer.valueOf(arg)
                : types[i] == long.class ? Long.valueOf(arg)
                : types[i] == double.class ? Double.valueOf(arg) : arg;
          }
          System.out.println("> " + call.trim());
          method.invoke(plugin, args);
        }
      }
    }
  }
}
