/*
 * Three facades over AnalyticsBackend.send, each with a fixed category. "screen" joins section and
 * screen into a path, so ("home", "search") sends "home/search". The others are "action" and
 * "event", and Analytics adds shortcuts that send no parameters.
 */
package com.calnovo.analytics

import com.calnovo.analytics.backend.AnalyticsBackend

object AnalyticsTracker {
  @JvmStatic
  fun trackScreen(section: String, screen: String, params: Map<String, String> = emptyMap()) =
    AnalyticsBackend.send("screen", "$section/$screen", params)

  @JvmStatic
  fun trackAction(action: String, params: Map<String, String>) = AnalyticsBackend.send("action", action, params)
}

object Analytics {
  fun trackAction(action: String) = AnalyticsTracker.trackAction(action, emptyMap())

  fun trackEvent(action: String) = EventLogger.trackEvent(action, emptyMap())
}

object EventLogger {
  fun trackEvent(name: String, params: Map<String, String>) = AnalyticsBackend.send("event", name, params)
}
