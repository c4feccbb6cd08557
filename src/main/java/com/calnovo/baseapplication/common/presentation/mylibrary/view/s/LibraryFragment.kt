/*
 * Home library screen. It loads the signed-in account's library from the SDK, filters it by the
 * LibraryActionMode chosen in the tabs, groups entries by publication, and shows one row per
 * publication in a newly created MyLibraryIssuesFragment. It serves as the ActivityIssuesView for
 * its own MyLibraryIssuesByTitlePresenter, so presenter results come back here and are either
 * passed to the child list or answered with a full reload. Download progress and stop events
 * arrive over EventBus on the main thread and update child rows, and completion reloads the
 * library. Destructive actions go through confirmation dialogs before reaching the presenter.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.s

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.h.HomeBottomSheet
import c.i.b.c.c.h.HomeNavigator
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.BaseApplication
import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.issue.view.custom.ForbiddenDownloadErrorDialog
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItem
import com.calnovo.baseapplication.common.presentation.mylibrary.view.IssuesListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssuesByTitlePresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesAdapter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.newInstanceOfMyLibraryIssuesFragment
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_library.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LibraryFragment : Fragment(), ActivityIssuesView, IssuesListener {
  /**
   * Its child coroutines are cancelled in onDestroyView.
   */
  private val scope = MainScope()
  private lateinit var presenter: MyLibraryIssuesByTitlePresenter
  /**
   * Magazine matches the first tab, which is shown before any tab change.
   */
  private var mode = LibraryActionMode.Magazine
  /**
   * library is the full list from the SDK; groups is the current tab's entries by publication.
   */
  private var library = emptyList<MyLibraryIssueView>()
  private var groups = emptyMap<Int, List<MyLibraryIssueView>>()
  /**
   * Looked up on every use. It is null until showTab commits a child, so events that arrive
   * earlier are dropped by the ?. calls below.
   */
  private val issues get() = childFragmentManager.findFragmentById(R.id.library_container) as? MyLibraryIssuesFragment

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_library, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    presenter = MyLibraryIssuesByTitlePresenter(this, requireActivity(),
      (requireActivity().application as BaseApplication).applicationComponent.calnovoSdkRepository())
    resources.getStringArray(R.array.library_tabs).forEach { library_tab_layout.addTab(library_tab_layout.newTab().setText(it)) }
    library_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        // The tab position indexes the enum by ordinal, so position 2 selects Downloaded. The tab
        // array must not have more entries than the enum.
        mode = LibraryActionMode.values()[tab.position]
        showTab()
      }

      override fun onTabUnselected(tab: TabLayout.Tab) = Unit
      override fun onTabReselected(tab: TabLayout.Tab) = Unit
    })
    // Registration happens with the view and is undone in onDestroyView, so a recreated view does
    // not register twice.
    EventBus.getDefault().register(this)
    reloadIssues()
  }

  override fun onDestroyView() {
    EventBus.getDefault().unregister(this)
    scope.coroutineContext.cancelChildren()
    presenter.destroy()
    super.onDestroyView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // 1004 is the request code used by onClickTitle, so an OK result from the grouped screen
    // triggers a reload.
    if (requestCode == 1004 && resultCode == Activity.RESULT_OK) reloadIssues()
  }

  override fun reloadIssues() {
    // Does nothing without a view or a signed-in account.
    if (view == null || CalnovoSdk.signedInAccount == null) return
    scope.launch {
      inBackground { CalnovoSdk.getLibrary() }.onSuccess { entries ->
        library = entries.map {
          // Rows are rebuilt from scratch with downloading false and percent 0. A download in
          // progress shows again only once later events update it.
          MyLibraryIssueView(it.issue.id, it.issue.publicationId, it.issue.name, it.publicationName, it.archived,
            it.checkoutExpires, it.downloadedSize > 0, false, 0, it.downloadedSize, it.bookmarks)
        }
        showTab()
      }.onFailure { onUnexpectedError() }
    }
  }

  private fun showTab() {
    // commitNow after state has been saved would throw, so the tab is skipped until the next
    // showTab.
    if (childFragmentManager.isStateSaved) return
    groups = library.filter {
      when (mode) {
        // The Magazine tab hides archived issues, while the Bookmarks tab shows bookmarked issues
        // whether archived or not.
        LibraryActionMode.Magazine -> !it.isArchived
        LibraryActionMode.Bookmarks -> it.bookmarks > 0
        LibraryActionMode.Downloaded -> it.isDownloaded
        LibraryActionMode.Archived -> it.isArchived
      }
    }.groupBy { it.publicationId }
    // Each row shows the last issue of its group. Issues A, B and C of one publication become a
    // single row for C with groupSize 3.
    val items = groups.values.map { MyLibraryItem(it.last(), it.size) }
    val list = newInstanceOfMyLibraryIssuesFragment(mode, 0)
    // A new child replaces the old one each time, and commitNow lets the issues getter find it
    // before the listener and items are set.
    childFragmentManager.beginTransaction().replace(R.id.library_container, list).commitNow()
    list.setMyLibraryIssuesListener(this)
    list.show(items, false)
    // The presenter gets the same list so its row indexes match the child's.
    presenter.showIssues(items)
  }

  fun openReader(entitlementOrIssueId: Int, articleId: Int, pageIndex: Int?, publicationId: Int?) {
    // An articleId of 0 or less is passed as null.
    runCatching { CalnovoSdk.openReader(requireContext(), entitlementOrIssueId, articleId.takeIf { it > 0 }, pageIndex) }
      .onFailure { onUnexpectedError() }
  }

  fun onArchiveEntitlementViewClicked(issue: MyLibraryIssueView, archived: Boolean) =
    presenter.changeArchivedStateIssueItems(listOf(issue), archived)

  fun onRemoveEntitlementViewClicked(issue: MyLibraryIssueView) =
    confirm(getString(R.string.my_library_remove_checkout_confirmation), R.string.confirm) { presenter.uncheckout(issue) }

  fun onDownloadEntitlementViewClicked(issue: MyLibraryIssueView) = presenter.downloadIssueItem(issue)

  fun onDeleteEntitlementViewClicked(issue: MyLibraryIssueView) = presenter.checkForIssueBookmarksWhenDeleteClicked(issue)

  fun setToolbarMenuVisibility(visible: Boolean) {
    if (visible) reloadIssues()
  }

  override fun onClickIssue(issueView: MyLibraryIssueView) {
    val group = groups[issueView.publicationId].orEmpty()
    // A publication with several issues in this tab opens the grouped screen; a single issue goes
    // to the presenter to open.
    if (group.size > 1) onClickTitle(group.toTypedArray(), mode) else presenter.onClickIssue(issueView)
  }

  override fun onClickTitle(titledIssues: Array<MyLibraryIssueView>, myLibraryActionMode: LibraryActionMode, vararg imageView: Any) {
    // Passes the group and the filter to the grouped screen using request code 1004.
    requireActivity().startActivityForResult(Intent(context, MyLibraryIssuesByTitleActivity::class.java)
      .putParcelableArrayListExtra("GROUPED_ISSUES_EXTRA", arrayListOf(*titledIssues))
      .putExtra("ActionMode", myLibraryActionMode as Parcelable), 1004)
  }

  override fun onIssueSelected(position: Int, issue: MyLibraryIssueView) = Unit

  override fun onCancelDownloadingIssue(issue: MyLibraryIssueView) = presenter.onLoadingIssueCancelled(issue)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDownloadProgressEvent(event: DownloadProgressEvent) {
    // Only rows present in the current tab change.
    issues?.onPercentUpdated(event.issueId, event.issuePercent)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDownloadIssueCompletedEvent(event: DownloadIssueCompletedEvent) = reloadIssues()

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDownloadIssueStoppedEvent(event: DownloadIssueStoppedEvent) {
    issues?.onDownloadPaused(event.issueId)
  }

  override fun getLibraryActionMode() = mode

  override fun showEmptyView() {
    // Archived and Downloaded tabs have their own empty state. The shop button appears only in the
    // Magazine tab.
    val (title, image) = when (mode) {
      LibraryActionMode.Archived -> R.string.no_issues_archived_title to R.drawable.ic_empty_archived
      LibraryActionMode.Downloaded -> R.string.no_issues_downloaded_title to R.drawable.ic_empty_downloads
      else -> R.string.no_entitlements to R.drawable.ic_empty_entitlements
    }
    issues?.showEmptyView(getString(title), null, image, mode == LibraryActionMode.Magazine)
  }

  override fun hideEmptyView() {
    issues?.hideEmptyView()
  }

  override fun goBackToShop() {
    (activity as? HomeNavigator)?.openStorefront()
  }

  override fun updateIssueItem(position: Int, issueItem: MyLibraryIssuesAdapter.ItemChange?) {
    issues?.notifyChanges(position, issueItem)
  }

  override fun updateIssueSize(issueId: Int, newSize: Long) {
    issues?.updateIssueSize(issueId, newSize)
  }

  override fun onDownloadRequested(issueId: Int) {
    issues?.onDownloadRequested(issueId)
  }

  override fun onDownloadStart(issueId: Int) {
    issues?.onDownloadStart(issueId)
  }

  /**
   * Archiving moves issues between tabs, so the whole library is reloaded rather than single rows.
   */
  override fun onArchiveDone(issues: List<MyLibraryIssueView>, isArchived: Boolean) = reloadIssues()

  override fun onUncheckoutDone(issueId: Int, publicationName: String, issueName: String) {
    say(R.string.issue_removed_with_name_success, publicationName, issueName)
    reloadIssues()
  }

  override fun onDeletionDone(issueId: Int, publicationName: String, issueName: String) = reloadIssues()

  override fun showSingleDeletionSucceed(publicationName: String, issueLabel: String) =
    say(R.string.my_library_issue_single_deletion_success, publicationName, issueLabel)

  override fun showDeleteIssueDialog(issue: MyLibraryIssueView) =
    confirm(getString(R.string.my_library_entitlement_deletion_confirmation), R.string.confirm) { presenter.deleteIssue(issue, true) }

  override fun showDeleteIssueWithBookmarksDialog(issue: MyLibraryIssueView) {
    // Yes keeps the bookmarks; no deletes them along with the content.
    AlertDialog.Builder(context).setMessage(getString(R.string.delete_issue_bookmark, "${issue.publicationName} - ${issue.name}"))
      .setPositiveButton(R.string.yes) { _, _ -> presenter.deleteIssue(issue, false) }
      .setNegativeButton(R.string.no) { _, _ -> presenter.deleteIssue(issue, true) }
      .show()
  }

  override fun showCheckoutExpiredMessage(myLibraryIssue: MyLibraryIssueView) =
    confirm(getString(R.string.expired_checkout_message), R.string.renew) {
      presenter.renewSubscription(myLibraryIssue, getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
    }

  override fun showForbiddenDownloadByUserPreferencesError(errorTitleStringId: Int, errorDescriptionStringId: Int) =
    ForbiddenDownloadErrorDialog.newInstance(errorTitleStringId, errorDescriptionStringId)
      .show(childFragmentManager, ForbiddenDownloadErrorDialog.TAG)

  override fun showUserOfflineForReadingACheckoutError() = say(R.string.error_checkouts_no_internet)

  override fun showDownloadNetworkError(exception: Throwable, myLibraryIssue: MyLibraryIssueView) = say(R.string.network_error)

  override fun showDownloadUnexpectedError(exception: Throwable, myLibraryIssue: MyLibraryIssueView) = onUnexpectedError()

  override fun launchHideErrorDelay(publicationId: Int, issueId: Int) {
    scope.launch {
      // After 3 seconds the failed row is reset to neither downloading nor downloaded.
      delay(3000)
      presenter.setNotDownloaded(publicationId, issueId)
    }
  }

  override fun showArchiveUnexpectedErrorMessage() = onUnexpectedError()

  override fun showUncheckoutUnexpectedErrorMessage() = onUnexpectedError()

  override fun onUnexpectedError() = say(R.string.unexpected_error)

  override fun setupBottomSheetElements(issueView: MyLibraryIssueView) {
    (activity as? HomeBottomSheet)?.setupBottomSheetElements(issueView)
  }

  override fun hideBottomSheet() {
    (activity as? HomeBottomSheet)?.hideBottomSheet()
  }

  private fun say(messageId: Int, vararg args: Any) {
    // Does nothing when the fragment has no activity.
    activity?.makeSnackbar(getString(messageId, *args), Snackbar.LENGTH_LONG, 2)?.show()
  }

  private fun confirm(message: String, actionId: Int, action: () -> Unit) {
    // The action runs only on the positive button; cancel just closes the dialog.
    AlertDialog.Builder(context).setMessage(message).setPositiveButton(actionId) { _, _ -> action() }
      .setNegativeButton(R.string.cancel, null).show()
  }
}
