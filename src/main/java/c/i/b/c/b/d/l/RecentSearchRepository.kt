/*
 * Gives the authority and mode for recent-search suggestions, and a way to clear that history.
 */
package c.i.b.c.b.d.l

interface RecentSearchRepository {
  val recentSearchAuthority: String
  val recentSearchMode: Int

  fun clearRecentSearchHistory()
}
