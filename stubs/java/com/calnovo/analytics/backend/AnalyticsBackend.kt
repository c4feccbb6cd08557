package com.calnovo.analytics.backend

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the analytics backend: records each event with its parameters and logs it.
 */
object AnalyticsBackend {
  data class Event(val type: String, val name: String, val params: Map<String, String>)

  val events: MutableList<Event> = CopyOnWriteArrayList()

  fun send(type: String, name: String, params: Map<String, String>) {
    events += Event(type, name, params)
    Log.i("Analytics", "$type $name $params")
  }
}
