package com.calnovo.baseapplication.common.presentation.common.view

import android.view.View
import c.i.b.c.c.h.HomeBottomSheet
import com.calnovo.baseapplication.common.presentation.listener.DownloadListener
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesAdapter

/**
 * A screen that shows library issues and acts on them.
 */
interface ActivityIssuesView : HomeBottomSheet, DownloadListener {
    fun showLoading(showSwipeToRefresh: Boolean)
    fun hideLoading()
    fun showEmptyView()
    fun hideEmptyView()
    fun reloadIssues()
    fun checkLibraryEmptyViews()
    fun goBackToShop()
    fun getLibraryActionMode(): LibraryActionMode
    fun onUnexpectedError()
    fun showMyLibrarySnackBar(message: String, action: String?, listener: View.OnClickListener?)
    fun updateMultiselectButtons(
        isDeleteEnabled: Boolean?, isArchiveEnabled: Boolean?, isUnarchiveEnabled: Boolean?, isDownloadEnabled: Boolean?
    )
    fun finishEditActionMode()
    fun updateIssueItem(position: Int, issueItem: MyLibraryIssuesAdapter.ItemChange?)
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
    fun launchHideErrorDelay(publicationId: Int, issueId: Int)
    fun showBulkDownloadStart(issuesSize: Int)
    fun showDeleteIssueDialog(issue: MyLibraryIssueView)
    fun showDeleteIssueWithBookmarksDialog(issue: MyLibraryIssueView)
    fun showBulkDeleteDialog(issues: List<MyLibraryIssueView>)
    fun showBulkDeleteWithBookmarksDialog(issues: List<MyLibraryIssueView>)
    fun onDeletionDone(issueId: Int, publicationName: String, issueName: String)
    fun showSingleDeletionSucceed(publicationName: String, issueLabel: String)
    fun showMultipleDeletionSucceed(deletedIssuesSize: Int)
}
