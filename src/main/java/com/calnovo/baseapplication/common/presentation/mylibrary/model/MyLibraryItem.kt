/*
 * Wraps an issue view as one list row. A groupSize above 1 means the row stands for that many
 * issues of one publication.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.model

class MyLibraryItem(val issueView: MyLibraryIssueView, val groupSize: Int = 1) {
  val issueId get() = issueView.issueId
  val publicationId get() = issueView.publicationId
}

object MyLibraryItemFactory {
  fun createMyLibraryItemRecyclerItemWith(issueView: MyLibraryIssueView) = MyLibraryItem(issueView)
}
