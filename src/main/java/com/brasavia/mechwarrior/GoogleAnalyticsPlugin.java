/*
 * Bridges calls from a Unity game to the Google Analytics tracker, and can post messages back into
 * Unity. The constructor uses reflection to find Unity's player class, its current-activity field
 * and its message method. getActivity reads that field and falls back to the public _activity
 * field when the lookup failed. Each send method gets the tracker for GA_PROPERTY_ID through the
 * activity's GoogleAnalytics instance and sends one hit built with MapBuilder. sendDimension and
 * incMetric only set values on that tracker. onStart installs a crash-reporting handler once per
 * process.
 */
package com.brasavia.mechwarrior;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GoogleAnalyticsPlugin {
  private static final String GA_PROPERTY_ID = "UA-00000000-0";
  
  protected static final String MANAGER_NAME = "GoogleAnalyticsManager";
  protected static final String TAG = "Analytics Bridge";

  /**
   * Shared instance created lazily by instance(); the constructor stays public, so other instances
   * can still be built directly.
   */
  private static GoogleAnalyticsPlugin _instance;

  public static GoogleAnalyticsPlugin instance() {
    if (_instance == null) {
      _instance = new GoogleAnalyticsPlugin();
    }
    
    return _instance;
  }

  // Fallback activity used when the Unity activity cannot be obtained via reflection
  public Activity _activity;
  protected LinearLayout _layout;
  
  /**
   * These reflection handles stay null when their lookup fails, and later methods check for null
   * instead of failing.
   */
  private Class<?> _unityPlayerClass;
  private Field _unityPlayerActivityField;
  private Method _unitySendMessageMethod;

  public GoogleAnalyticsPlugin() {
    try {
      _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      // The lookups run in order, so if the class exists but this field is missing, the exception
      // skips the method lookup below. _unitySendMessageMethod then stays null and
      // UnitySendMessage takes its Toast branch.
      _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
      _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage",
    		  String.class, String.class, String.class);
    } catch (ClassNotFoundException ex) {
      Log.i(TAG, "could not find UnityPlayer class: " + ex.getMessage());
    } catch (NoSuchFieldException ex) {
      Log.i(TAG, "could not find currentActivity field: " + ex.getMessage());
    } catch (Exception ex) {
    	Log.i(TAG, "unkown exception occurred locating getActivity(): " + ex.getMessage());
    }
  }

  protected Activity getActivity() {
    if (_unityPlayerActivityField != null) {
    	try {
    		// currentActivity is static, so Field.get ignores the object argument. A null activity
    		// is only logged and is still returned; the _activity fallback applies only when
    		// reading the field throws.
    		final Activity activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
    		if (activity == null) {
    			Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
    		}

    		return activity;
    	} catch (Exception ex) {
    		Log.i(TAG, "error getting currentActivity: " + ex.getMessage());
    	}
    }

    return _activity;
  } 

  protected void UnitySendMessage(String m, String p) {
	  // A null payload becomes an empty string before it reaches the reflective call, the Toast or
	  // the log.
	  if (p == null) {
      p = "";
    }

    if (_unitySendMessageMethod != null) {
      try {
    	  // The receiver is null because the method is static, and every message goes to the Unity
    	  // object named by MANAGER_NAME.
    	  _unitySendMessageMethod.invoke(null, MANAGER_NAME, m, p);
      } catch (IllegalArgumentException ex) {
        Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
      } catch (IllegalAccessException ex) {
        Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
      } catch (InvocationTargetException ex) {
        Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
      }
    } else {
      // This branch runs when Unity's method was not found, so the message is shown on screen and
      // logged instead of being delivered.
      Toast.makeText(getActivity(), "UnitySendMessage:\n" + m + "\n" + p, Toast.LENGTH_LONG).show();
      Log.i(TAG, "UnitySendMessage: " + MANAGER_NAME + ", "+ m + ", "+ p);
    }

  }
  
  public void onStart() {
	  Log.d("Unity", "Starting Analytics activity");
	    // The reporter wraps the previous default handler. A later onStart keeps the one set.
	    if (Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter) {
	      return;
	    }
	    // The new reporter wraps whatever handler was the default until now, so uncaught
	    // exceptions still reach that handler after the reporter has run.
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    final Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
	            tracker,  // Currently used Tracker.
	            GAServiceManager.getInstance(),  // Current GAServiceManager instance.
	            Thread.getDefaultUncaughtExceptionHandler(),
	            getActivity());
	          
	    	// Make myHandler the new default uncaught exception handler.
	            Thread.setDefaultUncaughtExceptionHandler(myHandler);
  }
  
  public void onStop() {
	  Log.d("Unity", "Stopping Analytics activity");
  }
  
  public void sendView(String screenName) {
	  Log.d("Unity", "Sending Analytics view: " + screenName);
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    // A value set on the tracker persists, so later event, timing and other hits from this
	    // tracker also carry this screen name until the next sendView.
	    tracker.set(Fields.SCREEN_NAME, screenName);
	    tracker.send(MapBuilder.createAppView().build());
  }
  
  /**
   * Builds and sends the event hit at once; eventValue goes through as a long with no range check
   * here.
   */
  public void sendEvent(String eventCategory, String eventAction, String eventLabel, long eventValue) {
	  Log.d("Unity", "Sending Analytics event: " + eventCategory + ", " + eventAction + ", " + eventLabel + ", " + eventValue);
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    tracker.send(MapBuilder
	            .createEvent(eventCategory, eventAction, eventLabel,
	                         eventValue)
	            .build());
  }
  
  /**
   * Items are tied to a purchase only through transactionID, so callers pass the same ID they give
   * sendTransaction.
   */
  public void sendItem(String transactionID, String name, String sku, String category, double price, long quantity, String currencyCode) {
	  Log.d("Unity", "Sending Analytics item: " + transactionID + ", " + name + ", " + sku + ", " + category + ", " + price + ", " + quantity + ", " + currencyCode);
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    tracker.send(MapBuilder.createItem(transactionID, name, sku, category, price, quantity, currencyCode)
	            .build());
  }
  
  /**
   * Sends the transaction totals as a separate hit from its items; only the shared transactionID
   * links them.
   */
  public void sendTransaction(String transactionID, String transactionAffiliation, double transactionRevenue, double transactionTax, double shipping, String currencyCode) {
	  Log.d("Unity", "Sending Analytics item: " + transactionID + ", " + transactionAffiliation + ", " + transactionRevenue + ", " + transactionTax + ", " + shipping + ", " + currencyCode);
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    tracker.send(MapBuilder.createTransaction(transactionID, transactionAffiliation,
	                                              transactionRevenue, transactionTax,
	                                              shipping, currencyCode)
	            .build());
  }
  
  public void sendSocial(String socialNetwork, String socialAction, String socialTarget) {
	  Log.d("Unity", "Sending Analytics social: " + socialNetwork + ", " + socialAction + ", " + socialTarget);
	    final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	    tracker.send(MapBuilder
	            .createSocial(socialNetwork, socialAction, socialTarget)
	            .build());
  }
  
  /**
   * value carries the measured time, in whatever unit the caller uses, with no conversion here.
   */
  public void sendTiming(String timingCategory, long value, String timingName, String timingLabel) {
	  Log.d("Unity", "Sending Analytics timing: " + timingCategory + ", " + value + ", " + timingName + ", " + timingLabel);
	  final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	  tracker.send(MapBuilder.createTiming(timingCategory, value, timingName, timingLabel).build());
  }
  
  public void sendDimension(int index, String value) {
	  Log.d("Unity", "Sending Dimension: " + index + ", " + value);
	  final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	  
	  // Nothing is sent here; the dimension only rides on the next hit this tracker sends, such as
	  // a later sendView or sendEvent.
	  tracker.set(Fields.customDimension(index), value);
  }
  
  public void incMetric(int index, String value) {
	  Log.d("Unity", "Set the custom metric to be incremented by " + value + " using " + index + " index");
	  final Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(GA_PROPERTY_ID);
	  
	  // Like sendDimension, this only stores the metric, passed as a string, until the next hit is
	  // sent.
	  tracker.set(Fields.customMetric(index), value);
  }
}
