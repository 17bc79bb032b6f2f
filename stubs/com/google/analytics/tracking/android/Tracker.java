// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Fields set here go out with every later hit; a hit's own value wins. Each hit is logged. */
public class Tracker {
  private final Map<String, String> fields = new LinkedHashMap<>();

  Tracker(String trackingId) {
    fields.put("tid", trackingId);
  }

  public synchronized void set(String key, String value) {
    fields.put(key, value);
  }

  public synchronized void send(Map<String, String> params) {
    Map<String, String> hit = new LinkedHashMap<>(fields);
    hit.putAll(params);
    // This only logs the hit; the SDK's tracker queues it for sending.
    Log.i("GAv3", "Dispatching hit " + hit);
  }
}
