/*
 * Puts Context.getString behind an interface, so callers can look up string resources by id
 * without holding a Context.
 */
package c.i.b.c.b.d.j

import android.content.Context

interface ResourcesRepository {
  fun getString(resId: Int): String
}

class ResourcesRepositoryImpl(private val context: Context) : ResourcesRepository {
  override fun getString(resId: Int): String = context.getString(resId)
}
