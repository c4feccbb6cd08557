package com.calnovo.sdk.reader

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.calnovo.sdk.CalnovoSdk

/**
 * Stand-in for the SDK's reader: a plain screen that shows which issue, story and page it opened.
 */
class ReaderActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val issue = CalnovoSdk.catalog.issues.first { it.id == intent.getIntExtra(EXTRA_ISSUE_ID, -1) }
    val story = issue.stories.find { it.id == intent.getIntExtra(EXTRA_STORY_ID, -1) }
    setContentView(TextView(this).apply {
      setPadding(48, 48, 48, 48)
      val page = intent.getIntExtra(EXTRA_PAGE, -1).takeIf { it > 0 } ?: story?.page ?: 1
      text = "Issue: ${issue.name}\nStory: ${story?.title ?: "-"}\nPage: $page"
    })
  }

  companion object {
    const val EXTRA_ISSUE_ID = "issue_id"
    const val EXTRA_STORY_ID = "story_id"
    const val EXTRA_PAGE = "page"
  }
}
