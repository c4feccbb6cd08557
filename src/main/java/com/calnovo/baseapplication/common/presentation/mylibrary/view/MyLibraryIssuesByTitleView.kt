/*
 * MyLibraryIssuesByTitleView adds a request to load one publication's issues. IssuesListener is
 * how the list fragment tells its host about row clicks, selection toggles and download
 * cancellation. onClickTitle receives a publication's grouped issues with the active filter.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView

interface MyLibraryIssuesByTitleView : ActivityIssuesView {
  fun loadPublicationByTitleIssues(publicationId: Int)
}

interface IssuesListener {
  fun onClickIssue(issueView: MyLibraryIssueView)
  fun onClickTitle(titledIssues: Array<MyLibraryIssueView>, myLibraryActionMode: LibraryActionMode, vararg imageView: Any)
  fun onIssueSelected(position: Int, issue: MyLibraryIssueView)
  fun onCancelDownloadingIssue(issue: MyLibraryIssueView)
}
