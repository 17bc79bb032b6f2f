// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

/**
 * This class is only a singleton here; the SDK's class also dispatches hits.
 */
public class GAServiceManager {
  private static final GAServiceManager INSTANCE = new GAServiceManager();

  public static GAServiceManager getInstance() {
    return INSTANCE;
  }
}
