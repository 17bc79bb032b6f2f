// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
  private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

  private final Map<String, Tracker> trackers = new HashMap<>();

  public static GoogleAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  public synchronized Tracker getTracker(String trackingId) {
    return trackers.computeIfAbsent(trackingId, Tracker::new);
  }
}
