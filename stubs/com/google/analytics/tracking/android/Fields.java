// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

/** Parameter keys, as in the Measurement Protocol. */
public class Fields {
  public static final String SCREEN_NAME = "cd";

  public static String customDimension(int index) {
    return "cd" + index;
  }

  public static String customMetric(int index) {
    return "cm" + index;
  }
}
