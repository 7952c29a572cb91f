/*
 * Turns analytics events into breadcrumb strings. Once a handler is registered, each logged event
 * name and its bundle parameters are serialized to JSON, prefixed with "$A$:", and passed to that
 * handler. Events logged before registration are dropped.
 */
package analytics.breadcrumb;

import android.os.Bundle;

import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.BreadcrumbSource;

import java.util.Set;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBreadcrumbLogger implements BreadcrumbSink, BreadcrumbSource {
  private BreadcrumbHandler listener;

  private static String buildEventJson(String name, Bundle bundle) throws JSONException {
    JSONObject eventJson = new JSONObject();
    JSONObject parameters = new JSONObject();

    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      Object value = bundle.get(key);
      parameters.put(key, value);
    }

    eventJson.put("name", name);
    eventJson.put("parameters", parameters);

    return eventJson.toString();
  }

  @Override
  public void register(BreadcrumbHandler handler) {
    listener = handler;
    Logger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void logEvent(String name, Bundle bundle) {
    // Reads the field once into a local, so the null check and the call use the same handler even
    // if register replaces it in between.
    BreadcrumbHandler currentListener = listener;
    if (currentListener != null) {
      try {
        String eventJson = buildEventJson(name, bundle);
        currentListener.handleBreadcrumb("$A$:" + eventJson);
      } catch (JSONException e) {
        Logger.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
