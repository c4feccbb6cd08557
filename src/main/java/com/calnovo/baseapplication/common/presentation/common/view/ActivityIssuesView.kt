/*
 * Contract a library issues screen implements for its presenter. It covers loading and empty
 * states, action-mode multiselect, archiving, checkout return, downloads and deletion feedback. It
 * also inherits the bottom sheet and download listener contracts.
 */
package com.calnovo.baseapplication.common.presentation.common.view

import android.view.View
import c.i.b.c.c.h.HomeBottomSheet
import com.calnovo.baseapplication.common.presentation.listener.DownloadListener
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesAdapter

/**
 * Members with an `= Unit` body are optional no-ops, so a screen overrides only the ones it
 * supports. The rest must be implemented by every screen.
 */
interface ActivityIssuesView : HomeBottomSheet, DownloadListener {
  fun showLoading(showSwipeToRefresh: Boolean) = Unit
  fun hideLoading() = Unit
  fun showEmptyView()
  fun hideEmptyView()
  fun reloadIssues()
  fun checkLibraryEmptyViews() = Unit
  fun goBackToShop() = Unit
  fun getLibraryActionMode(): LibraryActionMode
  fun onUnexpectedError()
  fun showMyLibrarySnackBar(message: String, action: String?, listener: View.OnClickListener?) = Unit
  /**
   * Each flag is nullable and passed straight through, so an implementation has to handle null
   * separately from true and false.
   */
  fun updateMultiselectButtons(
    isDeleteEnabled: Boolean?, isArchiveEnabled: Boolean?, isUnarchiveEnabled: Boolean?, isDownloadEnabled: Boolean?
  ) = Unit
  fun finishEditActionMode() = Unit
  /**
   * Targets a single row by adapter position, and the change object may be null.
   */
  fun updateIssueItem(position: Int, issueItem: MyLibraryIssuesAdapter.ItemChange?)
  /**
   * Keyed by issue id rather than position, so the screen has to locate the row itself.
   */
  fun updateIssueSize(issueId: Int, newSize: Long)
  fun onArchiveDone(issues: List<MyLibraryIssueView>, isArchived: Boolean)
  fun showArchiveUnexpectedErrorMessage()
  fun onUncheckoutDone(issueId: Int, publicationName: String, issueName: String)
  fun showUncheckoutUnexpectedErrorMessage()
  fun showCheckoutExpiredMessage(myLibraryIssue: MyLibraryIssueView)
  fun showUserOfflineForReadingACheckoutError()
  fun showForbiddenDownloadByUserPreferencesError(errorTitleStringId: Int, errorDescriptionStringId: Int)
  fun showDownloadUnexpectedError(exception: Throwable, myLibraryIssue: MyLibraryIssueView)
  fun showDownloadNetworkError(exception: Throwable, myLibraryIssue: MyLibraryIssueView)
  /**
   * Receives both publication and issue ids so the screen can clear a shown download error for
   * that issue later.
   */
  fun launchHideErrorDelay(publicationId: Int, issueId: Int) = Unit
  fun showBulkDownloadStart(issuesSize: Int) = Unit
  fun showDeleteIssueDialog(issue: MyLibraryIssueView)
  /**
   * A separate entry from showDeleteIssueDialog, so the presenter decides which dialog fits the
   * issue before calling either.
   */
  fun showDeleteIssueWithBookmarksDialog(issue: MyLibraryIssueView)
  fun showBulkDeleteDialog(issues: List<MyLibraryIssueView>) = Unit
  fun showBulkDeleteWithBookmarksDialog(issues: List<MyLibraryIssueView>) = Unit
  fun onDeletionDone(issueId: Int, publicationName: String, issueName: String)
  fun showSingleDeletionSucceed(publicationName: String, issueLabel: String)
  fun showMultipleDeletionSucceed(deletedIssuesSize: Int) = Unit
}
