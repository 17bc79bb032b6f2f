// Stand-in for the Google Analytics v3 SDK, which no registry serves; not packaged.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sends an uncaught exception as a fatal exception hit, then hands it to the handler it wraps. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
  private final Tracker tracker;
  private final Thread.UncaughtExceptionHandler original;

  /**
   * The service manager and context are ignored here; the SDK's reporter dispatches pending hits
   * through the manager before handing the exception on.
   */
  public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
      Thread.UncaughtExceptionHandler originalHandler, Context context) {
    this.tracker = tracker;
    this.original = originalHandler;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    Map<String, String> hit = new LinkedHashMap<>();
    hit.put("t", "exception");
    hit.put("exd", String.valueOf(throwable));
    hit.put("exf", "1");
    tracker.send(hit);
    if (original != null) {
      original.uncaughtException(thread, throwable);
    }
  }
}
