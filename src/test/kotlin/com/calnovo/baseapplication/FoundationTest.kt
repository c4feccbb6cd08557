/*
 * Checks that a query saved through the platform's recent-suggestions API, using the repository's
 * authority and mode, can be read back from that provider, and that clearing history through the
 * repository empties it.
 */
package com.calnovo.baseapplication

import android.net.Uri
import android.provider.SearchRecentSuggestions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FoundationTest {
  private val app = RuntimeEnvironment.getApplication() as BaseApplication

  @Test fun recentSearchHelper_savedQueryIsStoredThenCleared() {
    val repository = app.applicationComponent.recentSearchRepository()
    val uri = Uri.parse("content://${repository.recentSearchAuthority}/suggestions")
    // Reads the query column of every row into a list and closes the cursor afterwards.
    fun queries() = app.contentResolver.query(uri, arrayOf("query"), null, null, null)!!.use {
      generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    SearchRecentSuggestions(app, repository.recentSearchAuthority, repository.recentSearchMode)
      .saveRecentQuery("harbour", null)
    // saveRecentQuery writes asynchronously, so the test polls before asserting.
    idleUntil { queries().isNotEmpty() }
    assertEquals(listOf("harbour"), queries())

    repository.clearRecentSearchHistory()
    assertEquals(emptyList<String>(), queries())
  }
}
