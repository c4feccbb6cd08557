package c.i.b.c.b.d.l

/**
 * Where the search queries are saved: SearchRecentSuggestions takes this authority and mode.
 */
interface RecentSearchRepository {
    val recentSearchAuthority: String
    val recentSearchMode: Int

    fun clearRecentSearchHistory()
}
