// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds one hit's parameters, keyed as in the Measurement Protocol; null values are left out. */
public class MapBuilder {
  private final Map<String, String> map = new LinkedHashMap<>();

  /**
   * Keys here are bare, such as ec; the SDK's builder prefixes them with an ampersand (&ec) and
   * also offers set for extra fields.
   */
  private MapBuilder(String hitType, Object... keysAndValues) {
    map.put("t", hitType);
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] != null) {
        map.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
      }
    }
  }

  public static MapBuilder createAppView() {
    return new MapBuilder("appview");
  }

  public static MapBuilder createEvent(String category, String action, String label, Long value) {
    return new MapBuilder("event", "ec", category, "ea", action, "el", label, "ev", value);
  }

  public static MapBuilder createItem(String transactionId, String name, String sku, String category,
      Double price, Long quantity, String currencyCode) {
    return new MapBuilder("item", "ti", transactionId, "in", name, "ic", sku, "iv", category,
        "ip", price, "iq", quantity, "cu", currencyCode);
  }

  public static MapBuilder createTransaction(String transactionId, String affiliation,
      Double revenue, Double tax, Double shipping, String currencyCode) {
    return new MapBuilder("transaction", "ti", transactionId, "ta", affiliation, "tr", revenue,
        "tt", tax, "ts", shipping, "cu", currencyCode);
  }

  public static MapBuilder createSocial(String network, String action, String target) {
    return new MapBuilder("social", "sn", network, "sa", action, "st", target);
  }

  public static MapBuilder createTiming(String category, Long interval, String name, String label) {
    return new MapBuilder("timing", "utc", category, "utt", interval, "utv", name, "utl", label);
  }

  public Map<String, String> build() {
    return new LinkedHashMap<>(map);
  }
}
