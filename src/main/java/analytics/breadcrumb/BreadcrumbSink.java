package analytics.breadcrumb;

import android.os.Bundle;

/**
 * Receives analytics events by name with their parameters.
 */
public interface BreadcrumbSink {
  void logEvent(String name, Bundle params);
}
