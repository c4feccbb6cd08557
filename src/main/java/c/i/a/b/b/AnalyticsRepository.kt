/*
 * Turns string-resource ids into analytics names and sends them on, either to EventLogger as a
 * plain event or to AnalyticsBackend under "detailed". Both log methods share resolve, which
 * replaces each SparseArray key with its string through getValue and keeps the value.
 */
package c.i.a.b.b

import android.util.SparseArray
import c.i.b.c.b.d.j.ResourcesRepository
import com.calnovo.analytics.EventLogger
import com.calnovo.analytics.backend.AnalyticsBackend

interface AnalyticsRepository {
  fun getValue(resId: Int): String

  fun logEvent(resId: Int, values: SparseArray<String>)

  fun logDetailedEvent(resId: Int, values: SparseArray<String>)
}

class AnalyticsRepositoryImpl(private val resourcesRepository: ResourcesRepository) : AnalyticsRepository {
  override fun getValue(resId: Int) = resourcesRepository.getString(resId)

  override fun logEvent(resId: Int, values: SparseArray<String>) =
    EventLogger.trackEvent(getValue(resId), resolve(values))

  override fun logDetailedEvent(resId: Int, values: SparseArray<String>) =
    AnalyticsBackend.send("detailed", getValue(resId), resolve(values))

  /**
   * If two keys resolve to the same string, associate keeps the later entry.
   */
  private fun resolve(values: SparseArray<String>) =
    (0 until values.size()).associate { getValue(values.keyAt(it)) to values.valueAt(it) }
}
