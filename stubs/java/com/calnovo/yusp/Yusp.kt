package com.calnovo.yusp

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the Yusp recommendation service: it records the events that it is sent and
 * recommends the items that the recorded events name most often.
 */
object Yusp {
  data class Event(val type: String, val itemId: Int, val params: Map<String, String>)

  val events: MutableList<Event> = CopyOnWriteArrayList()

  fun send(type: String, itemId: Int, params: Map<String, String> = emptyMap()) {
    events += Event(type, itemId, params)
    Log.i("Yusp", "$type $itemId $params")
  }

  fun recommend(itemId: Int, limit: Int): List<Int> =
    events.filter { it.itemId != itemId && it.type != "REC_SHOW" }
      .groupingBy { it.itemId }.eachCount().entries
      .sortedByDescending { it.value }
      .take(limit)
      .map { it.key }
}
