/*
 * Handles library actions on the items last passed to showIssues or refreshIssues: opening,
 * archiving, removing checkouts, deleting content and downloading, each run through the SDK in the
 * background. The MyLibraryIssueView objects inside items are shared with the view's list. They
 * are changed in place only after the SDK call succeeds, and then the view is told which row
 * changed by its index in items. Failures go to specific view messages. Downloads are blocked when
 * the Wi-Fi-only preference is on and the active network is metered.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import c.i.b.c.b.d.k.CalnovoSdkRepository
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.attempt
import c.i.b.c.c.e.g.inBackground
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItem
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesAdapter.ItemChange
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import javax.inject.Inject

class MyLibraryIssuesByTitlePresenter @Inject constructor(
  private val view: ActivityIssuesView,
  private val activity: Activity,
  private val calnovoSdkRepository: CalnovoSdkRepository
) : BasePresenter() {
  /**
   * Row order must match the view's list, because changed reports indexes into this list.
   */
  private var items = emptyList<MyLibraryItem>()

  /**
   * Keeps the order of items and skips ids that match no item.
   */
  private fun issues(ids: List<Int>) = items.filter { it.issueId in ids }.map { it.issueView }

  /**
   * The index is -1 when the issue is no longer in items; the list fragment ignores out-of-range
   * positions.
   */
  private fun changed(issue: MyLibraryIssueView) =
    view.updateIssueItem(items.indexOfFirst { it.issueId == issue.issueId }, ItemChange.State)

  /**
   * Fetches the whole library keyed by issue id. Items missing from the library are left
   * untouched, and each matched item is overwritten and its row refreshed. A downloaded size of 0
   * marks the issue not downloaded.
   */
  fun refreshIssues(items: List<MyLibraryItem>) {
    this.items = items
    scope.launch {
      inBackground { CalnovoSdk.getLibrary().associateBy { it.issue.id } }.onSuccess { library ->
        items.forEach { item ->
          library[item.issueId]?.let {
            item.issueView.apply {
              isArchived = it.archived
              checkoutExpires = it.checkoutExpires
              isDownloaded = it.downloadedSize > 0
              size = it.downloadedSize
              bookmarks = it.bookmarks
            }
            changed(item.issueView)
          }
        }
      }.onFailure { view.onUnexpectedError() }
    }
  }

  fun showIssues(items: List<MyLibraryItem>) {
    this.items = items
  }

  fun onClickIssue(issue: MyLibraryIssueView) {
    // An expired checkout shows a renew prompt instead of opening the reader.
    if (issue.isCheckoutExpired) return view.showCheckoutExpiredMessage(issue)
    scope.launch {
      attempt { calnovoSdkRepository.openReader(issue.issueId) }.onFailure {
        // Only an offline failure on a checked-out issue gets its own message; every other failure
        // is generic.
        if (it is NoNetworkException && issue.isCheckout) view.showUserOfflineForReadingACheckoutError()
        else view.onUnexpectedError()
      }
    }
  }

  fun renewSubscription(issue: MyLibraryIssueView, sourceScreen: String) =
    IssueProfileActivity.open(activity, issue.publicationId, issue.issueId, sourceScreen)

  /**
   * Each button turns on if any selected issue qualifies. A single archived, not-downloaded issue
   * gives delete false, archive false and unarchive true; download depends on its expiry.
   */
  fun onIssuesSelected(selected: List<Int>, count: Int) {
    val issues = issues(selected)
    view.updateMultiselectButtons(issues.any { it.isDownloaded }, issues.any { !it.isArchived },
      issues.any { it.isArchived }, issues.any { it.isDownloadable })
  }

  /**
   * Local flags change only after the SDK accepts the whole list, so a failure leaves every item
   * as it was.
   */
  fun changeArchivedStateIssueItems(issues: List<MyLibraryIssueView>, isArchived: Boolean) {
    scope.launch {
      inBackground { CalnovoSdk.setArchived(issues.map { it.issueId }, isArchived) }.onSuccess {
        issues.forEach {
          it.isArchived = isArchived
          changed(it)
        }
        view.onArchiveDone(issues, isArchived)
      }.onFailure { view.showArchiveUnexpectedErrorMessage() }
    }
  }

  fun bulkArchivingIssues(mode: LibraryActionMode, ids: List<Int>, archive: Boolean) =
    changeArchivedStateIssueItems(issues(ids), archive)

  fun uncheckout(issue: MyLibraryIssueView) {
    scope.launch {
      inBackground { CalnovoSdk.removeCheckout(issue.issueId) }
        .onSuccess { view.onUncheckoutDone(issue.issueId, issue.publicationName, issue.name) }
        .onFailure { view.showUncheckoutUnexpectedErrorMessage() }
    }
  }

  fun checkForIssueBookmarksWhenDeleteClicked(issue: MyLibraryIssueView) =
    if (issue.bookmarks > 0) view.showDeleteIssueWithBookmarksDialog(issue) else view.showDeleteIssueDialog(issue)

  /**
   * Only downloaded issues are offered for deletion. The bookmark prompt appears if any of them
   * has bookmarks.
   */
  fun bulkDeletionIssues(mode: LibraryActionMode, ids: List<Int>) {
    val issues = issues(ids).filter { it.isDownloaded }
    if (issues.any { it.bookmarks > 0 }) view.showBulkDeleteWithBookmarksDialog(issues) else view.showBulkDeleteDialog(issues)
  }

  fun deleteIssue(issue: MyLibraryIssueView, deleteBookmarks: Boolean) = delete(listOf(issue), deleteBookmarks) {
    view.showSingleDeletionSucceed(issue.publicationName, issue.name)
  }

  fun deleteIssues(issues: List<MyLibraryIssueView>, deleteBookmarks: Boolean) =
    delete(issues, deleteBookmarks) { view.showMultipleDeletionSucceed(issues.size) }

  /**
   * Content is deleted one issue at a time. If any call throws, the whole batch goes to onFailure,
   * and no local state changes, even for issues deleted before the throw.
   */
  private fun delete(issues: List<MyLibraryIssueView>, deleteBookmarks: Boolean, done: () -> Unit) {
    scope.launch {
      inBackground { issues.forEach { CalnovoSdk.deleteContent(it.issueId, deleteBookmarks) } }.onSuccess {
        issues.forEach {
          it.isDownloaded = false
          it.size = 0
          // Bookmark counts are cleared only when they were deleted too, so the bookmarks filter
          // stays accurate.
          if (deleteBookmarks) it.bookmarks = 0
          view.onDeletionDone(it.issueId, it.publicationName, it.name)
        }
        done()
      }.onFailure { view.onUnexpectedError() }
    }
  }

  fun downloadIssueItem(issue: MyLibraryIssueView) {
    if (isDownloadForbidden()) return showDownloadForbidden()
    downloadIssue(issue)
  }

  /**
   * Only downloadable issues are counted and started. With 3 selected and 1 already downloaded,
   * the start message reports 2.
   */
  fun bulkDownloadIssues(mode: LibraryActionMode, ids: List<Int>) {
    if (isDownloadForbidden()) return showDownloadForbidden()
    val issues = issues(ids).filter { it.isDownloadable }
    view.showBulkDownloadStart(issues.size)
    issues.forEach(::downloadIssue)
  }

  /**
   * The row is marked as downloading before the SDK call. Progress after a successful start comes
   * from download events handled by the view. On failure an error is shown, and the view resets
   * the row after a delay.
   */
  fun downloadIssue(issue: MyLibraryIssueView) {
    view.onDownloadRequested(issue.issueId)
    scope.launch {
      inBackground { CalnovoSdk.download(issue.issueId) }.onFailure {
        if (it is NoNetworkException) view.showDownloadNetworkError(it, issue) else view.showDownloadUnexpectedError(it, issue)
        view.launchHideErrorDelay(issue.publicationId, issue.issueId)
      }
    }
  }

  fun onLoadingIssueCancelled(issue: MyLibraryIssueView) = CalnovoSdk.stopDownload(issue.issueId)

  /**
   * Cancels every coroutine launched on this presenter's scope, not only downloads.
   */
  fun onLoadingCancelled() = scope.coroutineContext.cancelChildren()

  /**
   * Clears both downloading and downloaded flags so the row drops its error or progress state.
   */
  fun setNotDownloaded(publicationId: Int, issueId: Int) {
    items.find { it.issueId == issueId }?.issueView?.let {
      it.isDownloading = false
      it.isDownloaded = false
      changed(it)
    }
  }

  fun updateSize(issueId: Int, publicationId: Int) {
    scope.launch {
      inBackground { CalnovoSdk.getDownloadedSize(issueId) }.onSuccess { size ->
        items.find { it.issueId == issueId }?.issueView?.size = size
        view.updateIssueSize(issueId, size)
      }
    }
  }

  /**
   * The preference defaults to false, so downloads are allowed unless the user turned it on.
   */
  private fun isDownloadForbidden() =
    PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_DOWNLOAD_WIFI_ONLY, false) &&
      (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).isActiveNetworkMetered

  private fun showDownloadForbidden() =
    view.showForbiddenDownloadByUserPreferencesError(R.string.download_forbidden_title, R.string.download_forbidden_description)

  companion object {
    const val PREF_DOWNLOAD_WIFI_ONLY = "download_wifi_only"
  }
}
