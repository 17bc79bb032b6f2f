/*
 * Checks the GoogleAnalyticsPlugin bridge under Robolectric against the stub SDK. Every hit the
 * stub Tracker sends is logged under tag GAv3. The tests read those hits back from ShadowLog and
 * split them into parameters to compare. Before each test, setUp makes a fresh resumed activity
 * UnityPlayer.currentActivity, which the plugin reads on every call. The last test reloads the
 * plugin class with Unity classes hidden, to reach its fallback path.
 */
package com.brasavia.mechwarrior;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsPluginTest {
  private final GoogleAnalyticsPlugin plugin = GoogleAnalyticsPlugin.instance();
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityPlayer.currentActivity = activity;
  }

  /**
   * ShadowLog keeps entries in logging order, so the last entry is the newest hit.
   */
  private static List<ShadowLog.LogItem> hits() {
    return ShadowLog.getLogsForTag("GAv3");
  }

  private static void assertLastHit(String... params) {
    ShadowLog.LogItem hit = hits().get(hits().size() - 1);
    assertEquals(Log.INFO, hit.type);
    // The Tracker stub logs its map as, for example, Dispatching hit {tid=<id>, t=appview,
    // cd=Hangar}. Removing everything through the opening brace and the closing brace, then
    // splitting on comma-space, gives tid=<id>, t=appview and cd=Hangar.
    List<String> sent = Arrays.asList(hit.msg.replaceAll(".*\\{|}$", "").split(", "));
    assertTrue(hit.msg, sent.contains("tid=UA-00000000-0"));
    // containsAll ignores order and extra parameters, so each test names only the parameters it
    // cares about.
    assertTrue(hit.msg, sent.containsAll(Arrays.asList(params)));
  }

  private static boolean logged(String tag, int type, String msg) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(i -> i.type == type && i.msg.equals(msg));
  }

  @Test
  public void instanceIsOneBridgeReadingTheCurrentActivityOnEachCall() {
    assertSame(plugin, GoogleAnalyticsPlugin.instance());
    assertSame(activity, plugin.getActivity());
    // A fallback activity is set here to show it is not used while Unity is present: with
    // currentActivity null, getActivity still returns null and logs an error.
    plugin._activity = activity;
    UnityPlayer.currentActivity = null;
    assertNull(plugin.getActivity());
    // get(0) relies on that error being the first entry under the plugin's tag in this test.
    assertEquals(Log.ERROR, ShadowLog.getLogsForTag(GoogleAnalyticsPlugin.TAG).get(0).type);
    plugin.sendView("No Activity");
    assertLastHit("cd=No Activity");
  }

  @Test
  public void onStartReportsUncaughtExceptionsAndHandsThemOn() {
    // The handler is saved here and restored in finally, because onStart replaces the process-wide
    // default handler.
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Throwable[] handedOn = new Throwable[1];
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
    try {
      plugin.onStart();
      IllegalStateException crash = new IllegalStateException("boom");
      // Calling the installed handler directly stands in for a real crash without killing a
      // thread.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
      assertLastHit("t=exception", "exf=1");
      // The exception hit puts String.valueOf(throwable) into exd, here
      // java.lang.IllegalStateException: boom.
      assertTrue(hits().get(0).msg.contains("IllegalStateException: boom"));
      assertSame(crash, handedOn[0]);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous);
    }
  }

  @Test
  public void onStopOnlyLogs() {
    plugin.onStop();
    assertTrue(logged("Unity", Log.DEBUG, "Stopping Analytics activity"));
    assertTrue(hits().isEmpty());
  }

  @Test
  public void sendView() {
    plugin.sendView("Hangar");
    assertLastHit("t=appview", "cd=Hangar");
  }

  @Test
  public void sendEvent() {
    plugin.sendEvent("Menu", "Click", "Play", 3);
    assertLastHit("t=event", "ec=Menu", "ea=Click", "el=Play", "ev=3");
  }

  @Test
  public void sendItem() {
    // Price 2.5 shows as ip=2.5 while quantity 2 shows as iq=2, so the quantity reaches the
    // builder as a whole number, not a double.
    plugin.sendItem("T-1", "Sword", "SW-1", "Weapons", 2.5, 2, "EUR");
    assertLastHit("t=item", "ti=T-1", "in=Sword", "ic=SW-1", "iv=Weapons", "ip=2.5", "iq=2", "cu=EUR");
  }

  @Test
  public void sendTransaction() {
    plugin.sendTransaction("T-1", "Shop", 5.0, 0.5, 1.25, "USD");
    assertLastHit("t=transaction", "ti=T-1", "ta=Shop", "tr=5.0", "tt=0.5", "ts=1.25", "cu=USD");
  }

  @Test
  public void sendSocial() {
    plugin.sendSocial("Facebook", "Like", "Level 2");
    assertLastHit("t=social", "sn=Facebook", "sa=Like", "st=Level 2");
  }

  @Test
  public void sendTiming() {
    plugin.sendTiming("Load", 1200, "Level", "Two");
    assertLastHit("t=timing", "utc=Load", "utt=1200", "utv=Level", "utl=Two");
  }

  @Test
  public void screenDimensionsAndMetricsStayForLaterHits() {
    // The view, the dimension and the metric are all stored on the tracker. Only the view sends a
    // hit, and all three go along with the event that follows.
    plugin.sendView("Shop");
    plugin.sendDimension(4, "gold");
    plugin.incMetric(2, "7");
    assertEquals(1, hits().size());
    plugin.sendEvent("Shop", "Open", "Sale", 0);
    assertLastHit("t=event", "cd=Shop", "cd4=gold", "cm2=7");
  }

  @Test
  public void unitySendMessageGoesToTheManagerWithNullAsEmpty() {
    plugin.UnitySendMessage("OnDone", "ok");
    // A null message reaches UnitySendMessage as an empty string, so it is logged as OnDone().
    plugin.UnitySendMessage("OnDone", null);
    assertTrue(logged("Unity", Log.INFO, "GoogleAnalyticsManager receives OnDone(ok)"));
    assertTrue(logged("Unity", Log.INFO, "GoogleAnalyticsManager receives OnDone()"));
  }

  @Test
  public void withoutUnityMessagesShowAsToastOnTheFallbackActivity() throws Exception {
    String name = GoogleAnalyticsPlugin.class.getName();
    URL classes = new File("target/classes").toURI().toURL();
    // This loader defines the plugin class itself from target/classes, so the class's references
    // resolve here and any com.unity3d class fails to load. Every other class comes from the
    // Robolectric loader.
    ClassLoader noUnity = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
      @Override
      protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
        if (n.startsWith("com.unity3d.")) {
          throw new ClassNotFoundException(n);
        }
        return n.equals(name) ? findClass(n) : super.loadClass(n, resolve);
      }
    };
    // This is a separate class, so instance() here returns a different singleton from the plugin
    // field.
    Object bridge = noUnity.loadClass(name).getMethod("instance").invoke(null);
    bridge.getClass().getField("_activity").set(bridge, activity);
    Method send = bridge.getClass().getDeclaredMethod("UnitySendMessage", String.class, String.class);
    // Classes from different loaders belong to different runtime packages, so a non-public method
    // needs setAccessible.
    send.setAccessible(true);
    send.invoke(bridge, "OnDone", "ok");
    assertEquals("UnitySendMessage:\nOnDone\nok", ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    assertTrue(logged(GoogleAnalyticsPlugin.TAG, Log.INFO, "UnitySendMessage: GoogleAnalyticsManager, OnDone, ok"));
  }
}
