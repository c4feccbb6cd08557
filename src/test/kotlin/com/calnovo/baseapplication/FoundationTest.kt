package com.calnovo.baseapplication

import android.net.Uri
import android.provider.SearchRecentSuggestions
import android.util.SparseArray
import com.audiencemedia.app316.R
import com.calnovo.analytics.backend.AnalyticsBackend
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
    fun queries() = app.contentResolver.query(uri, arrayOf("query"), null, null, null)!!.use {
      generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    SearchRecentSuggestions(app, repository.recentSearchAuthority, repository.recentSearchMode)
      .saveRecentQuery("harbour", null)
    val deadline = System.currentTimeMillis() + 5000
    while (queries().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(listOf("harbour"), queries())

    repository.clearRecentSearchHistory()
    assertEquals(emptyList<String>(), queries())
  }

  @Test fun analyticsRepository_logEventSendsResolvedNameAndParameters() {
    val values = SparseArray<String>().apply { put(R.string.an_param_issue_id, "1001") }
    app.applicationComponent.analyticsRepository().logEvent(R.string.an_click_issue_profile_read, values)

    assertEquals(AnalyticsBackend.Event("event", "click_issue_profile_read", mapOf("issue_id" to "1001")),
      AnalyticsBackend.events.last())
  }
}
