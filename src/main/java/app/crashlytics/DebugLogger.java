package app.crashlytics;

import android.util.Log;

/**
 * Logger of the crash-reporting parts. Messages go to logcat under one tag, each only when that
 * tag is loggable at the message's level.
 */
public class DebugLogger {

  public static final String TAG = "FirebaseCrashlytics";

  private static final DebugLogger DEFAULT_LOGGER = new DebugLogger(TAG);

  private final String tag;

  public DebugLogger(String tag) {
    this.tag = tag;
  }

  public static DebugLogger getLogger() {
    return DEFAULT_LOGGER;
  }

  public void debug(String message) {
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, message);
    }
  }

  public void info(String message) {
    if (Log.isLoggable(tag, Log.INFO)) {
      Log.i(tag, message);
    }
  }

  /** Short form of {@link #info(String)}. */
  public void i(String message) {
    info(message);
  }

  public void warning(String message) {
    if (Log.isLoggable(tag, Log.WARN)) {
      Log.w(tag, message);
    }
  }
}
