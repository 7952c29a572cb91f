package logging;

import android.util.Log;

/**
 * Shared logger writing to the Android log under one tag.
 */
public class Logger {
  private static final String TAG = "FirebaseCrashlytics";

  private static final Logger instance = new Logger();

  public static Logger getLogger() {
    return instance;
  }

  public void debug(String text) {
    // By default Android allows WARN and above for a tag, so debug lines appear only when this
    // tag's level is lowered.
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, text);
    }
  }

  public void warn(String text) {
    if (Log.isLoggable(TAG, Log.WARN)) {
      Log.w(TAG, text);
    }
  }
}
